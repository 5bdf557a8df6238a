/*
 * Handles a profile-update reply that carries no user model. On success for the logged-in user, it
 * applies the JSON that was sent, profileJson, to the current model through NvwaUserJsonHelper and
 * stores it, then notifies the listener if one is set. On failure it passes on the reply's error
 * code and message.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.wellara.core.network.model.BaseModel;
import com.obronix.common.user.profile.NvwaUserJsonHelper;

import rx.functions.Action1;

class UpdateProfileSuccessAction implements Action1<RspInkeDefault<BaseModel>> {

    final UserManager owner;

    final long userId;

    final String profileJson;

    final UpdateUserProfileListener listener;


    UpdateProfileSuccessAction(UserManager owner, long userId, String profileJson, UpdateUserProfileListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.profileJson = profileJson;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<BaseModel> rsp) {
        if (rsp.isSuccess) {
            // userId and profileJson are fixed when the action is built, so the stored model
            // reflects what was sent, not anything the server returned.
            if (owner.isLoggedIn() && userId == owner.getUid()) {
                NvwaUserModel user = owner.getModel();
                NvwaUserJsonHelper.updateProfile(user, profileJson);
                owner.loginResult.storeModel(user);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
            }
        }
    }
}
