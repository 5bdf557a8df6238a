/*
 * Reports failure code 1004, "Get Token Failed", when the upload URL request itself fails.
 */
package app.log.upload;

class TokenFailedRunnable implements Runnable {
    final TokenCallback tokenTask;

    TokenFailedRunnable(TokenCallback tokenTask) {
        this.tokenTask = tokenTask;
    }

    @Override
    public void run() {
        tokenTask.task.listener.onFailure(1004, "Get Token Failed");
    }
}
