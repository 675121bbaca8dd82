/*
 * Builds the launch intent for a photo browser activity through chained setters. Most setters
 * write straight into the intent's extras. The photo list, layout manager and animation flag are
 * also kept on the builder for start(). When animation is on and both the layout manager and photo
 * list are set, start() adds the scale-up bundle from ScaleUpAnimations. It then launches the
 * browser and, for an Activity context, turns off the window transition.
 */
package com.ralromex.selfie.beautycamera.fresco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;

import com.ralromex.selfie.beautycamera.fresco.anim.ScaleUpAnimations;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * Opens a photo browser (PictureBrowseActivity) over a grid's photo list. The list may hold date
 * header items; the position counts the photos alone.
 */
public class PictureBrowseBuilder {
    /**
     * Extra keys under which the setters store their values in the intent.
     */
    public static final String PHOTO_LIST = "photo_list";
    public static final String CURRENT_POSITION = "current_position";
    public static final String LONG_CLICK = "long_click";
    public static final String DELETE = "delete";

    private Context context;
    private Intent intent;
    private GridLayoutManager layoutManager;
    private ArrayList<PhotoInfo> photos;
    private boolean animation;

    /**
     * browser is the activity class the intent targets; the constructor is private, so instances
     * come from newBuilder.
     */
    private PictureBrowseBuilder(Context context, Class<?> browser) {
        this.context = context;
        intent = new Intent(context, browser);
    }

    public static PictureBrowseBuilder newBuilder(Context context, Class<?> browser) {
        return new PictureBrowseBuilder(context, browser);
    }

    public PictureBrowseBuilder setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * The list goes into the intent at once and is also kept, because start() reads each photo's
     * thumbnailUrl from it; a second call replaces both.
     */
    public PictureBrowseBuilder setPhotoList(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
        intent.putParcelableArrayListExtra(PHOTO_LIST, photos);
        return this;
    }

    public PictureBrowseBuilder setCurrentPosition(int position) {
        intent.putExtra(CURRENT_POSITION, position);
        return this;
    }

    /**
     * The bundle also needs setLayoutManager and setPhotoList; without them start() launches
     * without it but still drops the transition.
     */
    public PictureBrowseBuilder setAnimationEnabled(boolean animation) {
        this.animation = animation;
        return this;
    }

    public PictureBrowseBuilder setLongClickEnabled(boolean longClick) {
        intent.putExtra(LONG_CLICK, longClick);
        return this;
    }

    public PictureBrowseBuilder setDeleteEnabled(boolean delete) {
        intent.putExtra(DELETE, delete);
        return this;
    }

    public void start() {
        // The tiles' screen places (keyed by grid position) let the browser grow the photo out of
        // its tile.
        if (animation && layoutManager != null && photos != null) {
            // One path per list item in list order, so index i lines up with item i of the list.
            ArrayList<String> paths = new ArrayList<>();
            for (PhotoInfo photo : photos) {
                paths.add(photo.thumbnailUrl);
            }
            // putExtras merges these keys in beside the extras the setters stored.
            intent.putExtras(ScaleUpAnimations.makeGridScaleUpBundle(layoutManager, paths));
        }
        context.startActivity(intent);
        // Called right after startActivity, where it replaces that launch's window transition with
        // none.
        if (animation && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
