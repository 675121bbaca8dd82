package com.common.android.camera.view;

/** What the capture button reports: a tap takes a photo, a long press records a video. */
public interface CaptureListener {
    void onCapture();

    void onRecordStart();

    /** The finger is lifted after a recording of the given length (ms). */
    void onRecordEnd(long time);

    boolean hasAudioPermission();

    void requestAudioPermission();

    /** Dragging up while recording: the distance dragged over the button's height. */
    void onScale(float factor);
}
