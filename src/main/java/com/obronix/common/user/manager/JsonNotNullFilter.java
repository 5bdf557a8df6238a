/*
 * Stream filter that lets a JSON object through only when it is non-null. A null object stops the
 * chain there and, if a listener was given, reports success to it at once.
 */
package com.obronix.common.user.manager;

import com.obronix.common.user.api.SaveUserModelListener;

import org.json.JSONObject;

import rx.functions.Func1;

class JsonNotNullFilter implements Func1<JSONObject, Boolean> {

    final UserManager owner;

    final SaveUserModelListener listener;

    JsonNotNullFilter(UserManager owner, SaveUserModelListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public Boolean call(JSONObject json) {
        // nothing to save counts as success
        if (json == null && listener != null) {
            listener.onSuccess();
        }
        return json != null;
    }
}
