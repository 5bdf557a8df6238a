/*
 * Result of a profile update: success, or an NvwaError.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface UpdateUserProfileListener {
    void onSuccess();

    void onError(NvwaError error);
}
