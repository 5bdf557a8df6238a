/*
 * Receives the SDK's answer to UserInfoFetcher's profile request; all three callbacks are empty,
 * so completion, error and cancellation are ignored.
 */
package com.obronix.common.user.qqinfo;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class UserInfoUiListener implements IUiListener {
    final UserInfoFetcher owner;

    UserInfoUiListener(UserInfoFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}
