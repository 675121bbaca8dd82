/*
 * Copies an asset stream into memory in 4 KB chunks and decodes it as UTF-8. Failing to open or
 * read is logged and turned into an empty string, so callers must treat an empty result as a
 * missing file.
 */
package com.common.android.util;

import android.content.Context;

import com.common.android.f.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a UTF-8 text file from the app's assets. */
public class JsonFileReader {

    /** Returns "" when the asset cannot be read. */
    public static String read(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.log("JsonFileReader", "cannot read " + fileName + ": " + e);
            return "";
        }
    }
}
