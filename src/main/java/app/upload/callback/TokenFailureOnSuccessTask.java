/*
 * Reports failure code 1004 on the main thread when the upload-URL answer lacks a usable first
 * entry or headers.
 */
package app.upload.callback;

class TokenFailureOnSuccessTask implements Runnable {
    final UploadNetworkCallback owner;

    TokenFailureOnSuccessTask(UploadNetworkCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(1004, "Get Token Failed");
    }
}
