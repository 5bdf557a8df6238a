/*
 * Holds one HttpInterceptor that setHttpInterceptor stores and getHttpInterceptor returns. init
 * only passes the Context on to AppContextHolder, and nothing here calls the interceptor.
 */
package com.obronix.common.network.impl;

import android.content.Context;

import com.obronix.common.network.AppContextHolder;
import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

public class NetworkServiceImpl implements NvwaNetworkService {

    private HttpInterceptor interceptor;

    @Override
    public HttpInterceptor getHttpInterceptor() {
        return this.interceptor;
    }

    @Override
    public void init(Context context) {
        AppContextHolder.setContext(context);
    }

    @Override
    public void setHttpInterceptor(HttpInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
