package app.upload;

import app.upload.callback.TransferCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * Adapts upload transfer callbacks to a single Dart result. A success passes the result string,
 * and a failure passes error with the numeric code turned into a string. Progress updates are
 * dropped.
 */
class UploadCallback implements TransferCallback {
    final FlutterUploaderPlugin uploader;
    final MethodChannel.Result result;

    UploadCallback(FlutterUploaderPlugin uploader, MethodChannel.Result result) {
        this.uploader = uploader;
        this.result = result;
    }


    @Override
    public void onResult(String resultString, String extra) {
        result.success(resultString);
    }


    @Override
    public void onFailure(int code, String message) {
        result.error(String.valueOf(code), message, message);
    }


    @Override
    public void onProgress(long current, long total) {

    }

}
