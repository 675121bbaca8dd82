/*
 * Process-wide holder of album browsing state that several screens share. It keeps photo lists
 * keyed by album name, a list of album names, the current selection, crop rectangles keyed by
 * string, a second photo list, a changed flag and a zoom snapshot. Screens reach it through
 * getInstance and use plain accessors. No accessor copies or checks anything, so a writer and
 * every reader work on the very same collections.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.graphics.Rect;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.zoom.ZoomSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumCache {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static AlbumCache instance = null;

    /***
     * Map<相册名称,该相册下的所有照片>
     **/
    private Map<String, ArrayList<PhotoInfo>> albumPhotos = new HashMap<String, ArrayList<PhotoInfo>>();
    /**
     * 相册名称
     **/
    private ArrayList<String> albumNames = new ArrayList<String>();

    /**
     * 选中的照片
     **/
    private ArrayList<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();

    /**
     * 相册数据已被其他界面修改 (the album screen reloads from this cache on resume)
     **/
    private boolean dataChanged = false;

    /**
     * 缩放控制器
     **/
    private ZoomSnapshot zoomSnapshot = null;


    /**
     * 照片的裁剪矩形
     **/
    private Map<String, Rect> cropRects = new HashMap<String, Rect>();

    /**
     * 私密相册的照片 (the album pager's "Privacy" folder)
     **/
    private ArrayList<PhotoInfo> privacyPhotos = new ArrayList<PhotoInfo>();

    private AlbumCache() {
    }

    public static AlbumCache getInstance() {

        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AlbumCache.class) {
                if (instance == null)
                    instance = new AlbumCache();
            }
        }
        return instance;
    }

    /**
     * Stores the caller's map reference itself. Code still holding the map from an earlier
     * getAlbumPhotos call keeps the old map, and later changes the caller makes to the new map
     * show here.
     */
    public final void setAlbumPhotos(Map<String, ArrayList<PhotoInfo>> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    /**
     * Returns the live map rather than a copy, so edits through it change the shared state
     * directly.
     */
    public final Map<String, ArrayList<PhotoInfo>> getAlbumPhotos() {
        return albumPhotos;
    }

    public final void setAlbumNames(ArrayList<String> albumNames) {
        this.albumNames = albumNames;
    }

    public final ArrayList<String> getAlbumNames() {
        return albumNames;
    }

    public final void setSelectedPhotos(ArrayList<PhotoInfo> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public final ArrayList<PhotoInfo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public final void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public final boolean isDataChanged() {
        return dataChanged;
    }

    public ZoomSnapshot getZoomSnapshot() {
        return zoomSnapshot;
    }

    public void setCropRects(Map<String, Rect> cropRects) {
        this.cropRects = cropRects;
    }

    public Map<String, Rect> getCropRects() {
        return cropRects;
    }

    public void setPrivacyPhotos(ArrayList<PhotoInfo> privacyPhotos) {
        this.privacyPhotos = privacyPhotos;
    }

    public ArrayList<PhotoInfo> getPrivacyPhotos() {
        return privacyPhotos;
    }

}
