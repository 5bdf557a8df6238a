/*
 * Cancels whichever call the subscriber holds in activeCall when the emitter is cancelled; because
 * the field is read only then, it picks up the call made after registration.
 */
package com.quavatro.ingkee.network.http;

import rx.functions.Cancellable;

class CallCancellation implements Cancellable {
    final HttpCallOnSubscribe subscriber;

    CallCancellation(HttpCallOnSubscribe subscriber) {
        this.subscriber = subscriber;
    }

    @Override public void cancel() throws Exception {
        subscriber.activeCall.cancel();
    }
}
