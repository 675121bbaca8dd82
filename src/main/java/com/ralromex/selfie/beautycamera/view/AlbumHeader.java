/*
 * A header view for an album screen that stacks several header layouts (common, status select,
 * privacy, puzzle, gallery), a drop-down album list and a horizontal strip of photos picked for a
 * puzzle. After inflation it finds its child views, sends every registered click to onClick, and
 * builds the two RecyclerView adapters. Clicks become calls on an OnHeaderClickListener supplied
 * by the host. The album list slides down and up through two ObjectAnimators that cancel each
 * other, and the shared expanded flag records which way the next toggle goes. The host calls the
 * show and hide methods, and most of them delegate to ViewAnimationUtils.
 */
package com.ralromex.selfie.beautycamera.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.adapter.AlbumAdapter;
import com.ralromex.selfie.beautycamera.adapter.PuzzleListAdapter;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one dispatch method handles the clicks of every registered
 * child view, sorted by id.
 */
public class AlbumHeader extends FrameLayout implements View.OnClickListener {

    private RecyclerView albumListView;
    private TextView albumPuzzleNameText;
    private TextView selectStatusText;
    private TextView privacyAlbumNameText;
    private TextView puzzleNumText;
    private TextView puzzleStateText;

    private RelativeLayout headerLayout;
    private LinearLayout statusSelectLayout;
    private LinearLayout privacySelectLayout;
    private LinearLayout puzzleHeaderLayout;
    private LinearLayout puzzleListLayout;
    private LinearLayout galleryHeaderLayout;
    private LinearLayout galleryFooterLayout;
    private LinearLayout privacyHeaderLayout;
    private LinearLayout menuLayout;

    /**
     * Shows the up image while the list slides down and the down image once a hide has ended.
     */
    private ImageView directionArrow;

    private RecyclerView puzzleListView;
    private TextView puzzleOptionText;
    private TextView lockImageView;
    private TextView albumPuzzleView;
    private TextView albumNameView;

    /**
     * Last data passed to setAlbums; the album adapter gets the same map and key list.
     */
    private Map<String, ArrayList<PhotoInfo>> albumMap;
    private ArrayList<String> albumNames;


    /**
     * Both adapters are created in onFinishInflate; setPhotos and setAlbums create one on demand
     * if it is still null when they run.
     */
    private PuzzleListAdapter photoAdapter = null;
    private AlbumAdapter albumAdapter = null;

    /**
     * Must be set before the add button can be tapped, because that click calls it with no null
     * check.
     */
    private OnMoreClickListener moreClickListener;

    /**
     * Records whether the album list was last toggled open. The three title areas flip it. Picking
     * an album, or touching the header while the list is visible, sets it back to false.
     */
    private boolean expanded = false;
    /**
     * When false, taps on the title areas leave the album list alone; defaults to true.
     */
    private boolean shouldShowAlbums = true;

    /**
     * The argument is whether the menu was visible before the tap, so true means it is about to be
     * hidden.
     */
    public interface OnMoreClickListener {
        void onMoreClick(boolean showMenu);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    public AlbumHeader(@NonNull Context context) {
        super(context);
    }

    public AlbumHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callbacks for the host: onPhotoClick comes from the puzzle strip adapter, onAlbumSelected
     * from the album list once the list starts sliding up, and every other callback from onClick
     * by view id.
     */
    public interface OnHeaderClickListener {
        void onPhotoClick(PhotoInfo photoInfo, int index);

        void onAlbumSelected(String albumName, String albumPath);

        void onAlbumPrivacyClick();

        void onBackClick();

        void onShareClick();

        void onDeleteClick();

        void onAlbumSettingClick();

        void onLockClick();

        void onMoveClick();

        void onPuzzleClick();

        void onPrivacyBackClick();

        void onPrivacySettingClick();

        void onPrivacySelectBackClick();

        void onPrivacyOkClick();

        void onPuzzleBackClick();

        void onPuzzleStateClick();

        void onGalleryBackClick();

        void onGalleryDetailClick();

        void onGalleryCollapseClick();

        void onGalleryDeleteClick();

        void onGalleryBeautifyClick();

        void onGalleryShare();
    }

    /**
     * While the album list is visible, a touch that reaches the header itself, not taken by a
     * child, closes the list and is consumed; otherwise normal handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (albumListView.getVisibility() == VISIBLE) {
            collapseAlbumList();
            // collapseAlbumList does not touch expanded, so it is cleared here to keep the next
            // title tap opening the list.
            expanded = false;
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Looks up the child views of the inflated layout; it must run before setClickListeners and
     * the two init methods, which dereference these fields.
     */
    private void bindViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.layoutCommonHeader);
        albumNameView = (TextView) findViewById(R.id.albumName);

        albumListView = (RecyclerView) findViewById(R.id.albumListRecyclerView);

        statusSelectLayout = (LinearLayout) findViewById(R.id.layoutStatusSelectHeader);
        selectStatusText = (TextView) findViewById(R.id.selectStatus);

        menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        lockImageView = (TextView) findViewById(R.id.albumLockImage);

        privacyHeaderLayout = (LinearLayout) findViewById(R.id.layoutPrivacyHeader);
        privacySelectLayout = (LinearLayout) findViewById(R.id.layoutPrivacySelect);
        privacyAlbumNameText = (TextView) findViewById(R.id.privacyAlbumName);

        puzzleHeaderLayout = (LinearLayout) findViewById(R.id.layoutPuzzleHeader);
        albumPuzzleNameText = (TextView) findViewById(R.id.albumPuzzleName);
        puzzleNumText = (TextView) findViewById(R.id.puzzleNum);
        puzzleStateText = (TextView) findViewById(R.id.puzzleState);

        puzzleListView = (RecyclerView) findViewById(R.id.puzzleRecyclerView);
        puzzleListLayout = (LinearLayout) findViewById(R.id.layoutPuzzleList);

        directionArrow = (ImageView) findViewById(R.id.albumDirect);

        galleryHeaderLayout = (LinearLayout) findViewById(R.id.layoutGalleryHeader);
        galleryFooterLayout = (LinearLayout) findViewById(R.id.layoutGalleryFooter);

        puzzleOptionText = (TextView) findViewById(R.id.album_puzzle_option);
    }

    /**
     * albumPuzzleView is first looked up here rather than in bindViews, so it stays null until
     * this runs.
     */
    private void setClickListeners() {
        findViewById(R.id.AlbumPrivacy).setOnClickListener(this);
        findViewById(R.id.layoutAlbumName).setOnClickListener(this);
        findViewById(R.id.albumSetting).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);


        lockImageView.setOnClickListener(this);
        findViewById(R.id.albumMove).setOnClickListener(this);
        albumPuzzleView = (TextView) findViewById(R.id.albumPuzzle);
        albumPuzzleView.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);

        findViewById(R.id.privacyBack).setOnClickListener(this);
        findViewById(R.id.privacySetting).setOnClickListener(this);
        findViewById(R.id.privacySelectBack).setOnClickListener(this);
        findViewById(R.id.layoutPrivacyTitle).setOnClickListener(this);
        findViewById(R.id.privacyOk).setOnClickListener(this);

        privacyHeaderLayout.setOnClickListener(this);

        //jigsaw
        findViewById(R.id.layoutPuzzleAlbumName).setOnClickListener(this);
        findViewById(R.id.puzzleBack).setOnClickListener(this);
        puzzleStateText.setOnClickListener(this);

        findViewById(R.id.GalleryBack).setOnClickListener(this);
        findViewById(R.id.galleryDetailMessage).setOnClickListener(this);
        findViewById(R.id.galleryCollspan).setOnClickListener(this);
        findViewById(R.id.galleryDelete).setOnClickListener(this);
        findViewById(R.id.GalleryBeautify).setOnClickListener(this);
        findViewById(R.id.galleryShare).setOnClickListener(this);

        // A do-nothing listener still makes the gallery header clickable, so taps on it are
        // consumed there and reach neither the views beneath nor this header's onTouchEvent.
        galleryHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sets up the horizontal puzzle strip; a tap on a photo is forwarded with the photo and its
     * index when a header listener is set.
     */
    private void initPhotoList() {
        LinearLayoutManager photoListLayoutManager = new LinearLayoutManager(getContext());
        photoListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleListView.setLayoutManager(photoListLayoutManager);

        photoAdapter = new PuzzleListAdapter(getContext());
        photoAdapter.setOnPhotoClickListener(new PuzzleListAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(PhotoInfo photoInfo, int index) {
                if (headerClickListener != null) {
                    headerClickListener.onPhotoClick(photoInfo, index);
                }
            }
        });
        puzzleListView.setAdapter(photoAdapter);
    }

    /**
     * The album list is vertical. Picking an album clears expanded and starts the slide up before
     * the host hears the album's name and path.
     */
    private void initAlbumList() {
        albumAdapter = new AlbumAdapter(getContext(), false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        albumListView.setLayoutManager(llm);
        albumListView.setAdapter(albumAdapter);

        albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumSelectListener() {
            @Override
            public void onAlbumClick(String albumName, String albumPath) {
                expanded = false;
                slideAlbumListUp();
                if (headerClickListener != null) {
                    headerClickListener.onAlbumSelected(albumName, albumPath);
                }
            }
        });
    }

    /**
     * Keeps the data and hands it to the album adapter, creating the adapter first if it does not
     * exist yet.
     */
    public void setAlbums(Map<String, ArrayList<PhotoInfo>> albumMap, ArrayList<String> keyList) {
        this.albumMap = albumMap;
        this.albumNames = keyList;

        if (albumAdapter == null) {
            initAlbumList();
        }

        albumAdapter.setAlbums(albumMap, keyList);
    }

    /**
     * A null name is ignored, so all three titles keep their old text; otherwise the same name
     * goes to the common, privacy and puzzle headers.
     */
    public void setAlbumName(String albumName) {
        if (albumNameView != null && albumName != null) {
            albumNameView.setText(albumName);
        }
        if (privacyAlbumNameText != null && albumName != null) {
            privacyAlbumNameText.setText(albumName);
        }

        if (albumPuzzleNameText != null && albumName != null) {
            albumPuzzleNameText.setText(albumName);
        }
    }

    /**
     * onClick compares menuLayout's visibility with VISIBLE to choose between this and hideMenu.
     */
    public void showMenu() {
        ViewAnimationUtils.zoomIn(getContext(), menuLayout);
    }

    public void hideMenu() {
        ViewAnimationUtils.zoomOut(getContext(), menuLayout);
    }

    /**
     * Only starts the slide; callers must reset expanded themselves, as onTouchEvent does.
     */
    public void collapseAlbumList() {
        slideAlbumListUp();
    }

    public void showStatusSelect() {
        ViewAnimationUtils.fadeIn(statusSelectLayout);
    }

    /**
     * Puts num into the album_select format string through String.format; for example 3 fills the
     * string's placeholder with 3.
     */
    public void setSelectedCount(int num) {
        if (selectStatusText != null) {
            selectStatusText.setText(String.format(getContext().getString(R.string.album_select), num));
        }
    }

    public void hideStatusSelect() {
        ViewAnimationUtils.fadeOut(statusSelectLayout);
    }

    /**
     * resId is a string resource id, passed to TextView.setText(int).
     */
    public void setLockImageText(int resId) {
        if (lockImageView != null) {
            lockImageView.setText(resId);
        }
    }

    public void showPrivacyHeader() {
        ViewAnimationUtils.fadeIn(privacyHeaderLayout);
    }

    /**
     * Unlike the other show methods, this one sets the layout visible at once, with no animation.
     */
    public void showPrivacySelect() {
        if (privacySelectLayout != null) {
            privacySelectLayout.setVisibility(VISIBLE);
        }
    }

    public void showPuzzleList() {
        ViewAnimationUtils.fadeIn(puzzleHeaderLayout);
        ViewAnimationUtils.fadeIn(puzzleListLayout);
    }

    public void hidePuzzleList() {
        ViewAnimationUtils.fadeOut(puzzleHeaderLayout);
        // GONE, not faded to INVISIBLE: the grid below the header moves back up
        puzzleListLayout.setVisibility(GONE);
    }

    /**
     * Replaces the strip's photos and updates the count badge and state styling. A count from 2 to
     * 9 inclusive gets the highlighted colour and background and hides the option text. Any other
     * count, for example 1 or 10, gets the grey style and shows the option text.
     */
    public void setPhotos(ArrayList<PhotoInfo> photos) {
        if (photoAdapter == null) {
            initPhotoList();
        }
        photoAdapter.setPhotos(photos);

        // Concatenation with an empty string turns the count into text; setText(int) would take
        // the number as a resource id instead.
        puzzleNumText.setText("" + photos.size());

        int stateTextColorId;
        int stateBackgroundId;
        if (photos.size() >= 2 && photos.size() <= 9) {
            stateTextColorId = R.color.album_A17;
            stateBackgroundId = R.drawable.album_round_17;
            puzzleOptionText.setVisibility(GONE);
        } else {
            stateTextColorId = R.color.album_black_54;
            stateBackgroundId = R.drawable.album_round_black_54;
            puzzleOptionText.setVisibility(VISIBLE);
        }
        puzzleStateText.setTextColor(ContextCompat.getColor(this.getContext(), stateTextColorId));
        puzzleNumText.setBackground(ContextCompat.getDrawable(getContext(), stateBackgroundId));
    }

    /**
     * Read by the three title-area branches of onClick before they toggle the album list.
     */
    public void setIsShouldShowAlbums(boolean isShouldShowAlbums) {
        this.shouldShowAlbums = isShouldShowAlbums;
    }

    /**
     * Order matters: the fields are bound first because the click setup and both list inits
     * dereference them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
        initAlbumList();
        initPhotoList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops both slides when the view is detached. A hide that is cancelled still runs its end
     * listener, so the list ends up GONE with the down arrow. An animator that was never created
     * throws a NullPointerException here, which the catch swallows.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            showAnimator.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }

        try {
            hideAnimator.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Dispatches by view id; each host callback is made only when headerClickListener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.AlbumPrivacy) {
            if (headerClickListener != null) {
                headerClickListener.onAlbumPrivacyClick();
            }
        } else if (id == R.id.layoutAlbumName) {
            // The common, privacy and puzzle title areas share this toggle and the one expanded
            // flag; only this branch also reports a tracking event through AndroidSdk.track.
            if (shouldShowAlbums) {
                AndroidSdk.track("相册界面", "下拉相册", "", 1);
                if (expanded) {
                    expanded = false;
                    slideAlbumListUp();
                } else {
                    expanded = true;
                    slideAlbumListDown();
                }
            }
        } else if (id == R.id.albumSetting) {
            if (headerClickListener != null) {
                headerClickListener.onAlbumSettingClick();
            }
        } else if (id == R.id.back) {
            if (headerClickListener != null) {
                headerClickListener.onBackClick();
            }
        } else if (id == R.id.share) {
            if (headerClickListener != null) {
                headerClickListener.onShareClick();
            }
        } else if (id == R.id.add) {
            // Reports the menu's visibility before the toggle, then flips the menu.
            moreClickListener.onMoreClick(menuLayout.getVisibility() == VISIBLE);
            if (menuLayout.getVisibility() == VISIBLE) {
                hideMenu();
            } else {
                showMenu();
            }
        } else if (id == R.id.delete) {
            if (headerClickListener != null) {
                headerClickListener.onDeleteClick();
            }
        } else if (id == R.id.albumLockImage) {
            if (headerClickListener != null) {
                headerClickListener.onLockClick();
            }
            hideMenu();
        } else if (id == R.id.albumMove) {
            if (headerClickListener != null) {
                headerClickListener.onMoveClick();
            }
            hideMenu();
        } else if (id == R.id.albumPuzzle) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleClick();
            }
            hideMenu();
        } else if (id == R.id.layoutStatusSelectHeader) {
            // Tapping the selection header only closes the menu.
            hideMenu();
        } else if (id == R.id.privacyBack) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacyBackClick();
            }
        } else if (id == R.id.privacySetting) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacySettingClick();
            }
        } else if (id == R.id.privacySelectBack) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacySelectBackClick();
            }
        } else if (id == R.id.layoutPrivacyTitle) {
            if (shouldShowAlbums) {
                if (expanded) {
                    expanded = false;
                    slideAlbumListUp();
                } else {
                    expanded = true;
                    slideAlbumListDown();
                }
            }
        } else if (id == R.id.privacyOk) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacyOkClick();
            }
        } else if (id == R.id.layoutPrivacyHeader) {
            // clicks on the privacy header itself are consumed without action
        } else if (id == R.id.layoutPuzzleAlbumName) {
            if (shouldShowAlbums) {
                if (expanded) {
                    expanded = false;
                    slideAlbumListUp();
                } else {
                    expanded = true;
                    slideAlbumListDown();
                }
            }
        } else if (id == R.id.puzzleBack) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleBackClick();
            }
        } else if (id == R.id.puzzleState) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleStateClick();
            }
        } else if (id == R.id.GalleryBack) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryBackClick();
            }
        } else if (id == R.id.galleryDetailMessage) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryDetailClick();
            }
        } else if (id == R.id.galleryCollspan) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryCollapseClick();
            }
        } else if (id == R.id.galleryDelete) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryDeleteClick();
            }
        } else if (id == R.id.GalleryBeautify) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryBeautifyClick();
            }
        } else if (id == R.id.galleryShare) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryShare();
            }
        }
    }


    /**
     * Each slide method cancels the other's animator first, so a reversal interrupts a slide that
     * is still running. Both fields stay null until the first slide, and the try blocks around
     * them catch the resulting exception.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * Slides the list down into view over 200 ms. A show that is already running is left alone
     * instead of being restarted.
     */
    private void slideAlbumListDown() {
        if (albumListView == null) return;

        try {
            hideAnimator.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }

        // This runs after the hide has been cancelled, so a tap in the reverse direction always
        // stops the hide, even when it then returns here.
        try {
            if (showAnimator.isRunning()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        albumListView.setPivotX(0);
        albumListView.setPivotY(0);

        // translationY goes from minus the list's height to 1. For a 600 px list it starts at
        // -600, one full height above its place, and the height is read when the slide starts.
        showAnimator = ObjectAnimator.ofFloat(
                albumListView,
                TRANSLATION_Y,
                -1 * albumListView.getHeight(), //the one view can translate into
                1);
        showAnimator.setDuration(200);

        showAnimator.setInterpolator(new LinearInterpolator());

        // At the start the list is made visible, the arrow points up and the whole header is
        // dimmed behind the list.
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (albumListView.getVisibility() == GONE) {
                    albumListView.setVisibility(VISIBLE);
                }
                directionArrow.setImageResource(R.drawable.album_up);

                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.album_black_40));
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        showAnimator.start();
    }

    /**
     * Mirror of slideAlbumListDown: translationY goes from 0 to minus the height over 200 ms, and
     * a hide that is already running is not restarted.
     */
    private void slideAlbumListUp() {
        if (albumListView == null) return;

        try {
            showAnimator.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }

        try {
            if (hideAnimator.isRunning()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        albumListView.setPivotX(0);
        albumListView.setPivotY(0);

        hideAnimator = ObjectAnimator.ofFloat(
                albumListView,
                TRANSLATION_Y,
                0,
                -1 * albumListView.getHeight());
        hideAnimator.setDuration(200);

        hideAnimator.setInterpolator(new LinearInterpolator());

        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Colour 0 is fully transparent, which removes the dim set at the start of the
                // show.
                setBackgroundColor(0);

            }

            // ObjectAnimator.cancel also ends a running animation through onAnimationEnd, so a
            // hide that slideAlbumListDown interrupts still sets GONE here. The show's start
            // listener then sets the list visible again.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (albumListView.getVisibility() == VISIBLE) {
                    albumListView.setVisibility(GONE);
                }
                directionArrow.setImageResource(R.drawable.album_down);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator.start();
    }

    /**
     * Shows or hides the puzzle entry; the call does nothing before setClickListeners has looked
     * the view up.
     */
    public void setAlbumPuzzleVisibility(boolean isVisible) {
        if (albumPuzzleView != null) {
            albumPuzzleView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Null until the host sets it; every call site that forwards to it checks for null first.
     */
    private OnHeaderClickListener headerClickListener = null;

    public void setOnHeaderClickEventListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

}
