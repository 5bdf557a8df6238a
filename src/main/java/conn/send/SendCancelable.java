/*
 * Cancelable for a retrying send, holding the list of handles that each attempt adds.
 */
package conn.send;

import java.util.List;

class SendCancelable extends Cancelable {
	final MsgSender sender;
	final List pending;

	SendCancelable(MsgSender sender, List pending) {
		this.sender = sender;
		this.pending = pending;
	}
}
