/*
 * Packages snapshot data about on-screen views so a follow-up screen can animate up from where
 * each view sat. makeGridScaleUpBundle or makeScaleUpBundle turns views into ViewOptions through
 * createViewOptions, which records the view's local path, its position and size on screen and
 * three flags. Those flags come from the public helpers isFullscreen, hasDefinedOrientation and
 * isSufficientlyVisible. Both builders return a Bundle holding a SparseArray of ViewOptions under
 * the key "view_option_list", so any reader must use the same key.
 */
package com.ralromex.selfie.beautycamera.fresco.anim;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.common.android.f.Logger;

import java.util.ArrayList;

public class ScaleUpAnimations {

    /**
     * Loops over the whole path list but keeps only positions in the first-to-last visible range
     * whose view is still attached, keyed by adapter position. For example, 20 paths with first=4
     * and last=9 give at most 6 entries, keyed 4 to 9. When nothing is visible both bounds are
     * RecyclerView.NO_POSITION (-1), so no index matches and the array is empty.
     */
    public static Bundle makeGridScaleUpBundle(GridLayoutManager manager, ArrayList<String> pathList) {
        Logger.log("==========", "makeScaleUpAnimation=" + pathList);
        SparseArray<ViewOptions> viewOptionList = new SparseArray<>();

        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        for (int i = 0; i < pathList.size(); i++) {
            if (i >= first && i <= last) {
                View view = manager.findViewByPosition(i);
                if (view != null) {
                    viewOptionList.put(i, createViewOptions(view, pathList.get(i), null));
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("view_option_list", viewOptionList);
        return bundle;
    }

    /**
     * The single view always goes under key 0, so a reader that looks up positions should expect 0
     * here rather than an adapter position.
     */
    public static Bundle makeScaleUpBundle(View view, String localPath) {
        Logger.log("==========", "makeScaleUpAnimation=" + localPath);
        SparseArray<ViewOptions> viewOptionList = new SparseArray<>();
        viewOptionList.put(0, createViewOptions(view, localPath, null));

        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("view_option_list", viewOptionList);
        return bundle;
    }


    /**
     * The view's context is cast to Activity, so the view must belong to an Activity window, or
     * the cast throws ClassCastException.
     */
    private static ViewOptions createViewOptions(View view, String localPath, Rect rect) {
        ViewOptions viewOptions = new ViewOptions();
        viewOptions.localPath = localPath;
        viewOptions.isActivityFullscreen = isFullscreen((Activity) view.getContext());
        viewOptions.hasDefinedOrientation = hasDefinedOrientation((Activity) view.getContext());
        viewOptions.isSharedElementSufficientlyVisible = isSufficientlyVisible(view);

        if (rect == null) { // 通过View获取
            viewOptions.hasCustomRect = false;
            //获取控件在屏幕中的位置，返回的是控件左上角的点在屏幕中的x,y值
            int[] location = new int[2];
            // Screen coordinates and measured size describe the view as last laid out, so a view
            // that has not been measured yet reports 0 width and height.
            view.getLocationOnScreen(location);
            viewOptions.rectX = location[0];
            viewOptions.rectY = location[1];
            viewOptions.rectWidth = view.getMeasuredWidth();
            viewOptions.rectHeight = view.getMeasuredHeight();
        } else {   // 手动定义大小
            // A given rect is stored both through setHasCustomRect and in the plain rect fields,
            // so readers of either see the same bounds.
            viewOptions.setHasCustomRect(true, rect.left, rect.top, rect.right, rect.bottom);
            viewOptions.rectX = rect.left;
            viewOptions.rectY = rect.top;
            viewOptions.rectWidth = rect.width();
            viewOptions.rectHeight = rect.height();
        }
        return viewOptions;
    }

    /**
     * Whether or not a Shared Element view is sufficiently visible.
     * At least 30% visible
     */
    public static boolean isSufficientlyVisible(View initiatingView) {
        boolean visible = false;
        Rect visibleRect = new Rect();
        boolean anyPartVisible = initiatingView.getGlobalVisibleRect(visibleRect);
        if (anyPartVisible) {
            // Both visible dimensions must reach 30% of the full size. For a 200x100 view, a
            // visible 70x100 passes (70 ≥ 60, 100 ≥ 30), but 50x100 fails on width.
            visible = !(visibleRect.width() < initiatingView.getWidth() * 0.3f ||
                    visibleRect.height() < initiatingView.getHeight() * 0.3f);
        }
        return visible;
    }

    /**
     * Returns whether or not the activity's current configuration has a defined orientation.
     */
    public static boolean hasDefinedOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation !=
                Configuration.ORIENTATION_UNDEFINED;
    }

    public static boolean isFullscreen(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Tests only the FLAG_FULLSCREEN bit of the window flags; other flags set alongside it do
        // not change the result.
        return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager
                .LayoutParams.FLAG_FULLSCREEN;
    }
}
