// Stand-in for QQ Connect (com.tencent.tauth), which no registry here serves: receives QQ's answers.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
