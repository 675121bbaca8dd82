package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The SDK's store: small values in SharedPreferences, and a folder of files (downloaded creatives,
 * the server's config) kept under a key. A file expires FILE_MAX_AGE after it was written.
 */
public class SdkCache {
    public static final long FILE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private static SdkCache cache;

    private final SharedPreferences values;
    private final File folder;

    private SdkCache(SharedPreferences values, File folder) {
        this.values = values;
        this.folder = folder;
    }

    static void open(Context context, String name, String folder) {
        cache = new SdkCache(context.getSharedPreferences(name, Context.MODE_PRIVATE),
                new File(context.getFilesDir(), folder));
    }

    public static SdkCache cache() {
        return cache;
    }

    public static String readText(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(input, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public boolean hasObject(String key) {
        return values.contains(key);
    }

    /**
     * Keeps Integer, Long and Boolean values as they are and anything else as its string.
     */
    public void saveObject(String key, Object value) {
        SharedPreferences.Editor editor = values.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }

    public void deleteObject(String key) {
        values.edit().remove(key).apply();
    }

    /**
     * The file kept under a key; it may not exist.
     */
    public File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(folder, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(folder, Integer.toHexString(key.hashCode()));
        }
    }

    /**
     * True when a file is kept under the key and, unless anyAge, it has not expired.
     */
    public boolean has(String key, boolean anyAge) {
        File file = getFile(key);
        return file.isFile() && (anyAge || System.currentTimeMillis() - file.lastModified() < FILE_MAX_AGE);
    }

    /**
     * Stores the stream under the key through a temporary file, so a broken download leaves
     * nothing behind. Without overwrite, an unexpired file already kept stays as it is.
     */
    public boolean cacheInputStream(String key, InputStream input, boolean overwrite) {
        if (!overwrite && has(key, false)) {
            return true;
        }
        File file = getFile(key);
        File part = new File(folder, file.getName() + ".part");
        try {
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(part)) {
                copy(input, out);
            }
            return part.renameTo(file);
        } catch (IOException e) {
            SdkLog.log("Cache#fails " + key + " " + e);
            part.delete();
            return false;
        }
    }
}
