/*
 * A singleton event bus for selection changes: listeners register with addListener, and
 * notifySelectionChanged calls each one on the caller's thread with the item's position, the photo
 * and its new checked state.
 */
package com.ralromex.selfie.beautycamera.tool;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * 图片选择通知
 */

public class SelectionNotifier {

  public interface SelectionListener {
    void onSelectionChanged(int position, PhotoInfo photoInfo, boolean selected);
  }

  /**
   * The list is static, so it is shared through the single instance. Listeners stay registered
   * until removeListener is called and are notified in the order they were added.
   */
  private static ArrayList<SelectionListener> listeners = new ArrayList<>();

  private static SelectionNotifier instance = null;

  private SelectionNotifier() {
  }

  public static SelectionNotifier getInstance() {
    if (instance == null) {
      synchronized (SelectionNotifier.class) {
        if (instance == null) instance = new SelectionNotifier();
      }
    }
    return instance;
  }

  public void addListener(SelectionListener listener) {
    // Duplicates are detected with equals, so the same listener added twice is called only once
    // per change.
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void removeListener(SelectionListener listener) {
    listeners.remove(listener);
  }

  public void notifySelectionChanged(int position, PhotoInfo photoInfo, boolean checked) {
    // A copy is walked, so a listener may add or remove listeners from its callback.
    for (SelectionListener next : new ArrayList<>(listeners)) {
      next.onSelectionChanged(position, photoInfo, checked);
    }
  }
}
