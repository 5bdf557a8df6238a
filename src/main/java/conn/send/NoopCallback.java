/*
 * Callback that ignores both outcomes; SendCallback.EMPTY uses it.
 */
package conn.send;

import org.json.JSONObject;

final class NoopCallback implements SendCallback {
	@Override
	public void onFail(int code, Throwable cause) {

	}

	@Override
	public void onSuccess(JSONObject msg) {

	}
}
