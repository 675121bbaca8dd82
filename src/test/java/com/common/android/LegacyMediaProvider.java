package com.common.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Host-side stand-in for the device's media provider, as before Android 10: images and videos in
 * two tables (picked by the Uri), rows keep the file path (_data) the app inserts, and the media
 * scanner's "scan_file" call adds a row for a file (a video for .mp4/.3gp) with its type, date taken
 * (EXIF date, else the file's time), width and height, or drops the row of a file that is gone.
 * (Robolectric's own provider rejects _data.) Register it in @Before with
 * Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY).
 */
public class LegacyMediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_data", "_display_name", "title", "mime_type", "_size",
            "datetaken", "orientation", "width", "height", "latitude", "longitude", "duration"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER,"
                    + " orientation INTEGER, width INTEGER, height INTEGER, latitude REAL, longitude REAL, duration INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        if (!id.matches("\\d+")) {
            return selection;
        }
        return selection == null ? "_id=" + id : "(" + selection + ") AND _id=" + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values.containsKey(column)) {
                row.put(column, values.getAsString(column));
            }
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(table(uri).equals("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** MediaStore.scanFile(), which MediaScannerConnection calls: a row for the file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            boolean video = arg.matches("(?i).*\\.(mp4|3gp)");
            Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            File file = new File(arg);
            if (!file.exists()) {
                delete(table, "_data=?", new String[]{arg});
                return out;
            }
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            values.put("_display_name", file.getName());
            values.put("_size", file.length());
            values.put("mime_type", URLConnection.guessContentTypeFromName(arg));
            values.put("datetaken", file.lastModified());
            try {
                ExifInterface exif = new ExifInterface(arg);
                values.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                values.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
                if (exif.getDateTime() > 0) {
                    values.put("datetaken", exif.getDateTime());
                }
            } catch (IOException e) {
                // not an image it reads (a video): no size, dated by the file
            }
            out.putParcelable(Intent.EXTRA_STREAM, insert(table, values));
        }
        return out;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
