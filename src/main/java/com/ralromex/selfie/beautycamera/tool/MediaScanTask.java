/*
 * Scans the device's external MediaStore for images and then videos on a background thread,
 * building a PhotoInfo for each row. It fills three collections that onPreExecute creates fresh
 * for each run: a flat list, a map from parent folder name to that folder's items, and the folder
 * names. The collections are handed to MediaScanCallback on the main thread after each album is
 * sorted.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.common.android.f.Logger;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaScanTask extends AsyncTask<String, Integer, String> {

  private Context context;
  /**
   * Holds images first, in DATE_TAKEN descending order, then videos in the same order. This list
   * is not re-sorted, unlike the per-folder lists.
   */
  private ArrayList<PhotoInfo> allPhotos;
  private Map<String, ArrayList<PhotoInfo>> albumPhotos;
  /**
   * Keys of albumPhotos in first-seen order. Images are scanned first, so image folders come
   * before folders holding only videos.
   */
  private ArrayList<String> albumNames;
  private MediaScanCallback callback = null;

  public MediaScanTask(Context context, MediaScanCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    Logger.log("=========", "start=" + System.currentTimeMillis());
    albumPhotos = new HashMap<>();
    albumNames = new ArrayList<>();
    allPhotos = new ArrayList<>();
  }

  @Override protected String doInBackground(String... strings) {
    // A cancelled task skips onPostExecute, so the callback is not invoked and the collections
    // stay as they are.
    if (isCancelled()) return null;

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM dd, yyyy");
    ContentResolver contentResolver = context.getContentResolver();
    // Each scan catches its own exceptions, so a failed query or row still leaves "ok" as the
    // result, and the callback receives whatever was collected.
    scanImages(dateFormat, contentResolver);
    scanVideos(dateFormat, contentResolver);
    // Videos were appended after the photos: each album is put back in date order (newest first),
    // which the date grouping needs.
    for (ArrayList<PhotoInfo> photos : albumPhotos.values()) Collections.sort(photos);
    return "ok";
  }

  @Override protected void onPostExecute(String result) {
    deliverResult(result);
  }

  protected void deliverResult(String result) {
    super.onPostExecute(result);
    // Only a non-empty result with a callback set is delivered. doInBackground returns "ok" unless
    // cancelled, and a cancelled task does not reach here.
    if (!TextUtils.isEmpty(result) && callback != null) {
      callback.onScanComplete(allPhotos, albumPhotos, albumNames);
    }
  }

  /**
   * 扫描照片
   */
  private void scanImages(SimpleDateFormat dateFormat, ContentResolver contentResolver) {
    Cursor imageCursor = null;
    try {
      // A null projection requests every column. The DESC sort puts the newest DATE_TAKEN first.
      imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
      if (imageCursor == null) return;

      while (imageCursor.moveToNext()) {
        // Cancellation is checked per row, so a scan stops partway and leaves partial collections.
        if (isCancelled()) return;

        PhotoInfo photo = new PhotoInfo();

        // media id
        photo.photoId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        // media orientation
        photo.orientation = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        // media path
        photo.originalUrl = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        // The thumbnail points at the full file; no separate thumbnail is looked up.
        photo.thumbnailUrl = photo.originalUrl;
        // media name without path
        photo.name = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

        photo.width = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
        photo.height = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));

        // media date taken
        photo.date = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
        // media folder
        File imageFile = new File(photo.originalUrl);
        // A path with no parent directory makes getParentFile return null. The resulting exception
        // is caught by the outer catch, which ends this scan and keeps the rows read so far.
        File parentFile = imageFile.getParentFile();

        photo.folder = parentFile.getName();
        // Every scanned item gets style 1001. Images get type 1003 and videos 1004, the field that
        // tells them apart downstream.
        photo.style = 1001;
        photo.type = 1003;
        allPhotos.add(photo);

        // Removing the path from Fresco's memory and disk caches makes the next Fresco load of
        // that path read the file again, not a cached copy. A failure here is logged and does not
        // stop the scan.
        try {
          com.facebook.fresco.helper.Phoenix.evictFromMemoryCache(photo.originalUrl);
          com.facebook.fresco.helper.Phoenix.evictFromDiskCache(photo.originalUrl);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Folders are keyed by directory name only, so two directories with the same name on
        // different paths share one album.
        if (albumPhotos.containsKey(photo.folder)) {
          albumPhotos.get(photo.folder).add(photo);
        } else {
          albumNames.add(photo.folder);
          ArrayList<PhotoInfo> photos = new ArrayList<>();
          photos.add(photo);
          albumPhotos.put(photo.folder, photos);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (imageCursor != null) imageCursor.close();
    }
  }

  /**
   * 扫描视频
   */
  private void scanVideos(SimpleDateFormat dateFormat, ContentResolver contentResolver) {
    Cursor videoCursor = null;
    try {
      // Same steps as scanImages, except that video rows read no orientation, width or height and
      // are not evicted from Fresco's caches.
      videoCursor = contentResolver.query(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
      if (videoCursor == null) return;

      while (videoCursor.moveToNext()) {
        if (isCancelled()) return;

        PhotoInfo photo = new PhotoInfo();

        // media id
        photo.photoId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        // media path
        photo.originalUrl = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        photo.thumbnailUrl = photo.originalUrl;
        // media name without path
        photo.name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        // media date taken
        photo.date = videoCursor.getLong(
            videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
        // media folder
        File imageFile = new File(photo.originalUrl);
        File parentFile = imageFile.getParentFile();

        photo.folder = parentFile.getName();
        photo.style = 1001;
        photo.type = 1004;
        allPhotos.add(photo);

        if (albumPhotos.containsKey(photo.folder)) {
          albumPhotos.get(photo.folder).add(photo);
        } else {
          albumNames.add(photo.folder);
          ArrayList<PhotoInfo> photos = new ArrayList<>();
          photos.add(photo);
          albumPhotos.put(photo.folder, photos);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (videoCursor != null) videoCursor.close();
    }
  }
}
