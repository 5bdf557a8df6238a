/*
 * Result of saving a user model: success, or an NvwaError.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface SaveUserModelListener {
    void onSuccess();

    void onError(NvwaError error);
}
