/*
 * Finds the newest image and the newest video whose paths lie under Pictures/camera, or
 * Pictures/.Privacy, and keeps whichever was taken later. Images are decoded with power-of-two
 * sampling and videos through the platform's thumbnail call. The constructor rotates the bitmap by
 * the store's orientation. queryLatest looks only at camera-folder images and returns just the
 * path.
 */
package com.common.android.f;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import java.io.File;

/**
 * The gallery button's thumbnail: the newest photo or video that the camera saved, from the media
 * store (the camera folder, or the private folder).
 */
public class ThumbnailLoader {
    private static final int THUMBNAIL_SIZE = 256;

    /** The newest image of the camera folder: its file path. */
    public static class ThumbnailInfo {
        public String url;
    }

    private final Uri uri;
    private final Bitmap thumbnail;

    public ThumbnailLoader(Uri uri, Bitmap bitmap, int orientation) {
        this.uri = uri;
        this.thumbnail = rotate(bitmap, orientation);
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /** The newest item of the camera folder (or of the private folder), or null when there is none. */
    public static ThumbnailLoader load(ContentResolver resolver, boolean privateFolder) {
        String folder = folder(privateFolder);
        Item image = newest(resolver, Images.Media.EXTERNAL_CONTENT_URI, folder, true);
        Item video = newest(resolver, Video.Media.EXTERNAL_CONTENT_URI, folder, false);
        // A tie goes to the image, and if only one kind exists that one is used. An image taken at
        // 1000 and a video at 2000 picks the video.
        Item item = image == null ? video : video == null || image.dateTaken >= video.dateTaken ? image : video;
        // A media store row can outlive its file, so a missing file returns null instead of
        // attempting a decode.
        if (item == null || !new File(item.path).exists()) {
            return null;
        }
        Bitmap bitmap = item.image ? decode(item.path)
                : ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        return new ThumbnailLoader(item.uri, bitmap, item.orientation);
    }

    public static ThumbnailInfo queryLatest(ContentResolver resolver) {
        Item image = newest(resolver, Images.Media.EXTERNAL_CONTENT_URI, folder(false), true);
        if (image == null) {
            return null;
        }
        ThumbnailInfo info = new ThumbnailInfo();
        info.url = image.path;
        return info;
    }

    private static String folder(boolean privateFolder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                privateFolder ? ".Privacy" : "camera").getAbsolutePath();
    }

    private static class Item {
        Uri uri;
        String path;
        long dateTaken;
        int orientation;
        boolean image;
    }

    private static Item newest(ContentResolver resolver, Uri table, String folder, boolean image) {
        String[] projection = image
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, Images.Media.DATE_TAKEN, Images.Media.ORIENTATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, Video.Media.DATE_TAKEN};
        Cursor cursor;
        try {
            // The folder + "/%" pattern matches files in the folder and in its subfolders. Rows
            // are sorted newest date taken first, with the higher ID winning ties.
            cursor = resolver.query(table, projection, MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{folder + "/%"}, Images.Media.DATE_TAKEN + " DESC, " + MediaStore.MediaColumns._ID + " DESC");
        } catch (RuntimeException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Item item = new Item();
            // Columns are read by position, in projection order. Videos have no orientation
            // column, so theirs is 0.
            item.uri = Uri.withAppendedPath(table, cursor.getString(0));
            item.path = cursor.getString(1);
            item.dateTaken = cursor.getLong(2);
            item.orientation = image ? cursor.getInt(3) : 0;
            item.image = image;
            return item;
        } finally {
            cursor.close();
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving would still leave both sides at 256 px or
        // more. A 4000x3000 photo ends at sample 8 (500x375), since the next step would give
        // 250x187. Unreadable bounds leave the sample at 1.
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // A null bitmap, or a multiple of 360, is returned as is. Any other angle makes a new
        // filtered, rotated bitmap.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
