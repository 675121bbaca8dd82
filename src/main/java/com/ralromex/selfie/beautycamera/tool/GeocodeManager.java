/*
 * Turns a latitude/longitude pair into a readable address through a geocoding web service, and
 * converts EXIF-style "degrees, minutes, seconds" rational strings into signed decimal degrees.
 * reverseGeocode runs one HTTP GET on its own single-thread executor and hands the first result's
 * formatted_address to an AddressCallback. parseCoordinate is a separate pure calculation that
 * needs no request.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责经纬度转换成地址
 */

public class GeocodeManager {

  private static GeocodeManager instance = null;

  private GeocodeManager() {
  }

  public synchronized static GeocodeManager getInstance() {
    if (instance == null) {
      instance = new GeocodeManager();
    }
    return instance;
  }

  /**
   * The floats go into the query through string concatenation, for example latlng=40.446,-79.982,
   * followed by the device's default language code such as "en".
   */
  public void reverseGeocode(float latitude, float longitude,
      final AddressCallback callback) {
    // The setting "geocode.url" points the service elsewhere (the loopback stand-in on this machine).
    final String url = System.getProperty("geocode.url", "http://maps.googleapis.com/maps/api/geocode/json") + "?" +
        "latlng="
        + latitude
        + ","
        + longitude
        + "&language="
        + Locale.getDefault().getLanguage();

    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
      String address = null;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
          urlConnection = (HttpURLConnection) new URL(url).openConnection();
          urlConnection.setRequestMethod("GET");
          // Only the connect timeout is set, at 2 seconds.
          urlConnection.setConnectTimeout(2000);
          urlConnection.setDoOutput(false);

          int responseCode = urlConnection.getResponseCode();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = urlConnection.getInputStream();
            String jsonString = readStream(inputStream);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonList = jsonObject.getJSONArray("results");
            // The first entry of "results" is taken as the address. An empty array or a missing
            // field throws, the catch below logs it, and address stays null.
            JSONObject address = (JSONObject) jsonList.get(0);
            this.address = address.getString("formatted_address");
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (urlConnection != null) urlConnection.disconnect();
        }
        // The callback runs here, on the executor's worker thread and not on the main thread. It
        // receives null on any failure or non-200 reply, so callers must handle null and switch
        // threads before touching views.
        if (callback != null) {
          callback.onAddressResolved(address);
        }
        // The address is delivered through the callback, so the task's own result, and the value
        // that reaches onPostExecute, is always null.
        return null;
      }

      @Override
      protected void onPostExecute(String data) {
        postResult(data);
      }

      protected void postResult(String data) {
        super.onPostExecute(data);
      }
    };

    // A new executor is made for each call and shut down at once; shutdown still lets the
    // submitted task finish, after which the thread ends.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    task.executeOnExecutor(executor);
    executor.shutdown();
  }


  /**
   * Each 4096-byte chunk is decoded on its own with the default charset, and the stream is not
   * closed here.
   */
  private String readStream(InputStream inputStream) throws IOException {
    StringBuffer sb = new StringBuffer();
    byte[] buffer = new byte[4096];
    int len;
    while ((len = inputStream.read(buffer)) != -1) {
      sb.append(new String(buffer, 0, len));
    }
    return sb.toString();
  }


  // 计算坐标
  public float parseCoordinate(String coordinate, String loc) {
    // Expects "d/dd,m/md,s/sd" (degrees, minutes and seconds as fractions) plus a hemisphere
    // letter. For "40/1,26/1,4630/100" with "N", this gives 40 + 26/60 + 46.3/3600 ≈ 40.4462.
    float gpsNum = 0;
    try {
      String[] split = coordinate.split(",");
      String[] secondeStrings = split[2].split("/");
      String secondFloat = secondeStrings[0].trim();
      String secondDowm = secondeStrings[1].trim();
      float secondValueAll =
          Float.parseFloat(secondFloat) / Float.parseFloat(secondDowm) ;

      String[] minuteStrings = split[1].split("/");
      String minuteFloat = minuteStrings[0].trim();
      String minuteDowm = minuteStrings[1].trim();
      // Minutes and degrees are truncated to whole numbers after their division, but seconds keep
      // their fraction.
      int minuteValueAll =
          (int) (Float.parseFloat(minuteFloat) / Float.parseFloat(minuteDowm));

      String[] degreeStrings = split[0].split("/");
      String degreeFloat = degreeStrings[0].trim();
      String degreeDowm = degreeStrings[1].trim();
      int degreeValueAll =
          (int) (Float.parseFloat(degreeFloat) / Float.parseFloat(degreeDowm));

      gpsNum = degreeValueAll + minuteValueAll / 60.0f + secondValueAll / 3600.0f;

      // South and west give negative values. A null loc throws NullPointerException, which the
      // catch turns into 0.
      if (loc.equals("S") || loc.equals("W")) {
        gpsNum = -gpsNum;
      }
    } catch (RuntimeException e2) {
      // Any RuntimeException, such as fewer than three parts, a part without "/", or a non-numeric
      // value, gives 0. A caller cannot tell this apart from a real 0° coordinate.
      gpsNum = 0;
    }
    return gpsNum;
  }

  public interface AddressCallback {
    void onAddressResolved(String address);
  }
}
