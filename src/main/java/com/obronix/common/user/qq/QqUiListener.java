/*
 * Gives IUiListener empty callbacks, so subclasses override only what they need; any callback left
 * alone ignores the SDK's result.
 */
package com.obronix.common.user.qq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * No-op default callbacks for QQ SDK results.
 */
public class QqUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}
