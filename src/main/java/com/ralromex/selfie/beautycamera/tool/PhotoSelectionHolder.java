/*
 * Process-wide static state for photo selection, kept as a list of chosen photos and a
 * selection-mode flag that any screen can read or replace.
 */
package com.ralromex.selfie.beautycamera.tool;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * 选择图片列表数据缓存
 */

public class PhotoSelectionHolder {

  private static ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();

  private static boolean selectionMode = false;

  public static void setSelectedPhotos(ArrayList<PhotoInfo> selection) {
    // The list reference itself is stored, with no copy made, so later changes the caller makes to
    // it are seen through getSelectedPhotos; passing null makes the getter return null.
    selectedPhotos = selection;
  }

  public static ArrayList<PhotoInfo> getSelectedPhotos() {
    return selectedPhotos;
  }

  public static void setSelectionMode(boolean mode) {
    selectionMode = mode;
  }

  public static boolean isSelectionMode() {
    return selectionMode;
  }
}
