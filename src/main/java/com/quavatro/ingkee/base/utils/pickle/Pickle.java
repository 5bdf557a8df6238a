/*
 * Persists objects as files. save turns a value into UTF-8 JSON with Gson, passes the bytes
 * through each strategy's encode in order and writes them over the key's file. load reads the file
 * back, runs decode from the last strategy to the first and parses the JSON into the requested
 * class, so each decode sees exactly what its own encode produced. fileOf gives save, load and
 * delete the same path for a key.
 */
package com.quavatro.ingkee.base.utils.pickle;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.pickle.strategy.PickleStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;

/**
 * File store of objects as Gson JSON. The first strategy that names a file decides where a key
 * lies (the key itself is the path when none does); on save the bytes pass through the
 * strategies in order, on load in reverse order.
 */
public class Pickle {
    private final List<PickleStrategy> strategies;
    private final Gson gson = new Gson();

    /**
     * Package-private: instances come from PickleBuilder, which passes its own copy of the list.
     */
    Pickle(List<PickleStrategy> strategies) {
        this.strategies = strategies;
    }

    /**
     * Null when the key has no file.
     */
    public <T> T load(String key, Class<T> classOfT) throws IOException, GeneralSecurityException {
        File file = fileOf(key);
        // A missing path and a directory at that path both read as no value.
        if (!file.isFile()) {
            return null;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            data = out.toByteArray();
        }
        // Example with [NameStrategy, CryptoStrategy]: load runs CryptoStrategy.decode first, then
        // NameStrategy.decode as a pass-through, mirroring save.
        for (int i = strategies.size() - 1; i >= 0; i--) {
            data = strategies.get(i).decode(data);
        }
        // JSON that does not fit classOfT throws Gson's runtime JsonSyntaxException, which is not
        // among the declared exceptions; the text "null" yields null.
        return gson.fromJson(new String(data, StandardCharsets.UTF_8), classOfT);
    }

    public void save(String key, Object value) throws IOException, GeneralSecurityException {
        byte[] data = gson.toJson(value).getBytes(StandardCharsets.UTF_8);
        for (PickleStrategy strategy : strategies) {
            data = strategy.encode(data);
        }
        File file = fileOf(key);
        // Creates missing parent directories; the result of mkdirs is not checked, so a failure
        // surfaces as the FileOutputStream error.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Truncates and rewrites the file in place.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public void delete(String key) {
        // The boolean from File.delete is dropped, so a missing file is not an error.
        fileOf(key).delete();
    }

    private File fileOf(String key) {
        // The first non-null answer wins; e.g. a NameStrategy placed first decides the path for
        // every key.
        for (PickleStrategy strategy : strategies) {
            File file = strategy.fileOf(key);
            if (file != null) {
                return file;
            }
        }
        // With no naming strategy the key itself is the path, resolved against the process working
        // directory when it is not absolute.
        return new File(key);
    }
}
