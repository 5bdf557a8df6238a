/*
 * Handles a save-model reply. On success it stores the saved model as the current login's model,
 * but only if the save was for the logged-in uid, then tells the listener. On failure it passes on
 * the reply's error code and message. The listener may be null.
 */
package com.obronix.common.user.manager;

import android.util.Log;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.wellara.core.network.model.BaseModel;

import rx.functions.Action1;

class SaveModelSuccessAction implements Action1<RspInkeDefault<BaseModel>> {

    final UserManager owner;

    final long userId;

    final NvwaUserModel model;

    final SaveUserModelListener listener;


    SaveModelSuccessAction(UserManager owner, long userId, NvwaUserModel model, SaveUserModelListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void call(RspInkeDefault<BaseModel> rsp) {
        // This line is logged for every reply, failed ones included, because it runs before
        // isSuccess is checked.
        Log.i("save model", "save model success");
        if (rsp.isSuccess) {
            // Compares against the userId captured when the action was built. A save for another
            // user, or one that finishes after the account changed, leaves the stored model alone.
            if (owner.getUid() == userId) {
                owner.loginResult.storeModel(model);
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
