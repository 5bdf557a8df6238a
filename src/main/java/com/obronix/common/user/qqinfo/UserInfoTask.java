/*
 * Wraps fetchUserInfo as a Callable so load can run it through Observable.fromCallable, emitting
 * null as its Void value.
 */
package com.obronix.common.user.qqinfo;

import java.util.concurrent.Callable;

class UserInfoTask implements Callable<Void> {
    final UserInfoLoader owner;

    UserInfoTask(UserInfoLoader owner) {
        this.owner = owner;
    }

    @Override
    public Void call() {
        owner.fetchUserInfo();
        return null;
    }
}
