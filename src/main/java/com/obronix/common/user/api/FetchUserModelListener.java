/*
 * Receives the fetched user model on success, or an NvwaError on failure.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface FetchUserModelListener<T extends NvwaUserModel> {
    void onNewData(T model);

    void onError(NvwaError error);
}
