/*
 * Loads the QQ profile for the session held by a Tencent instance: load runs fetchUserInfo off the
 * main thread, which builds the SDK's UserInfo from the current token and sends results to a
 * UserInfoUiListener.
 */
package com.obronix.common.user.qqinfo;

import com.obronix.common.user.AppContext;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfoFetcher extends UserInfoLoader {
    private IUiListener listener = new UserInfoUiListener(this);
    private Tencent tencent;

    public UserInfoFetcher(Tencent tencent) {
        this.tencent = tencent;
    }

    @Override
    protected void fetchUserInfo() {
        // With no instance there is no token to query, so the load completes without sending a
        // request.
        if (tencent == null) {
            return;
        }

        UserInfo userInfo = new UserInfo(AppContext.getContext(), tencent.getQQToken());
        userInfo.getUserInfo(listener);
    }
}
