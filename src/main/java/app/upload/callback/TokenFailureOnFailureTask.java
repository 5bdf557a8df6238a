/*
 * Reports failure code 1004 on the main thread when the request for an upload URL fails.
 */
package app.upload.callback;

class TokenFailureOnFailureTask implements Runnable {

    final UploadNetworkCallback owner;

    TokenFailureOnFailureTask(UploadNetworkCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(1004, "Get Token Failed");
    }
}
