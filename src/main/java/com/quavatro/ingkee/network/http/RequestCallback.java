/*
 * A two-method result callback; CallbackSubscriber calls exactly one of them per result.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

/**
 * 网络请求回调接口类
 */
@Deprecated
public interface RequestCallback<T extends AbstractResponser> {

    public void onSuccess(T rspData);

    public void onError(int errorCode, String errorMsg);

}
