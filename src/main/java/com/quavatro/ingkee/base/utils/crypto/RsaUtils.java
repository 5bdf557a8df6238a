/*
 * Loads an RSA public key from PEM text and encrypts one small block with it. loadPublicKey strips
 * the armour lines and whitespace, Base64-decodes the rest and parses it as an X.509
 * SubjectPublicKeyInfo; encrypt then uses that key with a fresh Cipher on each call.
 */
package com.quavatro.ingkee.base.utils.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {

    private RsaUtils() {
    }

    /**
     * Reads a PEM "PUBLIC KEY" (X.509) from the stream and closes it.
     */
    public static PublicKey loadPublicKey(InputStream in) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            // Reads the whole stream into memory; the finally closes it even when reading throws.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        // Removes lines such as -----BEGIN PUBLIC KEY----- and -----END PUBLIC KEY-----, then all
        // whitespace, leaving the bare Base64 body.
        String pem = new String(out.toByteArray(), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "")
                .replaceAll("\\s", "");
        byte[] der = Base64.decode(pem, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * RSA with PKCS#1 v1.5 padding; the data must fit one block.
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
        // PKCS#1 v1.5 adds at least 11 bytes, so a 2048-bit key (256-byte block) takes at most 245
        // bytes of data, and more throws. The random padding makes the output differ on every
        // call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
