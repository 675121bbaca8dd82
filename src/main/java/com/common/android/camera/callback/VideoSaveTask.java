package com.common.android.camera.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.io.File;

/**
 * Finishes a recorded video: moves the ".tmp" file to its final path (the values' DATA), adds its
 * size and duration, inserts the video into the media store and hands the new row's uri to the
 * callback (null when nothing was saved).
 */
public class VideoSaveTask extends AsyncTask<Void, Void, Uri> {
    private static final String TAG = "VideoSaveTask";
    private final String localPath;
    private final long duration;
    private final ContentValues values;
    private final UriCallback callback;
    private final ContentResolver resolver;

    public VideoSaveTask(String localPath, long duration, ContentValues values, UriCallback callback, ContentResolver resolver) {
        this.localPath = localPath;
        this.duration = duration;
        this.values = values;
        this.callback = callback;
        this.resolver = resolver;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        String finalPath = values.getAsString(Video.Media.DATA);
        File tmp = new File(localPath);
        File target = new File(finalPath);
        if (!tmp.renameTo(target)) {
            Log.e(TAG, "cannot rename " + localPath + " to " + finalPath);
            return null;
        }
        values.put(Video.Media.SIZE, target.length());
        values.put(Video.Media.DURATION, duration);
        try {
            return resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "failed to add the video to the media store", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        callback.onUriReady(uri);
    }
}
