/*
 * Declares the network component's entry points: context setup plus a get/set pair for the reply
 * interceptor.
 */
package com.obronix.common.network.api;

import android.content.Context;

/**
 * The network component's service: keeps the app context and the interceptor that hears every
 * API reply (RspNvwaDefault).
 */
public interface NvwaNetworkService {
    void init(Context context);

    HttpInterceptor getHttpInterceptor();

    void setHttpInterceptor(HttpInterceptor interceptor);
}
