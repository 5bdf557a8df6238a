/*
 * Tags an outgoing body with an id and tests whether an incoming message is its reply.
 */
package conn.send;

import org.json.JSONObject;

public interface MsgMatcher {
	/**
	 * 在这个msg对应的pkt的body中给msg添加一个唯一标识。作为匹配发送消息和应答消息的依据
	 * @param id 用这个id
	 */
	void attachId(Msg msg, String id);

	/**
	 * 通过body中的id。判断接收到的消息是不是之前msg回调的消息
	 */
	boolean matchesId(Msg msg, JSONObject replyMsg);
}
