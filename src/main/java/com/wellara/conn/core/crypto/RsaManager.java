/*
 * Holds one RSA key pair, made on first use and kept for the life of this object, and opens the
 * session key the server seals with its public half. getPublicKey and decrypt both go through the
 * synchronized keyPair, so they always use the same pair.
 */
package com.wellara.conn.core.crypto;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * The client's RSA key pair for the handshake: the server seals the session key with the public
 * key, and only this client can open it.
 */
public class RsaManager {
    private KeyPair keyPair;

    public RsaManager(Context context) {
    }

    /**
     * A 2048-bit pair is made once; the lock stops two first callers from making two different
     * pairs.
     */
    private synchronized KeyPair keyPair() throws GeneralSecurityException {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    /** X.509 encoding of the public key. */
    public byte[] getPublicKey() throws GeneralSecurityException {
        return keyPair().getPublic().getEncoded();
    }

    public byte[] decrypt(byte[] sealed) throws GeneralSecurityException {
        // doFinal throws a GeneralSecurityException when the sealed bytes do not open under this
        // padding and key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
        return cipher.doFinal(sealed);
    }
}
