/*
 * Process-wide holder for the OkHttp client and the app Context. init sets both under a lock. When
 * no client was set, getClient falls back to a memoized, synchronized default from
 * OkHttpClientFactory, so every caller then shares one client.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static OkHttpClient httpClient;
    private static Context appContext;

    public final static Supplier<OkHttpClient> clientSupplier = Suppliers
            .synchronizedSupplier(Suppliers.memoize(new OkHttpClientFactory()));

    private static final Object LOCK = new Object();
    public static void init(OkHttpClient client, Context context) {
        synchronized (LOCK) {
            httpClient = client;
            appContext = context;
        }
    }

    public static OkHttpClient getClient() {
        synchronized (LOCK) {
            if (httpClient == null) {
                httpClient = clientSupplier.get();
            }
            return httpClient;
        }
    }

    /**
     * getContext takes no lock and throws until init has been given a non-null context.
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("InkeNetwork has not been inited!");
        }

        return appContext;
    }
}
