/*
 * Receives the old-phone check reply, whose seq_id feeds the next step, or an error.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface OldPhoneRebindListener {
    void onNewData(OldPhoneRebindRespondModel model);

    void onError(NvwaError error);
}
