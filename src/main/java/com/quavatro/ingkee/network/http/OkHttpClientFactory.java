/*
 * Builds the default OkHttp client. It takes its TLS socket factory and hostname verifier from
 * TlsConfig and runs its dispatcher on the shared ThreadPools executor. It sets a 10 second
 * connect timeout and 20 second read and write timeouts.
 */
package com.quavatro.ingkee.network.http;

import java.util.concurrent.TimeUnit;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.base.utils.guava.Supplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

final class OkHttpClientFactory implements Supplier<OkHttpClient> {

    @Override
    public OkHttpClient get() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(TlsConfig.SSL_CONTEXT.getSocketFactory());
        builder.hostnameVerifier(TlsConfig.HOSTNAME_VERIFIER);

        // The dispatcher runs enqueued calls on the shared executor rather than on a pool of its
        // own.
        builder.dispatcher(new Dispatcher(ThreadPools.EXECUTOR_SUPPLIER.get()));


        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);

        return builder.build();
    }
}
