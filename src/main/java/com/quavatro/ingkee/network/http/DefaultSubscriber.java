/*
 * Subscriber that keeps a chain subscribed without acting on its values; only onError does
 * anything, logging the message and stack trace under "IKNetwork" with the tag as prefix.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * Ends a chain whose results are handled earlier in it; errors are logged under the tag.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
    private final String tag;

    public DefaultSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork", tag + " onError: " + e, e);
    }

    @Override
    public void onNext(T t) {
    }
}
