/*
 * Fails the Dart GET call with the numeric code as the error code string, so 1001 becomes "1001",
 * with no message.
 */
package inke.network;

class GetErrorTask implements Runnable {
    GetErrorTask(final GetCallback callback, final int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        callback.result.error(String.valueOf(code), null, null);
    }

    private final GetCallback callback;
    private final int code;
}
