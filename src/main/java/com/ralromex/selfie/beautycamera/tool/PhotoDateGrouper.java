/*
 * Builds a display list in which each run of same-day items is preceded by a header PhotoInfo with
 * style 1002, carrying that run's date.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.text.TextUtils;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 图片、视频按被拍摄日期分组
 */

public class PhotoDateGrouper {
  /**
   * Items are grouped only when they are adjacent, so the input must already be ordered by date.
   * An empty input gives an empty list.
   */
  public static ArrayList<PhotoInfo> insertDateHeaders(ArrayList<PhotoInfo> photos) {
    ArrayList<PhotoInfo> data = new ArrayList<>();

    String lastDate = "";
    SimpleDateFormat df = new SimpleDateFormat("MM dd, yyyy");

    for (PhotoInfo photo : photos) {
      String formattedDate = df.format(photo.date);
      // Days are compared as "MM dd, yyyy" strings in the default time zone. For dates Mar 3, Mar
      // 3, Mar 2, the output is [header Mar 3, p1, p2, header Mar 2, p3], and the first item
      // always opens a group.
      if (TextUtils.equals(formattedDate, lastDate)) {
        data.add(photo);
      } else {
        PhotoInfo dateHeader = new PhotoInfo();
        dateHeader.style = 1002;
        dateHeader.date = photo.date;

        data.add(dateHeader);
        data.add(photo);
        lastDate = formattedDate;
      }
    }

    return data;
  }
}
