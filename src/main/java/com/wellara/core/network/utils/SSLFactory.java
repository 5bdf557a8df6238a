/*
 * Exposes the shared TlsConfig context as a static field. The field is read once when this class
 * loads, so both names point at one object.
 */
package com.wellara.core.network.utils;

import com.quavatro.ingkee.network.http.TlsConfig;

import javax.net.ssl.SSLContext;

/**
 * The TLS context of {@link TlsConfig}, under the name some clients use.
 */
public final class SSLFactory {
    public static final SSLContext sslContext = TlsConfig.SSL_CONTEXT;

    private SSLFactory() {
    }
}
