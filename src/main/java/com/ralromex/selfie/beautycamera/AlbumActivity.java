/*
 * Shows one album's photos in a three-column grid and handles selection, puzzle picking, deleting,
 * moving into the privacy directory and sharing. Its state is shared with BaseActivity: editMode,
 * puzzleMode, selectedPhotos, puzzlePhotos, cameraAlbum, albumHeader and photoAdapter. onCreate
 * registers with SelectionNotifier, binds the views and then checks storage permission. loadAlbums
 * runs a MediaScanTask, and onScanComplete stores the result in AlbumCache and fills the header.
 * refreshAlbum then picks the current album, and updatePhotoList passes it to the adapter with the
 * inserted entries. onResume and onFileOperationDone reload from AlbumCache.
 */
package com.ralromex.selfie.beautycamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseBuilder;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.dialog.ConfirmDialog;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.ralromex.selfie.beautycamera.tool.MediaScanCallback;
import com.ralromex.selfie.beautycamera.tool.MediaScanTask;
import com.ralromex.selfie.beautycamera.tool.PhotoDateGrouper;
import com.ralromex.selfie.beautycamera.tool.SelectionNotifier;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;
import com.ralromex.selfie.beautycamera.view.SquareLayout;
import com.ralromex.selfie.beautycamera.view.lock.LockUtil;
import com.common.android.event.StatusMessageEvent;
import com.common.android.f.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own listener for adapter clicks, scan results, browser selection changes and
 * the header's more button.
 */
public class AlbumActivity extends BaseActivity implements PhotoAdapter.PhotoItemListener, MediaScanCallback, SelectionNotifier.SelectionListener, AlbumHeader.OnMoreClickListener {

    private ImageView albumCameraButton;
    private FrameLayout maskLayout;
    private ImageView privacyNavButton;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LinearLayout headerContainer;
    /**
     * Maps each album name to its photos, filled from the last scan or from AlbumCache. Its keys
     * are the names in albumNames.
     */
    private Map<String, ArrayList<PhotoInfo>> albumMap;
    /**
     * The current album's photos with no inserted entries. Positions reported by the browser index
     * into this list.
     */
    private ArrayList<PhotoInfo> albumPhotos;
    /**
     * albumPhotos after PhotoDateGrouper's inserted entries are added. The adapter,
     * saveVisibleRects and the span lookup all index this list.
     */
    private ArrayList<PhotoInfo> photos;
    private ArrayList<String> albumNames;
    /**
     * Kept so that onDestroy can cancel a scan that is still running.
     */
    private MediaScanTask loadTask;
    /**
     * Created along with the activity, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Records the on-screen bounds of the thumbnails into AlbumCache again. It is posted after the
     * grid is scrolled to the photo the browser shows.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            saveVisibleRects();
        }
    };

    @Override
    public void onBackPressed() {
        // In select or puzzle mode, Back goes to onPuzzleBackClick and the list is rebuilt, so the
        // activity does not close.
        if (editMode || puzzleMode) {
            onPuzzleBackClick();
            updatePhotoList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The views are bound in bindViews, which onCreate calls.
     */
    @Override
    public void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // The image loader is set up before the views so the adapter created in bindViews can
        // load thumbnails.
        com.facebook.fresco.helper.Phoenix.init(this, ImageLoader.buildFrescoConfig(this));
        // Removed again in onDestroy. Until then, selection changes from the picture browser reach
        // onSelectionChanged.
        SelectionNotifier.getInstance().addListener(this);
        bindViews();
        // Runs last because the scan result writes into the views bound above.
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared only after the reload, so a change made while the activity was in
        // the background is applied once.
        if (AlbumCache.getInstance().isDataChanged()) {
            reloadFromCache();
            AlbumCache.getInstance().setDataChanged(false);
        }
    }

    private void bindViews() {
        albumCameraButton = (ImageView) findViewById(R.id.albumCamera);
        albumCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdk.track("相册界面", "拍照按钮", "", 1);
                // The camera button only finishes this activity and returns to the previous
                // screen.
                finish();
            }
        });
        maskLayout = (FrameLayout) findViewById(R.id.album_mask);
        privacyNavButton = (ImageView) findViewById(R.id.privacy_nav);
        String pass = LockUtil.getPreference(this, "password", null);
        boolean isPasswordSet = !TextUtils.isEmpty(pass);
        boolean autoShowPrivacyGuide = AppSettings.getInstance(this).getBoolean("auto_security", false);
        // The guide mask shows only when no lock password is stored and the auto_security setting
        // is true.
        if (!isPasswordSet && autoShowPrivacyGuide) {
            maskLayout.setVisibility(View.VISIBLE);
        }

        // A tap on the mask hides it for this visit only, and nothing is saved.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
            }
        });
        privacyNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlbumPrivacyClick();
                maskLayout.setVisibility(View.GONE);
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdk.track("相册界面", "空界面拍照按钮", "", 1);
                finish();
            }
        });
        headerContainer = (LinearLayout) findViewById(R.id.layoutHeaderContainer);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        setupAdapter();
        // A tap on the window background closes the header's menu and its album list.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumHeader != null) {
                    albumHeader.hideMenu();
                    albumHeader.collapseAlbumList();
                }
            }
        });

        // Image loading pauses while the grid is dragged or settling and resumes once scrolling is
        // idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    com.facebook.fresco.helper.Phoenix.resume();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    com.facebook.fresco.helper.Phoenix.pause();
                }
            }
        });
    }

    /**
     * updatePhotoList calls this again if the adapter is null, and each call adds one more scroll
     * listener.
     */
    private void setupAdapter() {
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setOnPhotoClickListener(this);
        layoutManager = new GridLayoutManager(this, 3);
        // The lookup asks the adapter for each position's type, so it follows whatever list the
        // adapter holds at layout time. With three spans, ordinary items sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = photoAdapter.getItemViewType(position);
                // items of type 1002 take the whole row
                return type == 1002 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll in any non-idle state closes the header's menu and its album list. This
                // listener is separate from the image-pause listener in bindViews.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && null != albumHeader) {
                    albumHeader.hideMenu();
                    albumHeader.collapseAlbumList();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the thread of a scan still in progress.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        SelectionNotifier.getInstance().removeListener(this);
        com.facebook.fresco.helper.Phoenix.pause();
        super.onDestroy();
    }

    private void checkStoragePermission() {
        // Runtime checks run only above API 21. On 21 and below the scan starts at once.
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Both storage permissions are requested together under request code 1, and the
                // answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                loadAlbums();
            }
        } else {
            loadAlbums();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request sent by checkStoragePermission, so the scan starts once
        // the dialog returns.
        if (requestCode == 1) {
            loadAlbums();
        }
    }

    private void loadAlbums() {
        loadTask = new MediaScanTask(this, this);
        // Each load runs on a new single-thread executor, whose thread ends once the load has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task gets an empty argument array and reports back through onScanComplete.
        loadTask.executeOnExecutor(executor, new String[0]);
        executor.shutdown();
    }

    @Override
    public void onScanComplete(ArrayList<PhotoInfo> allPhotos, Map<String, ArrayList<PhotoInfo>> albumMap, ArrayList<String> albumNames) {
        // The scan result is kept both here and in AlbumCache, which onResume and
        // onFileOperationDone read later.
        this.albumMap = albumMap;
        this.albumNames = albumNames;
        AlbumCache.getInstance().setAlbumPhotos(albumMap);
        AlbumCache.getInstance().setAlbumNames(albumNames);
        setupHeader(albumMap, albumNames);
        // If the current album name is missing from the scan, only the empty view is shown and the
        // grid is left unchanged.
        if (!albumNames.contains(cameraAlbum)) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshAlbum();
        }
    }

    private void refreshAlbum() {
        // Does nothing until a scan or a cache load has set albumMap.
        if (albumMap != null) {
            if (albumHeader != null) {
                albumHeader.setAlbumName(cameraAlbum);
            }

            albumPhotos = albumMap.get(cameraAlbum);

            if (albumPhotos == null || albumPhotos.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                // The adapter gets an empty list, and photos holds that same empty list, so later
                // indexing sees size zero.
                photoAdapter.setPhotosWithSelection(photos = new ArrayList<>(), false, null);

                // For the album named camera a StatusMessageEvent is posted. It is true with no
                // URL when the album is empty. Otherwise it is false with the originalUrl of the
                // entry at index 1.
                if (cameraAlbum.equals("camera"))
                    EventBus.getDefault().post(new StatusMessageEvent(true, null));
            } else {
                emptyLayout.setVisibility(View.GONE);
                updatePhotoList();

                if (cameraAlbum.equals("camera") && photos != null && photos.size() > 0)
                    EventBus.getDefault().post(new StatusMessageEvent(false, photos.get(1).originalUrl));
            }
        }
    }

    private void setupHeader(Map<String, ArrayList<PhotoInfo>> albumMap, ArrayList<String> albumNames) {
        // The header is inflated and attached only once. Later scans only update its albums, title
        // and lock text.
        if (albumHeader == null) {
            albumHeader = (AlbumHeader) LayoutInflater.from(this).inflate(R.layout.layout_album_header, null);
            albumHeader.setIsShouldShowAlbums(true);
            albumHeader.setOnHeaderClickEventListener(this);
            // Emptied first so the container holds only this header.
            headerContainer.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            headerContainer.addView(albumHeader, layoutParams);
            albumHeader.setOnMoreClickListener(this);
        }

        albumHeader.setAlbums(albumMap, albumNames);
        albumHeader.setAlbumName(cameraAlbum);
        albumHeader.setLockImageText(R.string.album_lockImage);
    }

    private void updatePhotoList() {
        // Recreates the adapter if it is null, then rebuilds photos from albumPhotos and shows
        // them with selection off.
        if (photoAdapter == null)
            setupAdapter();

        // photos is replaced with the result of insertDateHeaders, while albumPhotos stays the
        // plain album list.
        photos = PhotoDateGrouper.insertDateHeaders(albumPhotos);
        photoAdapter.setPhotosWithSelection(photos, false, null);
    }

    @Override
    public void onPhotoLongClick(int position, PhotoInfo photoInfo, SquareLayout itemView) {
        // A long press is ignored while selecting; otherwise it selects only this photo and enters
        // select mode.
        if (editMode) return;

        // Selection restarts from this one photo. puzzlePhotos keeps its earlier picks and gains
        // this photo if it is absent.
        selectedPhotos.clear();
        selectedPhotos.add(photoInfo);

        if (!puzzlePhotos.contains(photoInfo)) {
            puzzlePhotos.add(photoInfo);
        }

        enterSelectMode();

        // In puzzle mode the header gets the updated puzzle picks.
        if (albumHeader != null && puzzleMode) {
            albumHeader.setPhotos(puzzlePhotos);
        }
    }

    @Override
    public void onPhotoClick(int position, PhotoInfo photoInfo, ImageView selectIcon, SquareLayout itemView) {
        // In select mode a tap toggles the photo. Removing it drops it from both lists and scales
        // the tile back. Adding it checks the puzzle cap first.
        if (editMode) {
            if (selectedPhotos.contains(photoInfo)) {
                selectedPhotos.remove(photoInfo);
                selectIcon.setImageResource(R.drawable.album_white_unselect);
                ViewAnimationUtils.scaleFrom(itemView, 0.9f);

                if (puzzlePhotos.contains(photoInfo)) {
                    puzzlePhotos.remove(photoInfo);
                }
            } else {
                if (!puzzlePhotos.contains(photoInfo)) {
                    if (puzzleMode) {
                        // For example, with nine puzzle picks a tenth tap in puzzle mode shows a
                        // toast and returns, and both lists stay unchanged.
                        if (puzzlePhotos.size() >= 9) {
                            Toast.makeText(this, R.string.album_puzzle_nine_option, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    puzzlePhotos.add(photoInfo);
                }

                // A photo already in puzzlePhotos skips the cap check and is still added to
                // selectedPhotos.
                selectedPhotos.add(photoInfo);
                selectIcon.setImageResource(R.drawable.album_selected);
                ViewAnimationUtils.scaleTo(itemView, 0.9f);
            }

            if (albumHeader != null) {
                if (puzzleMode) {
                    albumHeader.setPhotos(puzzlePhotos);
                }
                // The header's count follows selectedPhotos, not puzzlePhotos.
                albumHeader.setSelectedCount(selectedPhotos.size());
                albumHeader.hideMenu();
            }
        } else {
            // Any exception thrown while saving bounds or starting the browser is printed, and the
            // tap is ignored.
            try {
                saveVisibleRects();
                // The position is taken from albumPhotos, which has no headers, while the list
                // passed on is photos, which includes them; the browser pages without the headers.
                int photoPosition = albumPhotos.indexOf(photoInfo);
                PictureBrowseBuilder.newBuilder(this, PictureBrowseActivity.class)
                        .setLayoutManager(layoutManager)
                        .setPhotoList(photos)
                        .setCurrentPosition(photoPosition)
                        .setAnimationEnabled(false)
                        .setLongClickEnabled(false)
                        .setDeleteEnabled(false)
                        .start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveVisibleRects() {
        Map<String, Rect> bounds = new HashMap<>();
        // Walks from the first visible position to the end of the list. findViewByPosition returns
        // null for rows that are not laid out, so only on-screen views get an entry. Entries that
        // share a thumbnailUrl keep the last bounds found.
        for (int i = layoutManager.findFirstVisibleItemPosition(); i < photos.size(); i++) {
            PhotoInfo photoInfo = photos.get(i);
            View view = layoutManager.findViewByPosition(i);
            Rect rect = new Rect();
            if (view != null) {
                view.getGlobalVisibleRect(rect);
                bounds.put(photoInfo.thumbnailUrl, rect);
            }
        }

        AlbumCache.getInstance().setCropRects(bounds);
    }

    @Override
    public void onSelectionChanged(int position, PhotoInfo photo, boolean add) {
        // The browser reports the photo it shows: it is scrolled into view if needed, then
        // visible bounds are saved again.
        if (add) {
            try {
                // position indexes albumPhotos, and indexOf maps it into photos. For example,
                // position 5 becomes 7 if two inserted entries come before it.
                PhotoInfo pi = albumPhotos.get(position);
                int pos = photos.indexOf(pi);
                int firstVis = layoutManager.findFirstVisibleItemPosition();
                int lastVis = layoutManager.findLastVisibleItemPosition();
                // The last visible position counts as outside. With first 0 and last 11, positions
                // 0 to 10 stay put and 11 or higher causes a scroll.
                if (pos < firstVis || pos > (lastVis > 0 ? lastVis - 1 : lastVis))
                    recyclerView.scrollToPosition(pos);

                // Pending runs are dropped, then the runnable is posted twice. It runs once next
                // on the queue and again after 100 ms, so the bounds are taken both before and
                // after the scroll lays out.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 100);
                handler.post(refreshRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * editMode changes only when an adapter exists. The header switches to select status only
     * outside puzzle mode.
     */
    private void enterSelectMode() {
        if (photoAdapter != null) {
            editMode = true;
            photoAdapter.setSelectionAndMode(selectedPhotos, editMode);
        }

        if (albumHeader != null && !puzzleMode) {
            albumHeader.showStatusSelect();
            albumHeader.setSelectedCount(selectedPhotos.size());
        }
    }

    private void exitSelectMode() {
        // The adapter gets a null selection with editMode false, while puzzlePhotos is left as it
        // is.
        selectedPhotos.clear();

        if (photoAdapter != null) {
            editMode = false;
            photoAdapter.setSelectionAndMode(null, editMode);
        }
        if (albumHeader != null) {
            albumHeader.hideStatusSelect();
        }
    }

    @Override
    public void onAlbumSettingClick() {
        super.onAlbumSettingClick();
        AndroidSdk.track("相册界面", "设置按钮", "", 1);
        Intent settings = new Intent();
        // An implicit intent, so some activity must declare this action in an intent filter, or
        // startActivity throws ActivityNotFoundException.
        settings.setAction("com.ralromex.selfie.beautycamera");
        startActivity(settings);
    }

    @Override
    public void onAlbumPrivacyClick() {
        AndroidSdk.track("相册界面", "加密相册", "", 1);
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    private void reloadFromCache() {
        // Takes the cached map and names, updates the header's album list, then shows cameraAlbum
        // again.
        albumMap = AlbumCache.getInstance().getAlbumPhotos();
        albumNames = AlbumCache.getInstance().getAlbumNames();

        if (albumHeader != null) {
            albumHeader.setAlbums(albumMap, albumNames);
        }
        refreshAlbum();
    }

    @Override
    public void onBackClick() {
        // Leaves select mode and closes the header menu. onAlbumSelected also calls this when
        // puzzle mode is off.
        exitSelectMode();
        if (albumHeader != null) {
            albumHeader.hideMenu();
        }
    }

    @Override
    public void onDeleteClick() {
        super.onDeleteClick();
        // Nothing changes until the dialog's yes. Choosing no does nothing.
        showDeleteDialog(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onYes() {
                // A delete with an empty target path runs on the current album.
                startFileOperation(opDelete, getString(R.string.album_deleting), "", cameraAlbum);
            }

            @Override
            public void onNo() {

            }
        });
    }

    @Override
    public void onLockClick() {
        super.onLockClick();
        File dir = getPrivacyDir();
        // The move uses the privacy directory as its target.
        startFileOperation(opMoveToDirectory, getString(R.string.album_encrypting), dir.getAbsolutePath(), cameraAlbum);
    }

    @Override
    public void onFileOperationDone(boolean success) {
        super.onFileOperationDone(success);
        // After a delete or a move, the cache is read back, the selection cleared and editMode
        // reset before the grid is rebuilt. puzzlePhotos is not touched.
        albumMap = AlbumCache.getInstance().getAlbumPhotos();
        albumNames = AlbumCache.getInstance().getAlbumNames();
        selectedPhotos.clear();
        editMode = false;
        refreshAlbum();

        if (albumHeader != null) {
            albumHeader.setAlbums(albumMap, albumNames);
            albumHeader.hideMenu();
            albumHeader.hideStatusSelect();
        }
    }

    @Override
    public void onMoveClick() {
        showBottomSheet(false);
    }

    @Override
    public void onAlbumSelected(String albumName, String albumPath) {
        // Switching albums replaces the grid. In puzzle mode, select mode stays on with the puzzle
        // list shown. Otherwise the selection ends.
        cameraAlbum = albumName;
        refreshAlbum();

        if (puzzleMode) {
            enterSelectMode();
            albumHeader.showPuzzleList();
        } else {
            onBackClick();
        }
    }

    @Override
    public void onShareClick() {
        super.onShareClick();
        shareSelectedPhotos(true);
    }

    @Override
    public void onMoreClick(boolean showMenu) {
        // the puzzle entry is shown for at most nine photos, none of type 1004
        boolean showPuzzle = selectedPhotos.size() <= 9;
        if (showPuzzle) {
            for (PhotoInfo info : selectedPhotos) {
                if (info.type == 1004) {
                    showPuzzle = false;
                    break;
                }
            }
        }

        // For example, ten selected photos give false, and three selected with one of type 1004
        // also give false.
        albumHeader.setAlbumPuzzleVisibility(showPuzzle);
    }

    @Override
    public void onPuzzleClick() {
        // Entries of type 1004 are removed from photos and the adapter is notified before the
        // inherited puzzle handling runs.
        List<PhotoInfo> removes = new ArrayList<>();
        for (PhotoInfo info : photos) {
            if (info.type == 1004) {
                removes.add(info);
            }
        }

        if (photos != null) {
            photos.removeAll(removes);
        }
        photoAdapter.notifyDataSetChanged();
        super.onPuzzleClick();
    }
}
