package com.obronix.common.user.qqinfo;

import rx.f;

public abstract class UserInfoLoader {
    String userName = "", avatarUrl = "";

    String province = "", city = "";

    int maxRetries = 3;

    protected abstract void fetchUserInfo();

    protected void onLoadFinished() {

    }

    /**
     * Runs fetchUserInfo on a background scheduler and calls onLoadFinished on the main thread.
     */
    public final void load() {
        f.a(new UserInfoTask(this))
                .b(rx.e.a_2.b())
                .a(rx.a.b.a_2.a())
                .b(new UserInfoSuccessCallback(this));
    }
}
