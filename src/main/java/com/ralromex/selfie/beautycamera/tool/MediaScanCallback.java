/*
 * Receives a media scan's result: every item, the items grouped by folder name, and the folder
 * names in the order they were first found.
 */
package com.ralromex.selfie.beautycamera.tool;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 媒体扫描回调
 */

public interface MediaScanCallback {
  void onScanComplete(ArrayList<PhotoInfo> allPhotos, Map<String, ArrayList<PhotoInfo>> albumPhotos,
      ArrayList<String> albumNames);
}
