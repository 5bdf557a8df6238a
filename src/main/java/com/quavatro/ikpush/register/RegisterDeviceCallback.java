/*
 * Network callback for device-only registration posts from RegisterHelper.registerByDeviceId;
 * failures log the code and successes the response, with no retry or further action.
 */
package com.quavatro.ikpush.register;

import android.util.Log;

import com.wellara.core.network.IKNetworkManager;

final class RegisterDeviceCallback implements IKNetworkManager.NetworkCallback {

    @Override
    public void onFailure(int code) {
        Log.e("RegisterHelper", "registerByDeviceId onFailure: " + code);
    }

    @Override
    public void onSuccess(Object response) {
        Log.d("RegisterHelper", "registerByDeviceId onSuccess: " + response);
    }

}
