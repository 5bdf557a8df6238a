package app.log.upload;

class TokenFailedAltRunnable implements Runnable {
    final TokenCallback tokenTask;

    TokenFailedAltRunnable(TokenCallback tokenTask) {
        this.tokenTask = tokenTask;
    }

    @Override
    public void run() {
        // Same code and text as TokenFailedRunnable; posted when the token response lacks headers.
        tokenTask.task.listener.onFailure(1004, "Get Token Failed");
    }
}
