/*
 * NvwaCommonPlugin implements this and routes each incoming call to the handler registered under
 * its name.
 */
package com.obronix.common.core.common_plugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * Lets a helper answer the named method of the common channel.
 */
public interface IRegisterMethodHandler {

    void registerMethod(String method, MethodChannel.MethodCallHandler handler);
}
