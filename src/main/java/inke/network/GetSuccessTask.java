/*
 * Completes the Dart GET call on the main thread with the response body string exactly as
 * received.
 */
package inke.network;

class GetSuccessTask implements Runnable {
    GetSuccessTask(final GetCallback callback, final String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        callback.result.success(body);
    }

    private final GetCallback callback;
    private final String body;
}
