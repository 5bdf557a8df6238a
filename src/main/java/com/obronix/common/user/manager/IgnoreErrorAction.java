/*
 * Error callback that swallows any Throwable it gets, so a failed stream ends quietly without
 * crashing.
 */
package com.obronix.common.user.manager;

import rx.functions.Action1;

class IgnoreErrorAction implements Action1<Throwable> {

    final UserManager owner;

    IgnoreErrorAction(UserManager owner) {
        this.owner = owner;
    }

    @Override
    public void call(Throwable e) {

    }
}
