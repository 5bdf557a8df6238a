/*
 * Immutable event holding the id of the subscribe being sent.
 */
package app.subscribe.message;

/**
 * Dispatched when a subscribe goes out.
 */
public class SubscribeRequest {
    public final String subscribeId;

    public SubscribeRequest(String subscribeId) {
        this.subscribeId = subscribeId;
    }
}
