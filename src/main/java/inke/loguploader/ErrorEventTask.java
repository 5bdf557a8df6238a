/*
 * Forwards an upload failure to the Dart event stream on the main thread, turning the numeric code
 * into the error code string.
 */
package inke.loguploader;

class ErrorEventTask implements Runnable {
    ErrorEventTask(final UploadCallback callback, final int errorCode, final String errorMsg) {
        this.code = errorCode;
        this.message = errorMsg;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (null != callback.plugin.eventSink) {
            // The message fills both the message and the details slots; with no listener attached
            // the failure is dropped.
            callback.plugin.eventSink.error(String.valueOf(code), message, message);
        }
    }

    private final UploadCallback callback;
    private final int code;
    private final String message;
}
