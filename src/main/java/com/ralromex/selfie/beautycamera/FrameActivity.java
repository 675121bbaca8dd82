/*
 * Frame editor: a horizontal list built from the cached "frame" JSON array lets the user pick a
 * frame. The step's bitmap is moved into a PuzzleView while the frame image downloads into
 * frameView, and the PuzzleView is then sized to the frame's fitted dimensions. Position 0
 * restores the plain image. appliedIndex, posterBitmap and the views are shared by the click
 * listener, the download callback and onSave, which renders photo and frame together and saves the
 * result under the incoming step.
 */
package com.ralromex.selfie.beautycamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralromex.selfie.beautycamera.adapter.PosterAdapter;
import com.ralromex.selfie.beautycamera.entity.FrameEntity;
import com.ralromex.selfie.beautycamera.tool.DataCache;
import com.ralromex.selfie.beautycamera.tool.FrameManager;
import com.ralromex.selfie.beautycamera.tool.render.PuzzleBitmapRenderer;
import com.common.android.event.ImageEvent;
import com.common.android.f.MediaHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.util.ArrayList;

public class FrameActivity extends EditStepBaseActivity {

    //相框列表
    private RecyclerView posterRecyclerView;
    private PosterAdapter posterAdapter;
    private LinearLayout posterContainer;
    private ProgressBar loadingBar;
    //展示被选中的相框
    private ImageView frameView;

    private PuzzleView puzzleView;
    /**
     * Position of the frame currently applied; the initial 0 matches the no-frame state, and it
     * changes as soon as a download starts, not when it finishes (back to 0 if it fails).
     */
    private int appliedIndex = 0;
    private int clickedIndex = 0;//point to which adapter item is clicked
    /**
     * Downloaded frame image; null means no frame, and onSave then skips rendering and just
     * finishes.
     */
    private Bitmap posterBitmap = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame_activity);
        // posterAdapter must already exist here, after setContentView; it is created in
        // setupPosterList, which initViews calls.
        ArrayList<FrameEntity> frameEntities = FrameManager.getInstance().parseFrames(DataCache.getCache(this).getAsJSONArray("frame"));
        if (frameEntities != null) {
            posterAdapter.setPosters(frameEntities);
        }
        if (posterContainer != null) {
            posterContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        posterContainer = (LinearLayout) findViewById(R.id.layoutPosterContainer);
        loadingBar = (ProgressBar) findViewById(R.id.big_poster_loading);
        posterRecyclerView = (RecyclerView) findViewById(R.id.posterRecyclerView);
        frameView = (ImageView) findViewById(R.id.frameView);
        puzzleView = (PuzzleView) findViewById(R.id.puzzleView);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(4);
        puzzleView.setLineColor(Color.BLACK);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setPuzzleLayout(new com.xiaopo.flying.puzzle.layout.slant.OneSlantLayout(0));
        setupPosterList();
    }

    private void setupPosterList() {
        LinearLayoutManager posterLayoutManager = new LinearLayoutManager(this);
        posterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        posterRecyclerView.setLayoutManager(posterLayoutManager);

        posterAdapter = new PosterAdapter(this);
        posterAdapter.setAlbumInfo(photoInfo);
        posterAdapter.setOnPosterClickListener(new PosterAdapter.OnPosterClickListener() {
            @Override
            public void onPosterClick(int pos, FrameEntity posterInfo, ProgressBar itemLoadingBar) {
                clickedIndex = pos;
                // Position 0 is the no-frame entry: it clears the frame, resets imageView to wrap
                // content centred inside, shows the plain bitmap and hides the PuzzleView, even
                // when 0 is already applied.
                if (pos == 0) {
                    appliedIndex = pos;
                    posterBitmap = null;
                    // This is the same params object the download callback later resizes and hands
                    // to puzzleView, so setting WRAP_CONTENT here also undoes that sizing.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    frameView.setImageBitmap(null);
                    loadingBar.setVisibility(View.GONE);
                    puzzleView.setVisibility(View.GONE);
                    puzzleView.clearPieces();
                    return;
                }

                //如果正在加载,返回不下载
                if (itemLoadingBar != null && itemLoadingBar.getVisibility() == View.VISIBLE) {
                    Log.e("poster", "poster return");
                    return;
                }

                //如果已经应用过了,再次点击时不做修改，返回
                if (appliedIndex == pos) {
                    Log.e("poster", "double click");
                    return;
                } else {
                    appliedIndex = pos;
                }

                // The photo moves from imageView into the PuzzleView, which is cleared and then
                // given bitmap; the big loading bar stays until the frame image arrives.
                loadingBar.setVisibility(View.VISIBLE);
                posterBitmap = null;
                frameView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
                puzzleView.setVisibility(View.VISIBLE);
                puzzleView.clearPieces();
                puzzleView.addPiece(bitmap);
                Log.e("poster", "poster--" + posterInfo.url);
                MediaHelper.loadImage(posterInfo.url, R.drawable.album_placeholder, new SimpleImageLoadingListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Log.e("poster", "big poster complete");
                        // A frame the user has since left is not put back.
                        if (appliedIndex != pos) {
                            return;
                        }
                        loadingBar.setVisibility(View.GONE);
                        // This assignment is what enables rendering in onSave, so a save before
                        // the callback fires stores nothing.
                        posterBitmap = loadedImage;
                        frameView.setImageBitmap(posterBitmap);
                        Log.e("rqy", "frameView--" + posterBitmap.getWidth() + "--" + posterBitmap.getHeight());
                        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

                        // The size is written into imageView's params object and then set on
                        // puzzleView, so both views share it. Multiplying before the integer
                        // division keeps precision: on a 1080x1920 screen a 1200x2400 frame takes
                        // the first branch, giving 1080 by 1080*2400/1200 = 2160, too tall, so
                        // 1200*1920/2400 = 960 by 1920.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

                        if (posterBitmap.getWidth() >= screenWidth && posterBitmap.getHeight() >= screenHeight) {
                            layoutParams.width = screenWidth;
                            layoutParams.height = screenWidth * posterBitmap.getHeight() / posterBitmap.getWidth();
                            if (layoutParams.height > screenHeight) {
                                layoutParams.width = posterBitmap.getWidth() * screenHeight / posterBitmap.getHeight();
                                layoutParams.height = screenHeight;
                            }
                        } else if (posterBitmap.getWidth() <= screenWidth && posterBitmap.getHeight() <= screenHeight) {
                            layoutParams.width = posterBitmap.getWidth();
                            layoutParams.height = posterBitmap.getHeight();
                        } else if (posterBitmap.getWidth() >= screenWidth && posterBitmap.getHeight() <= screenHeight) {
                            layoutParams.width = screenWidth;
                            layoutParams.height = screenWidth * posterBitmap.getHeight() / posterBitmap.getWidth();
                        } else if (posterBitmap.getWidth() <= screenWidth && posterBitmap.getHeight() >= screenHeight) {
                            layoutParams.width = posterBitmap.getWidth() * screenHeight / posterBitmap.getHeight();
                            layoutParams.height = screenHeight;
                        }
                        puzzleView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // No frame is applied, so a tap on the same frame tries again.
                        if (appliedIndex == pos) {
                            loadingBar.setVisibility(View.GONE);
                            appliedIndex = 0;
                        }
                    }
                });
            }
        });

        posterRecyclerView.setAdapter(posterAdapter);
    }

    @Override
    protected void onSave() {
        super.onSave();
        // Rendering runs only once a frame has loaded; the renderer gets the step bitmap,
        // posterBitmap and mode 1 and reads the current puzzleView. The result is saved under step
        // and wrapped in an ImageEvent only if saveStep succeeds, and finish always runs.
        if (posterBitmap != null) {
            PuzzleBitmapRenderer renderer = new PuzzleBitmapRenderer(this, bitmap);
            renderer.setMode(1);
            renderer.setFrameBitmap(posterBitmap);
            Bitmap resultBitmap = renderer.render(puzzleView);
            if (EditStepManager.getInstance(this).saveStep(step, resultBitmap)) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ImageEvent(resultBitmap));
            }
        }
        finish();
    }
}
