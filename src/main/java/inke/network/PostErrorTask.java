/*
 * Fails the Dart POST call with the numeric code as the error code string, so 1001 becomes "1001",
 * with no message.
 */
package inke.network;

class PostErrorTask implements Runnable {
    PostErrorTask(final PostCallback callback, final int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        callback.result.error(String.valueOf(code), null, null);
    }

    private final PostCallback callback;
    private final int code;
}
