/*
 * Full-screen pager over the album's selected photos, opening at the index passed in the intent.
 * Each page inflates a photo layout and loads the photo's originalUrl with Glide. Pages use a
 * stacked transition with fading. Every page view is registered with the pager by position, and
 * destroyItem and the delayed start both get page views back through findViewFromObject.
 * After 200 ms the pager becomes visible and the zoom snapshot from AlbumCache is applied to the
 * starting page's PhotoView.
 */
package com.ralromex.selfie.beautycamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.zoom.PhotoView;
import com.ralromex.selfie.beautycamera.tool.zoom.ZoomSnapshot;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;

import java.util.ArrayList;

/**
 * 查看大图
 */

public class MyGalleryActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Taken from AlbumCache. getCount reads its size, so the page count follows this list.
     */
    private ArrayList<PhotoInfo> photoList;

    private FrameLayout rootView;
    private JazzyViewPager viewPager;
    private LinearLayout editHeader;
    private LinearLayout menuLayout;
    private TextView albumLockImage;
    private LinearLayout editFooter;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Zoom state read from AlbumCache and applied once, to the starting page only.
     */
    private ZoomSnapshot zoomConfig;


    //起始图片索引
    private int startPosition = 0;

    private boolean startPageReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);

        initViews();
        initData();

        // The delay gives the pager time to build the start page before it is looked up. Building
        // a new PhotoHolder runs initZoom on that page again before applyZoom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
                View itemView = viewPager.findViewFromObject(startPosition);
                PhotoHolder holder = new PhotoHolder(itemView);
                holder.photoView.applyZoom(zoomConfig);
            }
        }, 200);
    }

    private void initViews() {
        rootView = (FrameLayout) findViewById(R.id.rootView);
        viewPager = (JazzyViewPager) findViewById(R.id.vp);
        editHeader = (LinearLayout) findViewById(R.id.layoutEditHeader);
        menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        albumLockImage = (TextView) findViewById(R.id.albumLockImage);
        editFooter = (LinearLayout) findViewById(R.id.layoutEditFooter);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the first photo when the extra is missing.
            startPosition = intent.getIntExtra("PHOTO_SELECT_POSITION", 0);
        }
        photoList = AlbumCache.getInstance().getSelectedPhotos();
        //获取缩放参数
        zoomConfig = AlbumCache.getInstance().getZoomSnapshot();

        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFadeEnabled(true);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        // Only pages within one position of the current one are kept built.
        viewPager.setOffscreenPageLimit(1);
        // Called after setAdapter so the pager has items to move to.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set to true once, the first time the starting page is reported as selected.
        if (startPosition == position && !startPageReached) {
            startPageReached = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class PhotoPagerAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes every page rebuild whenever the adapter reports a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent because the container adds it explicitly.
            View content = LayoutInflater.from(MyGalleryActivity.this).inflate(R.layout.layout_photo_view, null);
            PhotoHolder holder = new PhotoHolder(content);
            final PhotoInfo photoInfo = photoList.get(position);
            // A long press opens the details of the photo shown.
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startActivity(new Intent(MyGalleryActivity.this, PictureDetailActivity.class).putExtra("photo_info", photoInfo));
                    return true;
                }
            });
            // photoInfo.originalUrl 路径
            Glide.with(MyGalleryActivity.this).load(photoInfo.originalUrl).fitCenter().into(holder.photoView);
            container.addView(content);
            viewPager.setObjectForPosition(content, position);
            return content;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page to remove is found by position through the pager rather than from the
            // object argument.
            View view = viewPager.findViewFromObject(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object.
            return view == object;
        }
    }

    /**
     * Looks up a page's views. The constructor also sets CENTER_INSIDE and calls initZoom, so
     * creating a holder changes the view's state.
     */
    private class PhotoHolder {
        public PhotoView photoView;
        public ImageView videoTagView;
        public ImageView backView;

        public PhotoHolder(View itemView) {
            photoView = (PhotoView) itemView.findViewById(R.id.mSmoothImageView);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.initZoom();
            videoTagView = (ImageView) itemView.findViewById(R.id.videoTag);
            backView = (ImageView) itemView.findViewById(R.id.backImageView);

        }
    }
}
