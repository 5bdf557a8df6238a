/*
 * Receives the logged-in user model after a phone-code login, or an NvwaError.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.NvwaUserModel;

public interface PhoneLoginListener<T extends NvwaUserModel> {
    void onNewData(T model);

    void onError(NvwaError error);
}
