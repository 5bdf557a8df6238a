/*
 * Applies a profile-update reply that carries a full user model. On success for the logged-in
 * user, it copies the returned profile into the current model, merges in the raw reply text,
 * stores the model and notifies the listener. On failure it passes the error on. The listener may
 * be null.
 */
package com.obronix.common.user.manager;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.profile.NvwaUserJsonHelper;

import rx.functions.Action1;

class UpdateProfileResultAction implements Action1<RspNvwaDefault> {

    final UserManager owner;

    final long userId;

    final UpdateUserProfileListener listener;

    UpdateProfileResultAction(UserManager owner, long userId, UpdateUserProfileListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void call(RspNvwaDefault res) {
        if (res.isSuccess) {
            // Both checks are needed. getModel is used only while logged in, and userId, fixed at
            // construction, stops a reply for another account from overwriting the current one.
            if (owner.isLoggedIn() && userId == owner.getUid()) {
                NvwaUserModel model = owner.getModel();
                // The profile is replaced only when the reply has a non-null entity with a
                // non-null profile. Otherwise the old profile stays, and only the raw merge below
                // changes the model.
                if (res.getResultEntity() != null && ((NvwaUserModel) res.getResultEntity()).profile != null) {
                    model.profile = ((NvwaUserModel) res.getResultEntity()).profile;
                }
                NvwaUserJsonHelper.mergeUserInfo(model, res.getRawResult());
                owner.loginResult.storeModel(model);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError(new NvwaError(res.getErrorCode(), res.getErrorMessage()));
            }
        }
    }
}
