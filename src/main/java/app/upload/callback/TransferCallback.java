/*
 * Receives upload progress, then either the final URL with its etag or a failure.
 */
package app.upload.callback;

/**
 * 上传回调通知
 */
public interface TransferCallback {
	/** 上传进度回调 */
	void onProgress(long progress, long max);

	/** 上传结果回调 */
	void onResult(String url, String etag);

	void onFailure(int errorCode, String errMsg);
}
