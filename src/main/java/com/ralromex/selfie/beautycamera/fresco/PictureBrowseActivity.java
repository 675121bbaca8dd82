/*
 * Reads the grid's photo list from the intent, drops entries whose style is 1002, and pages
 * through the rest, loading each originalUrl with Glide. The start position indexes the filtered
 * list, while the entrance animation finds its tile by the photo's index in the full list. A tap
 * finishes; a long press opens GalleryActivity on the photo's folder, and an OK result from it
 * closes this screen too.
 */
package com.ralromex.selfie.beautycamera.fresco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralromex.selfie.beautycamera.GalleryActivity;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.anim.ViewOptions;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.MyViewPager;
import com.ralromex.selfie.beautycamera.tool.SelectionNotifier;

import java.util.ArrayList;

/**
 * Full-screen photo browser opened by PictureBrowseBuilder: one page per photo of the handed list
 * (date headers left out), starting at the given photo. Each page change tells the grid, through
 * SelectionNotifier, which photo is shown; a tap or back closes it.
 */
public class PictureBrowseActivity extends com.common.android.activity.BaseActivity {
    private ArrayList<PhotoInfo> gridList;
    private ArrayList<PhotoInfo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridList = getIntent().getParcelableArrayListExtra(PictureBrowseBuilder.PHOTO_LIST);
        // Without the extra, photos stays empty: the pager has no pages and initViews stops at the
        // range check.
        if (gridList != null) {
            for (PhotoInfo photo : gridList) {
                if (photo.style != 1002) photos.add(photo);
            }
        }
        setContentView(R.layout.activity_picture_browse);
    }

    @Override
    public void initViews() {
        MyViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, hence the identity
                // comparison.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PictureBrowseActivity.this);
                Glide.with(PictureBrowseActivity.this).load(photos.get(position).originalUrl).fitCenter().into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                final String folder = photos.get(position).folder;
                // page is the index in the filtered list, not in the full grid list.
                final int page = position;
                // A long press opens the album pager on the photo, in its album, where its actions are.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActivityForResult(new Intent(PictureBrowseActivity.this, GalleryActivity.class).putExtra("folder", folder).putExtra("position", page), 100);
                        return true;
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position sent out is in the filtered list, so it differs from the grid's own
                // index whenever entries were dropped.
                SelectionNotifier.getInstance().notifySelectionChanged(position, photos.get(position), true);
            }
        });
        int position = getIntent().getIntExtra(PictureBrowseBuilder.CURRENT_POSITION, 0);
        // An out-of-range start leaves the pager on its first page and skips the animation.
        if (position < 0 || position >= photos.size()) return;
        pager.setCurrentItem(position, false);
        scaleUpFromTile(pager, photos.get(position));
    }

    /** The album pager changed the album: this list is stale, the grid below reloads. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the long-press launch; other results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) finish();
    }

    /** Grows the pager out of the tapped tile when the builder handed the tiles' places. */
    private void scaleUpFromTile(View pager, PhotoInfo photo) {
        Bundle extras = getIntent().getExtras();
        SparseArray<ViewOptions> tiles = extras.getSparseParcelableArray("view_option_list");
        // The tiles are keyed by index in the unfiltered list, hence gridList.indexOf instead of
        // the pager position. gridList is non-null here because photos is not empty.
        ViewOptions tile = tiles == null ? null : tiles.get(gridList.indexOf(photo));
        if (tile == null) return;
        DisplayMetrics screen = getResources().getDisplayMetrics();
        pager.setPivotX(0);
        pager.setPivotY(0);
        // Starts at the tile's size with the top-left corner on the tile, then grows to full
        // screen in 300 ms. A 270x270 tile on a 1080x1920 screen starts at scale 0.25 by 0.140625.
        pager.setScaleX((float) tile.rectWidth / screen.widthPixels);
        pager.setScaleY((float) tile.rectHeight / screen.heightPixels);
        pager.setTranslationX(tile.rectX);
        pager.setTranslationY(tile.rectY);
        pager.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
    }
}
