/*
 * A Flutter plugin that answers three method calls from a ChannelReader, which it builds from the
 * application's ApplicationInfo when the engine attaches. Each reply is sent synchronously with
 * the reader's value, and any other method name gets notImplemented.
 */
package com.wellara.inke_channelinfo

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel "inke_channelinfo": the licence, ad and channel codes of the installed APK.
 */
class ChannelInfoPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var reader: ChannelReader

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        reader = ChannelReader(binding.applicationContext.applicationInfo)
        channel = MethodChannel(binding.binaryMessenger, "inke_channelinfo")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed and the reader is kept; a later attach builds a new reader
        // and a new channel.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getLicenceId" -> result.success(reader.getLicenceId())
            "getAdCode" -> result.success(reader.getAdCode())
            "getChannelCode" -> result.success(reader.getChannelCode())
            else -> result.notImplemented()
        }
    }
}
