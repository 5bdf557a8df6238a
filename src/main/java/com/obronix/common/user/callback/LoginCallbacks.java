package com.obronix.common.user.callback;

/**
 * Callbacks for the stages of a login process.
 */
public interface LoginCallbacks {

    /**
     * None of these stages carries a result or error value.
     */
    void onStart();

    void onSuccess();

    void onError();

    void onFinish();
}
