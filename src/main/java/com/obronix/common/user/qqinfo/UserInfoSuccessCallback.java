/*
 * Subscriber action for UserInfoLoader.load that calls the loader's onLoadFinished once the
 * background fetch has emitted.
 */
package com.obronix.common.user.qqinfo;

class UserInfoSuccessCallback implements rx.functions.Action1<Void> {
    final UserInfoLoader owner;

    UserInfoSuccessCallback(UserInfoLoader owner) {
        this.owner = owner;
    }

    @Override
    public void call(Void aVoid) {
        owner.onLoadFinished();
    }
}
