/*
 * Static TLS objects, created once when the class loads.
 */
package com.quavatro.ingkee.network.http;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings of the HTTP clients: the platform's trust store and host name check.
 */
public final class TlsConfig {

    public static final SSLContext SSL_CONTEXT = createContext();

    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private TlsConfig() {
    }

    private static SSLContext createContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            // A failure here happens during class initialization, so the class cannot be used at
            // all.
            throw new IllegalStateException(e);
        }
    }
}
