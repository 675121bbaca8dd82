/*
 * Gathers image helpers for saving, GPU filtering, display and MediaStore records. Bitmaps are
 * written as full-quality JPEGs, and filters run through GPUImage. Display and loading go through
 * the Universal Image Loader singleton with one shared set of caching and decoding options, so
 * that loader must already be initialized. insertImage adds a row for a saved JPEG to the external
 * images table, and queryImageId finds that row again by its file path.
 */
package com.common.android.f;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.common.android.sticker.FilterEntity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;

public class MediaHelper {

    /**
     * Writes at JPEG quality 100, overwriting any existing file, and returns the absolute path. An
     * open failure propagates as IOException.
     */
    public static String saveBitmapToFile(File file, Bitmap result) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        if (fos != null) {
            fos.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null when filter is null. Otherwise the input bitmap is recycled whenever a
     * different filtered bitmap comes back, so callers must not use the original afterwards.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, FilterEntity filter) {
        Bitmap filtered = null;
        if (filter != null) {
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setImage(bitmap);
            // The selected filter is added first and a GPUImageMovieWriter second, so they run in
            // that order within one group.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            if (filter != null) {
                filterGroup.addFilter(GPUImageFilterTools.createFilterForType(context, filter.type,
                        filter.filterArgs));
            }
            filterGroup.addFilter(new GPUImageMovieWriter());
            gpuImage.setFilter(filterGroup);
            filtered = gpuImage.getBitmapWithFilterApplied();
            if(bitmap != filtered && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            Log.e("dbg", "bitmap1==null--" + (filtered==null));
        }
        return filtered;
    }

    /**
     * 显示图片
     *
     * @param url       图片的url
     * @param errorImg  图片加载错误需要显示的图片
     * @param imageView 显示图片的imageview
     */
    public static void displayImage(String url, final int errorImg, ImageView imageView) {
        displayImageWithListener(url, errorImg, imageView, null);
    }

    /**
     * 显示图片
     *
     * @param url            图片的url
     * @param errorImg       图片加载错误需要显示的图片
     * @param imageView      显示图片的imageview
     * @param listener       图片加载监听器
     */
    public static void displayImageWithListener(String url, final int errorImg,
                                                ImageView imageView,
                                                ImageLoadingListener listener) {
        // A null, empty or whitespace-only URL, such as "  ", shows errorImg at once and never
        // reaches the loader.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            imageView.setImageResource(errorImg);
            return;
        }
        // The same drawable covers loading, an empty URI and failure. Images are cached in memory
        // and on disk, rotated per EXIF, stretched exactly to the target, and decoded as RGB_565
        // at 2 bytes per pixel with no alpha. The view is reset before each load.
        ImageLoader.getInstance().displayImage(url, imageView,
                new DisplayImageOptions.Builder().showImageOnLoading(errorImg).showImageForEmptyUri(errorImg).showImageOnFail(errorImg)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true)
                        .build(),
                listener);
    }

    /**
     * 显示图片
     *
     * @param url            图片的url
     * @param errorImg       图片加载错误需要显示的图片
     * @param listener       图片加载监听器
     */
    public static void loadImage(String url, final int errorImg,
                                 ImageLoadingListener listener) {
        // Unlike displayImageWithListener, a blank URL returns silently here, so the listener is
        // never called.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return;
        }
        // No view is involved, so the decoded bitmap reaches only the listener.
        ImageLoader.getInstance().loadImage(url,
                new DisplayImageOptions.Builder().showImageOnLoading(errorImg).showImageForEmptyUri(errorImg).showImageOnFail(errorImg)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true)
                        .build(),
                listener);
    }

    /**
     * Builds a new UnlimitedDiskCache over Pictures/camera/cache and checks whether the file it
     * maps this URL to exists. Nothing is downloaded.
     */
    public static boolean hasCachedImage(String url) {
        File cacheDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/camera/cache");
        UnlimitedDiskCache image = new UnlimitedDiskCache(cacheDir);
        return image.get(url).exists();
    }

    /**
     * Returns the new row's Uri, or null when the insert fails. Any Throwable is caught and only
     * handed to Logger, which discards it.
     */
    public static Uri insertImage(ContentResolver resolver, String title,
                                  long date, Location location, int orientation, int jpegLength,
                                  String path, int width, int height) {
        Logger.log("dbg", "title--" + title);

        // A capacity of 9 covers the seven fixed columns plus width and height. A location adds
        // two more, for 11 in all.
        ContentValues values = new ContentValues(9);
        values.put(Images.ImageColumns.TITLE, title);
        values.put(Images.ImageColumns.DISPLAY_NAME, title);
        values.put(Images.ImageColumns.DATE_TAKEN, date);
        values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.ORIENTATION, orientation);
        values.put(Images.ImageColumns.DATA, path);
        values.put(Images.ImageColumns.SIZE, jpegLength);
        putDimensions(values, width, height);
        // Latitude and longitude are written only when a location is given.
        if (location != null) {
            values.put(Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri = null;
        try {
            uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Logger.log("dbg", "Failed to write MediaStore" + th);
        }
        Logger.log("dbg", "addImage--uri=" + uri);
        return uri;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void putDimensions(ContentValues values, int width,
                                      int height) {
        // Width and height are added only when ApiLevels.HAS_IMAGE_SIZE_COLUMNS is set. These
        // columns are Jelly Bean API, as the annotation marks.
        if (ApiLevels.HAS_IMAGE_SIZE_COLUMNS) {
            values.put(Images.ImageColumns.WIDTH, width);
            values.put(Images.ImageColumns.HEIGHT, height);
        }
    }

    /**
     * Returns -1 for a null cursor or for no matching rows, and 0 if rows exist but moveToFirst
     * fails. Otherwise it returns the _id of the last matching row, because the loop overwrites id
     * on each row. For example, rows with ids 12 and 15 return 15. The id is read with getInt, so
     * it is narrowed to int.
     */
    public static long queryImageId(Context context, String imagePath) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = {Images.ImageColumns._ID};
        String selection = Images.ImageColumns.DATA + " = ?";
        Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, // 数据表
                projection, selection, new String[]{String.valueOf(imagePath)}, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.getCount() == 0) {// 根据数据没有查询到相应的数据
                cursor.close();
                return -1;
            }
            int idIndex = 0;
            if (cursor.moveToFirst()) {
                idIndex = cursor.getColumnIndex(Images.ImageColumns._ID);
                do {
                    id = cursor.getInt(idIndex);
                } while (cursor.moveToNext());// 用来遍历所有符合条件的数据
            } else {
                id = 0;
            }
            cursor.close();
        }
        return id;
    }
}
