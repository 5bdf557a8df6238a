/*
 * Base for profile loaders: subclasses supply fetchUserInfo and may override onLoadFinished, and
 * load links them through RxJava so the fetch runs on the io scheduler and the completion hook
 * runs on the Android main thread.
 */
package com.obronix.common.user.qqinfo;

import rx.Observable;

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
        Observable.fromCallable(new UserInfoTask(this))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new UserInfoSuccessCallback(this));
    }
}
