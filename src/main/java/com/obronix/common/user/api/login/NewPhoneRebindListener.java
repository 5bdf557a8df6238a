/*
 * Result of the new-phone check, the last rebind step.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface NewPhoneRebindListener {
    void onSuccess();

    void onError(NvwaError error);
}
