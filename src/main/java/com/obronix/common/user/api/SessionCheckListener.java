/*
 * Receives the session-check reply, or an NvwaError when the check fails.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface SessionCheckListener {
    void onNewData(SessionCheckRespondModel model);

    void onError(NvwaError error);
}
