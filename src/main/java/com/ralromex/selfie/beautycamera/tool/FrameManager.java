/*
 * Fetches the frame catalogue as a JSON array and keeps it in DataCache under "frame". loadFrames
 * starts a FrameLoadTask: onPreExecute reads the cache and cancels the task when it already holds
 * frames, doInBackground fetches from the server otherwise, and onPostExecute stores any array
 * that came back. parseFrames then turns such an array into FrameEntity objects.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.f.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralromex.selfie.beautycamera.entity.FrameEntity;

/**
 * 加载相框列表
 */

public class FrameManager {
  /**
   * cachedFrames is set on the main thread in onPreExecute and read or replaced on the worker
   * thread in doInBackground.
   */
  static class FrameLoadTask extends AsyncTask<String, Integer, JSONArray> {

    JSONArray cachedFrames = null;
    Context context;
    public FrameLoadTask(Context context) {
      this.context = context;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      cachedFrames = DataCache.getCache(context).getAsJSONArray("frame");
      if (cachedFrames != null && cachedFrames.length() > 0) {
        // Cancelling here means doInBackground is skipped and onPostExecute, and with it
        // saveFrames, never runs, so a non-empty cache is left as it is and no request is made.
        this.cancel(true);
        return;
      }
    }

    @Override protected JSONArray doInBackground(String... strings) {
      // This only guards the case where the task was cancelled before it reached the worker
      // thread.
      if (isCancelled()) return null;
      HttpURLConnection urlConnection = null;
      try {
        String language = Locale.getDefault().getLanguage();
        // The setting "frames.server" points the catalogue at another server (e.g. one on this machine).
        String urlString = System.getProperty("frames.server", "http://frames.example") + "/Api/frame_data?lang=" + language.toLowerCase();
        URL url = new URL(urlString);

        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(5000);
        urlConnection.connect();

        int code = urlConnection.getResponseCode();
        // On any status other than 200, cachedFrames keeps what onPreExecute read (null or an
        // empty array), and that value is returned.
        if (code == HttpURLConnection.HTTP_OK) {
          InputStream inputStream = urlConnection.getInputStream();
          String jsonString = readStream(inputStream);
          JSONObject jsonObject = new JSONObject(jsonString);
          // The body must be an object with a "frame" array; a missing key throws JSONException,
          // which is caught below, and the method then returns null.
          cachedFrames = jsonObject.getJSONArray("frame");
        }

        Logger.log("==========", "array=" + cachedFrames);
        return cachedFrames;
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      } finally {
        if (urlConnection != null) urlConnection.disconnect();
      }
      // Reached only after an IOException or JSONException, so onPostExecute receives null and
      // nothing is cached.
      return null;
    }

    @Override protected void onPostExecute(JSONArray jsonArray) {
      saveFrames(jsonArray);
    }

    protected void saveFrames(JSONArray jsonArray) {
      super.onPostExecute(jsonArray);
      // A null result (failure or cancellation) leaves the existing cache entry untouched; any
      // array returned by the server, even an empty one, overwrites it.
      if (jsonArray != null) {
        DataCache.getCache(context).put("frame", jsonArray, 172800);
      }
    }
  }

  private static FrameManager instance = null;

  private FrameManager() {
  }

  public static FrameManager getInstance() {
    if (instance == null) {
      synchronized (FrameManager.class) {
        if (instance == null) instance = new FrameManager();
      }
    }
    return instance;
  }

  /**
   * Reads the whole stream into memory in 1 KB chunks and decodes it with the platform default
   * charset; the stream is closed here, but not if read throws.
   */
  private static String readStream(InputStream inputStream) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    while ((len = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }
    inputStream.close();
    return outputStream.toString();
  }

  public void loadFrames(Context context) {
    FrameLoadTask loadTask = new FrameLoadTask(context);
    // Each call builds a new single-thread executor, so separate calls do not queue behind each
    // other; it is shut down, so its thread ends once the task is done.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    loadTask.executeOnExecutor(executor);
    executor.shutdown();
  }

  /**
   * Returns null for null input. The try wraps the whole loop, so the first element missing
   * "thumbnails", "path" or "name" stops parsing and the frames built up to then are returned.
   */
  public ArrayList<FrameEntity> parseFrames(JSONArray frameArray) {
    if (frameArray == null) return null;

    ArrayList<FrameEntity> frames = new ArrayList<>();
    try {
      for (int i = 0; i < frameArray.length(); i++) {
        JSONObject frameObject = frameArray.getJSONObject(i);
        FrameEntity frameItem = new FrameEntity(frameObject.getString("thumbnails"),
            frameObject.getString("path"), frameObject.getString("name"));
        frames.add(frameItem);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return frames;
  }
}
