/*
 * Encrypts on encode and decrypts on decode with AES-256-GCM; it names no files, so it only
 * changes bytes. key(), which both encode and decode call, creates the key lazily and caches it in
 * a field, so the first use on a device generates and stores it. The key lives only in those
 * preferences, so clearing app data leaves earlier files unreadable: decode then fails the GCM tag
 * check.
 */
package com.quavatro.ingkee.base.utils.pickle.strategy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key of this device: generated on first use and kept in the app's private
 * preferences. Written bytes are the 12-byte IV, then the sealed data.
 */
public class CryptoStrategy extends PickleStrategy {
    private static final String PREFS = "pickle_crypto";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM's standard 96-bit nonce length; decode expects the same count at the front of the data.
     */
    private static final int IV_SIZE = 12;
    /**
     * Full 16-byte tag, appended by doFinal; tampered data or a wrong key fails authentication.
     */
    private static final int TAG_BITS = 128;

    /**
     * Cached after the first load or generation; guarded by key()'s lock.
     */
    private SecretKey key;

    @Override
    public byte[] encode(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        // A fresh random IV on every call, since reusing one under the same GCM key breaks its
        // secrecy; the same data therefore encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(data);
        // Example: 100 bytes of JSON seal to 116 bytes (data plus the 16-byte tag), so out is 12 +
        // 116 = 128 bytes.
        byte[] out = new byte[IV_SIZE + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
        return out;
    }

    @Override
    public byte[] decode(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read from the first 12 bytes; input shorter than that makes this call throw.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE));
        // A tag mismatch throws AEADBadTagException, a GeneralSecurityException, so nothing
        // unauthenticated is ever returned.
        return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    /**
     * synchronized so two first calls cannot each generate and store a different key.
     */
    private synchronized SecretKey key() throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences prefs = application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY, null);
            if (stored != null) {
                // Restores the raw key bytes that were saved below as NO_WRAP Base64.
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // Requests a 256-bit AES key.
                generator.init(256);
                SecretKey generated = generator.generateKey();
                // Committed before use, so nothing is sealed with a key that was not kept.
                if (!prefs.edit().putString(KEY, Base64.encodeToString(generated.getEncoded(), Base64.NO_WRAP)).commit()) {
                    throw new GeneralSecurityException("pickle key not stored");
                }
                key = generated;
            }
        }
        return key;
    }

    /**
     * The running application, as the framework's ActivityThread holds it.
     */
    private static Application application() {
        // Reflection reaches the Application without a Context parameter; a reflective failure
        // becomes IllegalStateException.
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
