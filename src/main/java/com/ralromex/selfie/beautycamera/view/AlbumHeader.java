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
import com.ralromex.selfie.beautycamera.AppResources.ColorRes;
import com.ralromex.selfie.beautycamera.AppResources.DimenRes;
import com.ralromex.selfie.beautycamera.AppResources.DrawableIds;
import com.ralromex.selfie.beautycamera.AppResources.IdRes2;
import com.ralromex.selfie.beautycamera.AppResources.StringIds;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Header bar for the album screens; one view hosts the album picker, privacy, puzzle and gallery
 * headers. Views are bound in onFinishInflate, so no public method may be called before inflation
 * finishes.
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

    private ImageView directionArrow;

    private RecyclerView puzzleListView;
    private TextView puzzleOptionText;
    private TextView lockImageView;
    private TextView albumPuzzleView;
    private TextView albumNameView;

    private Map<String, ArrayList<PhotoInfo>> albumMap;
    private ArrayList<String> albumNames;


    private PuzzleListAdapter photoAdapter = null;
    private AlbumAdapter albumAdapter = null;

    /**
     * Never null-checked in onClick, so it must be set before the add button can be pressed.
     */
    private OnMoreClickListener moreClickListener;

    /**
     * Tracks whether the album list was opened by a title tap; the slide methods themselves do not
     * update it.
     */
    private boolean expanded = false;
    private boolean shouldShowAlbums = true;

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

    public interface OnHeaderClickListener {
        void onPhotoClick(PhotoInfo photoInfo, int index);

        void onAlbumSelected(String albumKey, String albumName);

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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the album list is showing, any touch on the header closes it and is consumed.
        if (albumListView.getVisibility() == VISIBLE) {
            collapseAlbumList();
            expanded = false;
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Every ID must exist in the inflated layout; a missing one leaves the field null and later
     * setters skip or crash.
     */
    private void bindViews() {
        headerLayout = (RelativeLayout) findViewById(IdRes2.layoutCommonHeader);
        albumNameView = (TextView) findViewById(IdRes2.albumName);

        albumListView = (RecyclerView) findViewById(IdRes2.albumListRecyclerView);

        statusSelectLayout = (LinearLayout) findViewById(IdRes2.layoutStatusSelectHeader);
        selectStatusText = (TextView) findViewById(IdRes2.selectStatus);

        menuLayout = (LinearLayout) findViewById(IdRes2.layoutMenu);
        lockImageView = (TextView) findViewById(IdRes2.albumLockImage);

        privacyHeaderLayout = (LinearLayout) findViewById(IdRes2.layoutPrivacyHeader);
        privacySelectLayout = (LinearLayout) findViewById(IdRes2.layoutPrivacySelect);
        privacyAlbumNameText = (TextView) findViewById(IdRes2.privacyAlbumName);

        puzzleHeaderLayout = (LinearLayout) findViewById(IdRes2.layoutPuzzleHeader);
        albumPuzzleNameText = (TextView) findViewById(IdRes2.albumPuzzleName);
        puzzleNumText = (TextView) findViewById(IdRes2.puzzleNum);
        puzzleStateText = (TextView) findViewById(IdRes2.puzzleState);

        puzzleListView = (RecyclerView) findViewById(IdRes2.puzzleRecyclerView);
        puzzleListLayout = (LinearLayout) findViewById(IdRes2.layoutPuzzleList);

        directionArrow = (ImageView) findViewById(IdRes2.albumDirect);

        galleryHeaderLayout = (LinearLayout) findViewById(IdRes2.layoutGalleryHeader);
        galleryFooterLayout = (LinearLayout) findViewById(IdRes2.layoutGalleryFooter);

        puzzleOptionText = (TextView) findViewById(IdRes2.album_puzzle_option);
    }

    private void setClickListeners() {
        findViewById(IdRes2.AlbumPrivacy).setOnClickListener(this);
        findViewById(IdRes2.layoutAlbumName).setOnClickListener(this);
        findViewById(IdRes2.albumSetting).setOnClickListener(this);

        findViewById(IdRes2.back).setOnClickListener(this);
        findViewById(IdRes2.share).setOnClickListener(this);

        findViewById(IdRes2.add).setOnClickListener(this);
        findViewById(IdRes2.delete).setOnClickListener(this);


        lockImageView.setOnClickListener(this);
        findViewById(IdRes2.albumMove).setOnClickListener(this);
        // albumPuzzleView is bound here rather than in bindViews, so setClickListeners must run
        // before setAlbumPuzzleVisibility can affect it.
        albumPuzzleView = (TextView) findViewById(IdRes2.albumPuzzle);
        albumPuzzleView.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);

        findViewById(IdRes2.privacyBack).setOnClickListener(this);
        findViewById(IdRes2.privacySetting).setOnClickListener(this);
        findViewById(IdRes2.privacySelectBack).setOnClickListener(this);
        findViewById(IdRes2.layoutPrivacyTitle).setOnClickListener(this);
        findViewById(IdRes2.privacyOk).setOnClickListener(this);

        privacyHeaderLayout.setOnClickListener(this);

        //jigsaw
        findViewById(IdRes2.layoutPuzzleAlbumName).setOnClickListener(this);
        findViewById(IdRes2.puzzleBack).setOnClickListener(this);
        puzzleStateText.setOnClickListener(this);

        findViewById(IdRes2.GalleryBack).setOnClickListener(this);
        findViewById(IdRes2.galleryDetailMessage).setOnClickListener(this);
        findViewById(IdRes2.galleryCollspan).setOnClickListener(this);
        findViewById(IdRes2.galleryDelete).setOnClickListener(this);
        findViewById(IdRes2.GalleryBeautify).setOnClickListener(this);
        findViewById(IdRes2.galleryShare).setOnClickListener(this);

        // An empty listener still makes the gallery header clickable, so its taps are consumed
        // instead of reaching the views below.
        galleryHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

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

    private void initAlbumList() {
        albumAdapter = new AlbumAdapter(getContext(), false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        albumListView.setLayoutManager(llm);
        albumListView.setAdapter(albumAdapter);

        albumAdapter.setOnAlbumSelectListener(new AlbumAdapter.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelect(String key, String albumCover) {
                // Collapses the list but leaves expanded as it was, so the next title tap may try
                // to collapse again before it expands.
                slideAlbumListUp();
                if (headerClickListener != null) {
                    headerClickListener.onAlbumSelected(key, albumCover);
                }
            }
        });
    }

    public void setAlbums(Map<String, ArrayList<PhotoInfo>> albumMap, ArrayList<String> keyList) {
        this.albumMap = albumMap;
        this.albumNames = keyList;

        // onFinishInflate already creates the adapter; this covers a call made before inflation,
        // when albumListView would still be null.
        if (albumAdapter == null) {
            initAlbumList();
        }

        albumAdapter.setAlbums(albumMap, keyList);
    }

    public void setAlbumName(String albumName) {
        // A null name leaves all three titles unchanged.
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

    public void showMenu() {
        ViewAnimationUtils.showMenu(getContext(), menuLayout);
    }

    public void hideMenu() {
        ViewAnimationUtils.hideMenu(getContext(), menuLayout);
    }

    public void collapseAlbumList() {
        slideAlbumListUp();
    }

    public void showStatusSelect() {
        ViewAnimationUtils.showPanel(statusSelectLayout);
    }

    public void setSelectedCount(int num) {
        if (selectStatusText != null) {
            selectStatusText.setText(String.format(getContext().getString(StringIds.album_select), num));
        }
    }

    public void hideStatusSelect() {
        ViewAnimationUtils.hidePanel(statusSelectLayout);
    }

    public void setLockImageText(int resId) {
        if (lockImageView != null) {
            lockImageView.setText(resId);
        }
    }

    public void showPrivacyHeader() {
        ViewAnimationUtils.showPanel(privacyHeaderLayout);
    }

    public void showPrivacySelect() {
        if (privacySelectLayout != null) {
            privacySelectLayout.setVisibility(VISIBLE);
        }
    }

    public void showPuzzleList() {
        ViewAnimationUtils.showPanel(puzzleHeaderLayout);
        ViewAnimationUtils.showPanel(puzzleListLayout);
    }

    public void hidePuzzleList() {
        ViewAnimationUtils.hidePanel(puzzleHeaderLayout);
        ViewAnimationUtils.hidePanel(puzzleListLayout);
    }

    public void setPhotos(ArrayList<PhotoInfo> photos) {
        if (photoAdapter == null) {
            initPhotoList();
        }
        photoAdapter.setPhotos(photos);

        // Throws on null photos, since size() is read without a check.
        puzzleNumText.setText("" + photos.size());

        int stateTextColorId;
        int stateBackgroundId;
        // Only 2 to 9 photos count as a valid puzzle: e.g. 1 or 10 shows the option hint and the
        // dimmed style.
        if (photos.size() >= 2 && photos.size() <= 9) {
            stateTextColorId = ColorRes.album_A17;
            stateBackgroundId = DimenRes.album_round_17;
            puzzleOptionText.setVisibility(GONE);
        } else {
            stateTextColorId = ColorRes.album_black_54;
            stateBackgroundId = DimenRes.album_round_black_54;
            puzzleOptionText.setVisibility(VISIBLE);
        }
        puzzleStateText.setTextColor(ContextCompat.getColor(this.getContext(), stateTextColorId));
        // The background ID is taken from DimenRes but passed to getDrawable, so it must resolve
        // to a drawable.
        puzzleNumText.setBackground(ContextCompat.getDrawable(getContext(), stateBackgroundId));
    }

    public void setIsShouldShowAlbums(boolean isShouldShowAlbums) {
        this.shouldShowAlbums = isShouldShowAlbums;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
        // Runs after bindViews because both init methods dereference the bound RecyclerViews.
        initAlbumList();
        initPhotoList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The animators stay null until the first slide, so the catch absorbs the
            // NullPointerException when detaching before any animation.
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes2.AlbumPrivacy) {
            if (headerClickListener != null) {
                headerClickListener.onAlbumPrivacyClick();
            }
        } else if (id == IdRes2.layoutAlbumName) {
            // All three title rows toggle the same album list, and only when shouldShowAlbums is
            // true.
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
        } else if (id == IdRes2.albumSetting) {
            if (headerClickListener != null) {
                headerClickListener.onAlbumSettingClick();
            }
        } else if (id == IdRes2.back) {
            if (headerClickListener != null) {
                headerClickListener.onBackClick();
            }
        } else if (id == IdRes2.share) {
            if (headerClickListener != null) {
                headerClickListener.onShareClick();
            }
        } else if (id == IdRes2.add) {
            // The listener gets the state before the toggle: true means the menu was showing and
            // is about to hide.
            moreClickListener.onMoreClick(menuLayout.getVisibility() == VISIBLE);
            if (menuLayout.getVisibility() == VISIBLE) {
                hideMenu();
            } else {
                showMenu();
            }
        } else if (id == IdRes2.delete) {
            if (headerClickListener != null) {
                headerClickListener.onDeleteClick();
            }
        } else if (id == IdRes2.albumLockImage) {
            if (headerClickListener != null) {
                headerClickListener.onLockClick();
            }
            // Menu actions close the menu after notifying the listener.
            hideMenu();
        } else if (id == IdRes2.albumMove) {
            if (headerClickListener != null) {
                headerClickListener.onMoveClick();
            }
            hideMenu();
        } else if (id == IdRes2.albumPuzzle) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleClick();
            }
            hideMenu();
        } else if (id == IdRes2.layoutStatusSelectHeader) {
            hideMenu();
        } else if (id == IdRes2.privacyBack) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacyBackClick();
            }
        } else if (id == IdRes2.privacySetting) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacySettingClick();
            }
        } else if (id == IdRes2.privacySelectBack) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacySelectBackClick();
            }
        } else if (id == IdRes2.layoutPrivacyTitle) {
            if (shouldShowAlbums) {
                if (expanded) {
                    expanded = false;
                    slideAlbumListUp();
                } else {
                    expanded = true;
                    slideAlbumListDown();
                }
            }
        } else if (id == IdRes2.privacyOk) {
            if (headerClickListener != null) {
                headerClickListener.onPrivacyOkClick();
            }
        } else if (id == IdRes2.layoutPrivacyHeader) {
            // clicks on the privacy header itself are consumed without action
        } else if (id == IdRes2.layoutPuzzleAlbumName) {
            if (shouldShowAlbums) {
                if (expanded) {
                    expanded = false;
                    slideAlbumListUp();
                } else {
                    expanded = true;
                    slideAlbumListDown();
                }
            }
        } else if (id == IdRes2.puzzleBack) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleBackClick();
            }
        } else if (id == IdRes2.puzzleState) {
            if (headerClickListener != null) {
                headerClickListener.onPuzzleStateClick();
            }
        } else if (id == IdRes2.GalleryBack) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryBackClick();
            }
        } else if (id == IdRes2.galleryDetailMessage) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryDetailClick();
            }
        } else if (id == IdRes2.galleryCollspan) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryCollapseClick();
            }
        } else if (id == IdRes2.galleryDelete) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryDeleteClick();
            }
        } else if (id == IdRes2.GalleryBeautify) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryBeautifyClick();
            }
        } else if (id == IdRes2.galleryShare) {
            if (headerClickListener != null) {
                headerClickListener.onGalleryShare();
            }
        }
    }


    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private void slideAlbumListDown() {
        if (albumListView == null) return;

        // Cancelling the hide first stops its end callback from setting the list GONE partway
        // through showing.
        try {
            hideAnimator.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }

        // A running show is left alone so repeated taps do not restart it; null before the first
        // show is absorbed.
        try {
            if (showAnimator.isRunning()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        albumListView.setPivotX(0);
        albumListView.setPivotY(0);

        // Slides from one list height above to 1 pixel down. getHeight is 0 while the list is GONE
        // and unmeasured, so the first open may not visibly slide.
        showAnimator = ObjectAnimator.ofFloat(
                albumListView,
                TRANSLATION_Y,
                -1 * albumListView.getHeight(), //the one view can translate into
                1);
        showAnimator.setDuration(200);

        showAnimator.setInterpolator(new LinearInterpolator());

        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes on start so the list is visible for the whole slide.
                if (albumListView.getVisibility() == GONE) {
                    albumListView.setVisibility(VISIBLE);
                }
                directionArrow.setImageResource(DrawableIds.album_up);

                // Dims the header behind the open list; cleared when the hide starts.
                setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.album_black_40));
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

    private void slideAlbumListUp() {
        if (albumListView == null) return;

        // Cancels any show first so its start callback cannot reapply visibility or the dim
        // background.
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

        // Starts at 0 rather than the current offset, so collapsing mid-show snaps to the top
        // before sliding up.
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
                setBackgroundColor(0);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only at the end so the slide stays visible; a cancelled hide still
                // runs onAnimationEnd, since the framework calls it after cancel.
                if (albumListView.getVisibility() == VISIBLE) {
                    albumListView.setVisibility(GONE);
                }
                // The down arrow is restored only once the hide ends; the up arrow is set when a
                // show starts.
                directionArrow.setImageResource(DrawableIds.album_down);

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

    public void setAlbumPuzzleVisibility(boolean isVisible) {
        if (albumPuzzleView != null) {
            albumPuzzleView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Optional; every call goes through a null check, so unset clicks are silently ignored.
     */
    private OnHeaderClickListener headerClickListener = null;

    public void setOnHeaderClickEventListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

}
