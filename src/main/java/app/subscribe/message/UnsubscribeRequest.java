/*
 * Immutable event holding the id of the subscription being removed, set once at construction.
 */
package app.subscribe.message;

/**
 * Dispatched when an unsubscribe goes out.
 */
public class UnsubscribeRequest {
    public final String subscribeId;

    public UnsubscribeRequest(String subscribeId) {
        this.subscribeId = subscribeId;
    }
}
