/*
 * Performs a visitor login. The server reply is checked for success and a non-null entity, passed
 * with its raw JSON to NvwaUserJsonHelper.parseData, stored as the current user model, and
 * followed by a user-model fetch whose result reaches the client through VisitorFetchListener.
 * Every failure, including a stream error, becomes an NvwaError, with -1 whenever the server
 * supplied no code.
 */
package com.obronix.common.user.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.profile.NvwaUserJsonHelper;

public class VisitorLoginManager<T extends NvwaUserModel> {
    private static VisitorLoginManager instance;

    private VisitorLoginManager() {

    }

    /**
     * Lazily created under the class lock; raw-typed, so the model type comes from the modelClass
     * passed to each login.
     */
    public static VisitorLoginManager getInstance() {
        if (instance == null) {
            synchronized (VisitorLoginManager.class) {
                if (instance == null) {
                    instance = new VisitorLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(int type, Class<T> modelClass, VisitorLoginListener visitorLoginListener) {
        // No scheduler is chosen here, so both handlers run on whatever thread visitorLogin emits
        // on.
        LoginNetManager.visitorLogin(type, modelClass)
                .subscribe(rsp -> {
                    if (rsp.isSuccess)
                    {
                        if(rsp.getResultEntity() != null) {
                            T model = rsp.getResultEntity();
                            NvwaUserJsonHelper.parseData(model, rsp.getRawResult());
                            UserManager.getInstance(modelClass).setModel(model);
                            // The client learns of success only from this fetch, not from the
                            // login reply itself.
                            UserManager.getInstance(modelClass).fetchUserModel(UserManager.getInstance(modelClass).getUid(), new VisitorFetchListener(this, visitorLoginListener));
                        }else {
                            visitorLoginListener.onError(new NvwaError(-1, "null entity"));
                        }
                    }else{
                        visitorLoginListener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                    }
                }, e -> {
                    // A thrown error is reported with code -1 and its message, which may be null.
                    visitorLoginListener.onError(new NvwaError(-1, e.getMessage()));
                });
    }
}
