package conn.send;

import org.json.JSONObject;

/**
 * MsgSender also passes -3 to onFail when the timeout fires.
 */
public interface SendCallback {
	/**
	 * 这里给个空的实现，不想处理回调的入参或者不想太多的单个参数处理逻辑时很好用
	 */
	SendCallback EMPTY = new NoopCallback();
	/**
	 * @param code int 自定义code, -1 表示未连接， -2表示发送失败
	 * @param cause Throwable
	 */
	void onFail(int code, Throwable cause);

	/**
	 * 消息成功返回
	 * @param msg JSONObject
	 */
	void onSuccess(JSONObject msg);
}
