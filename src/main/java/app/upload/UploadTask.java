package app.upload;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runnable that carries one upload call and its result onto a pool thread, then hands them to the
 * plugin's uploadFile there.
 */
class UploadTask implements Runnable {
    final FlutterUploaderPlugin uploader;
    final MethodCall call;
    final MethodChannel.Result result;

    UploadTask(FlutterUploaderPlugin uploader, MethodCall call, MethodChannel.Result result) {
        this.uploader = uploader;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        uploader.uploadFile(call, result);
    }
}
