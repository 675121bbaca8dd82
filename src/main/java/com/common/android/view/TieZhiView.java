/*
 * Sticker panel laid over an image: a StickerView holds the placed stickers, a horizontal category
 * list picks a sticker group, and a six-column grid shows that group's stickers. After inflation
 * the view finds these children, sizes the grid and starts a background load that parses sticker
 * groups from "tiezhi.json" plus any extra JSON from TaskRunner, then fills the category list and
 * grid on the UI thread. The grid panel slides in and out over 300 ms; hiding it resets the
 * category choice, hides an empty StickerView and reports to OnTieZhiListener. onFinishInflate
 * must run before the other methods, since they use the children it looks up.
 */
package com.common.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.common.android.R;
import com.common.android.adapter.CategoryAdapter;
import com.common.android.adapter.TieZhiAdapter;
import com.common.android.f.IconJsonParser;
import com.common.android.util.JsonFileReader;
import com.common.android.f.Logger;
import com.common.android.f.PermissionUtils;
import com.common.android.f.TaskRunner;
import com.common.android.sticker.StickerData;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;

public class TieZhiView extends FrameLayout {

    private StickerView stickerView;
    private OnTieZhiListener listener;
    private GridView gridView;
    private TieZhiAdapter gridAdapter;
    HListView categoryListView;
    View categoryContainer;
    private View gridLayout;

    private CategoryAdapter categoryAdapter;
    private Context context;

    /**
     * Tapping the panel's own background slides the grid out and stops the panel from taking
     * further clicks until setVisibility makes it visible again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("rqy", "onClick--" + v);
            setVisibilityWithAnimator(false);
            setClickable(false);
        }
    };

    public int getLayoutGridViewVisibility() {
        return gridLayout.getVisibility();
    }

    public TieZhiView(Context context) {
        super(context);
        this.context = context;
    }

    public TieZhiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TieZhiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Reports on the category list, which setGridVisible shows and hides together with the grid.
     */
    public boolean getGridViewIsVisible() {
        return categoryContainer.getVisibility() == View.VISIBLE;
    }

    public void setGridVisible(boolean visible) {
        categoryContainer.setVisibility(visible ? VISIBLE : View.INVISIBLE);
        gridView.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    public void setOnTieZhiListener(OnTieZhiListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = findViewById(R.id.grid);
        categoryListView = findViewById(R.id.listview_tiezhi_category);
        categoryContainer = findViewById(R.id.listview_tiezhi_category);
        gridLayout = findViewById(R.id.layout_gridview);

        // The grid starts hidden and is shown once the background load delivers data.
        setGridVisible(false);
        loadTieZhiData();

        // Six columns, each one sixth of the screen width, fill the width without stretching; a
        // screen width of 1080 gives 180-pixel columns.
        int columnWidth = PermissionUtils.getScreenWidth(context) / 6;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PermissionUtils.dp2px(context, 180f));

        // The grid matches the parent's width, and its height is the dp2px result for 180.
        gridView.setLayoutParams(linearParams);
        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(0);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(6);

        setupStickerView();
        setOnClickListener(clickListener);
    }

    /**
     * Called after inflation and again each time the view is made visible, so the data is parsed
     * again every time the panel opens.
     */
    public void loadTieZhiData() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadTieZhis((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the UI thread, where the views may be changed.
                showCategories((ArrayList<StickerData>) o);
            }

            protected ArrayList<StickerData> loadTieZhis(Void... params) {
                // Runs off the UI thread; the extra JSON is appended after the file's groups, so
                // its groups come last in the category list.
                ArrayList<StickerData> tieZhiArray = IconJsonParser.parseIconList(JsonFileReader.read(context, "tiezhi.json"));
                if (!TextUtils.isEmpty(TaskRunner.getExtraJson())) {
                    tieZhiArray.addAll(IconJsonParser.parseIconList(TaskRunner.getExtraJson()));
                }
                return tieZhiArray;
            }

            protected void showCategories(ArrayList<StickerData> tieZhis) {
                if (tieZhis != null) {
                    ArrayList<String> categories = new ArrayList<>();
                    // Position 0 is an empty entry that clears all stickers; every later position
                    // p maps to group p - 1.
                    categories.add("");
                    for (StickerData tieZhi : tieZhis) {
                        categories.add(tieZhi.icon);
                    }

                    TieZhiView.this.setGridVisible(true);
                    // The adapter is created on the first load and refilled on later loads, so
                    // reloads reuse the same adapter.
                    if (categoryAdapter == null) {
                        categoryAdapter = new CategoryAdapter(context, categories);
                        categoryListView.setAdapter(categoryAdapter);
                    } else {
                        categoryAdapter.replaceCategories(categories);
                    }
                    categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the empty entry removes every placed sticker and leaves the
                            // highlight where it was.
                            if (position == 0) {
                                stickerView.removeAllStickers();
                            } else {
                                // Tapping position 3, for example, shows the group at index 2.
                                showItems(tieZhis.get(position - 1));
                                if (categoryAdapter.getSelectedPosition() != position) {
                                    // The tapped row is on screen, so it needs no null check; it
                                    // gets the opaque highlight, and the old row, if still
                                    // visible, gets the same colour with zero alpha, which is
                                    // transparent.
                                    parent.getChildAt(position - parent.getFirstVisiblePosition()).findViewById(R.id.img_bg)
                                            .setBackgroundColor(0xFFFFDE00);

                                    if (parent.getChildAt(categoryAdapter.getSelectedPosition() - parent.getFirstVisiblePosition()) != null){
                                        parent.getChildAt(categoryAdapter.getSelectedPosition() - parent.getFirstVisiblePosition()).findViewById(R.id.img_bg)
                                                .setBackgroundColor(0x00FFDE00);
                                    }

                                    // Updated after recolouring, since the old row is found
                                    // through the previous selection.
                                    categoryAdapter.setSelectedPosition(position);
                                }
                            }
                        }
                    });
                    if (!tieZhis.isEmpty()) {
                        showItems(tieZhis.get(0));
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Builds the grid adapter on the first call and afterwards only swaps its model, so the grid
     * keeps one adapter.
     */
    private void showItems(StickerData tieZhiModel) {
        if (gridAdapter == null) {
            gridAdapter = new TieZhiAdapter(this, tieZhiModel);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.setModel(tieZhiModel);
        }
    }

    /**
     * 添加贴纸
     */
    public void addSticker(Bitmap bitmap) {
        // Once eight stickers are placed, further bitmaps are ignored without notice.
        if (stickerView.getStickerCount() < 8) { // 限制贴纸的个数为8个
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(bitmap)));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The sticker layer follows the panel's visibility; the category list and grid show only
        // once categories have been loaded into the list.
        stickerView.setVisibility(visibility);
        setGridVisible(categoryListView.getAdapter() != null);
        // Clickable only while visible, so background taps reach clickListener only when the panel
        // is shown.
        setClickable(visibility == View.VISIBLE);

        if (visibility == View.VISIBLE){
            loadTieZhiData();
        }
    }

    /**
     * Recolours the current and row 1 only where they are on screen; an off-screen row gets its
     * colour from the adapter when it is shown again.
     */
    public void resetCategorySelection() {
        if (categoryListView.getChildAt(categoryAdapter.getSelectedPosition() - categoryListView.getFirstVisiblePosition()) != null) {
            categoryListView.getChildAt(categoryAdapter.getSelectedPosition() - categoryListView.getFirstVisiblePosition())
                    .findViewById(R.id.img_bg).setBackgroundColor(0x00FFDE00);
        }

        // Position 1 is the first real group, because position 0 is the clear entry.
        categoryAdapter.setSelectedPosition(1);
        if (categoryListView.getChildAt(categoryAdapter.getSelectedPosition() - categoryListView.getFirstVisiblePosition()) != null) {
            categoryListView.getChildAt(categoryAdapter.getSelectedPosition() - categoryListView.getFirstVisiblePosition())
                    .findViewById(R.id.img_bg).setBackgroundColor(0xFFFFDE00);
        }
    }

    public void setVisibilityWithAnimator(boolean visible) {
        // Acts only when the request differs from the grid layout's current visibility.
        if (visible != (gridLayout.getVisibility() == VISIBLE)) {
            // The whole panel is made visible in both directions so the grid can be seen sliding;
            // this also triggers a data reload through setVisibility.
            setVisibility(VISIBLE);

            if (visible) {
                Log.e("rqy", "height=" + gridLayout.getHeight());
                gridLayout.setVisibility(VISIBLE);
                // Slides up from one grid height below its place to its place; before the grid has
                // been laid out its height is 0, so the grid simply appears.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, gridLayout.getHeight(), 0);
                translateAnimation.setDuration(300);
                gridLayout.startAnimation(translateAnimation);
            } else {
                resetCategorySelection();
                // The grid stays VISIBLE during the slide and becomes INVISIBLE only when the
                // animation ends.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, gridLayout.getHeight());
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 如果没有贴纸，那么隐藏贴纸view
                        if (stickerView.getStickerCount() <= 0) {
                            stickerView.setVisibility(GONE);
                        }

                        gridLayout.setVisibility(INVISIBLE);
                        // The listener first hears whether stickers remain, then that the panel is
                        // hidden.
                        boolean noSticker = stickerView.isNoneSticker();
                        if (listener != null) {
                            listener.onVisibilityChanged(!noSticker);
                            listener.onPanelHidden();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // do nothing
                    }
                });

                gridLayout.startAnimation(animation);
            }
        }
    }

    /**
     * 初始化贴纸view
     */
    private void setupStickerView() {
        stickerView = findViewById(R.id.stick_float_view);

        // A delete icon and a zoom icon are attached through their icon events, which remove or
        // scale the sticker they belong to.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, null, null));

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.e("rqy", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                Logger.log("rqy", "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Logger.log("rqy", "onStickerDeleted");
                if (listener != null) {
                    // After a deletion the listener learns whether anything is still unsaved:
                    // remaining stickers or an open grid.
                    listener.onVisibilityChanged(hasUnsavedContent());
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Logger.log("rqy", "onStickerDragFinished");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Logger.log("rqy", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d("rqy", "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.e("rqy", "onDoubleTapped: double tap will be with two click");
            }
        });
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
    }

    public Bitmap getStickerBitmap() {
        return stickerView.createBitmap();
    }

    public boolean isStickerEmpty() {
        return stickerView.getStickerCount() == 0;
    }

    /**
     * Unlike isStickerEmpty, this also counts an open grid as unsaved content.
     */
    public boolean hasUnsavedContent() {
        return !stickerView.isNoneSticker() || gridLayout.getVisibility() == VISIBLE;
    }

    public interface OnTieZhiListener {
        /**
         * Called with whether stickers remain after the panel hides, and with hasUnsavedContent
         * after a sticker is deleted.
         */
        void onVisibilityChanged(boolean visible);
        /**
         * Called once the slide-out animation ends, after onVisibilityChanged.
         */
        void onPanelHidden();
    }
}
