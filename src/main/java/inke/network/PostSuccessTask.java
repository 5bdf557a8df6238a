/*
 * Completes the Dart POST call on the main thread with the response body string exactly as
 * received.
 */
package inke.network;

class PostSuccessTask implements Runnable {
    PostSuccessTask(final PostCallback callback, final String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        callback.result.success(body);
    }

    private final PostCallback callback;
    private final String body;
}
