/*
 * Network callback for uid-bound registration posts from RegisterHelper.register; it only logs the
 * failure code or the response, without retrying.
 */
package com.quavatro.ikpush.register;

import android.util.Log;

import com.wellara.core.network.IKNetworkManager;

final class RegisterCallback implements IKNetworkManager.NetworkCallback {

    @Override
    public void onFailure(int code) {
        Log.e("RegisterHelper", "register onFailure: " + code);
    }

    @Override
    public void onSuccess(Object response) {
        Log.d("RegisterHelper", "register onSuccess: " + response);
    }

}
