/*
 * Error callback for profile updates that drops any Throwable, so a failed update neither crashes
 * nor reaches the listener.
 */
package com.obronix.common.user.manager;

import rx.functions.Action1;

class UpdateProfileIgnoreErrorAction implements Action1<Throwable> {

    final UserManager owner;

    UpdateProfileIgnoreErrorAction(UserManager owner) {
        this.owner = owner;
    }

    @Override
    public void call(Throwable e) {

    }
}
