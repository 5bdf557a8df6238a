/*
 * Matches replies to sent messages by an id stored under the nested "b" object of the JSON body.
 */
package conn.send;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultMsgMatcher implements MsgMatcher {
	final static DefaultMsgMatcher INSTANCE = new DefaultMsgMatcher();

	@Override
	public void attachId(Msg msg, String id) {
		putId(id, msg.body);
	}

	private void putId(String id, JSONObject body) {
		JSONObject json = body.optJSONObject("b");
		// Bodies without a "b" object get no id, so their replies never match.
		if(json != null) {
			try {
				json.put("id", id);
			} catch (JSONException e) {
				throw new RuntimeException("impossible", e);
			}
		}
	}

	private String getId(JSONObject body) {
		JSONObject json = body.optJSONObject("b");
		return json != null ? json.optString("id") : null;
	}

	@Override
	public boolean matchesId(Msg msg, JSONObject replyMsg) {
		return TextUtils.equals(msg.id, getId(replyMsg));
	}
}
