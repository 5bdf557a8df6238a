/*
 * Network callback for RegisterHelper.unRegister posts; it logs the failure code or the response
 * and triggers no retry or state change.
 */
package com.quavatro.ikpush.register;

import android.util.Log;

import com.wellara.core.network.IKNetworkManager;

final class UnregisterCallback implements IKNetworkManager.NetworkCallback {

    @Override
    public void onFailure(int code) {
        Log.e("RegisterHelper", "unRegister onFailure: " + code);
    }

    @Override
    public void onSuccess(Object response) {
        Log.d("RegisterHelper", "unRegister onSuccess: " + response);
    }

}
