/*
 * Footer bar that, once inflated from XML, fills a row with one fixed-width item per icon and
 * title pair and passes taps to a registered listener. onFinishInflate finds the row, then sizes
 * each item at a fifth of the window width and adds it. Each tap calls the listener method for
 * that item's position if a listener is set, then reports a tracking event, so tracking still
 * happens with no listener.
 */
package com.ralromex.selfie.beautycamera.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.ScreenUtils;

public class MenuFooter extends FrameLayout {
    /**
     * Row that receives the item views; it is null until bindViews has searched the inflated
     * layout.
     */
    private LinearLayout menuContainer;
    /**
     * Callback for taps; it stays null until set, and while null a tap only sends tracking.
     */
    private OnFooterMenuActionListener listener = null;

    public MenuFooter(@NonNull Context context) {
        super(context);
    }

    public MenuFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        menuContainer = (LinearLayout) findViewById(R.id.layoutCommonEditFooter);
    }

    private void setupMenuItems() {
        int windowWidth = ScreenUtils.getWindowWidth(getContext());
        // With a 1080 px window each item is 216 px wide, so the seven shown items span 1512 px,
        // wider than the window.
        int itemWidth = windowWidth / 5;
        addMenuItems(itemWidth);
    }

    /**
     * Icons by position; the order must match titleResIds and the switch in the click handler, and
     * the loop runs over this array's length, so a shorter titleResIds would throw.
     */
    private final int[] iconResIds = new int[]{
            R.drawable.beauty,
            R.drawable.album_stickers,
            R.drawable.album_filter,
            R.drawable.album_poster,
            R.drawable.album_puzzle,
            R.drawable.album_cut,
            R.drawable.album_mosaic,
            R.drawable.album_rotate
    };

    private final int[] titleResIds = new int[]{
            R.string.portrait,
            R.string.album_stickers,
            R.string.album_filter,
            R.string.album_poster,
            R.string.album_puzzle,
            R.string.album_cut,
            R.string.album_mosaic,
            R.string.album_rotate
    };

    private void addMenuItems(int itemWidth) {
        for (int i = 0; i < iconResIds.length; i++) {
            // Inflated with no parent, so the XML root's layout attributes are dropped and the
            // explicit params below set the width and height instead.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_menu_footer_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            icon.setImageResource(iconResIds[i]);
            title.setText(titleResIds[i]);
            // The item at position 4 is laid out as GONE, so it takes no space and gets no taps.
            if (i == 4) {
                itemView.setVisibility(GONE);
            }
            // A copy of the loop counter that the click handler can capture, since i itself
            // changes on each pass.
            int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String function = "贴纸按钮";
                    switch (index) {
                        case 0:
                            function = "美白按钮";
                            if (listener != null) listener.onBeautyClick();
                            break;
                        case 1:
                            function = "贴纸按钮";
                            if (listener != null) listener.onStickersClick();
                            break;
                        case 2:
                            function = "滤镜按钮";
                            if (listener != null) listener.onFilterClick();
                            break;
                        case 3:
                            function = "海报按钮";
                            if (listener != null) listener.onPosterClick();
                            break;
                        case 4:
                            function = "拼图按钮";
                            if (listener != null) {

                            }
                            break;
                        case 5:
                            function = "裁剪按钮";
                            if (listener != null) listener.onCutClick();
                            break;
                        case 6:
                            function = "马赛克按钮";
                            if (listener != null) listener.onMosaicClick();
                            break;
                        case 7:
                            function = "旋转按钮";
                            if (listener != null) listener.onRotateClick();
                            break;
                        default:
                            break;
                    }
                    // Runs after the switch for every tap, passing the screen label, the label
                    // chosen for this position, an empty string and 1.
                    AndroidSdk.track(
                            "编辑界面",
                            function,
                            "",
                            1);
                }
            });
            menuContainer.addView(itemView, params);
        }
    }

    public void setOnFooterMenuActionListener(OnFooterMenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // Children declared in XML exist only from this point, so the row lookup must happen here,
        // and bindViews has to run before setupMenuItems, which adds into menuContainer; a
        // MenuFooter built only in code never reaches this and gets no items.
        super.onFinishInflate();
        bindViews();
        setupMenuItems();
    }

    public interface OnFooterMenuActionListener {
        void onBeautyClick();

        void onStickersClick();

        void onFilterClick();

        void onPosterClick();

        void onCutClick();

        void onMosaicClick();

        void onRotateClick();
    }
}
