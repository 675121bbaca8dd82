/*
 * Shows the photos kept in the private folder as a three-column grid with full-width date header
 * rows, behind a lock screen started in onCreate. Each resume, each successful photo pick and each
 * finished file operation starts a PrivacyLoadTask. The task lists the folder off the UI thread
 * and builds a PhotoInfo per file. Back on the UI thread it replaces recentPhotos, sorts it and
 * derives scannedPhotos by inserting date headers for the adapter. Clicks either toggle selection
 * in edit or puzzle mode or open the picture browser, and selection notifications recache visible
 * item bounds in AlbumCache.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.dialog.ConfirmDialog;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseActivity;
import com.ralromex.selfie.beautycamera.fresco.PictureBrowseBuilder;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.PhotoDateGrouper;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.tool.SelectionNotifier;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;
import com.ralromex.selfie.beautycamera.view.SquareLayout;
import com.common.android.event.Event;
import com.common.android.event.ImageEvent;
import com.common.android.event.PayloadEvent;
import com.common.android.f.MediaHelper;
import com.facebook.fresco.helper.Phoenix;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrivacyActivity extends BaseActivity implements PhotoAdapter.PhotoItemListener,
        SelectionNotifier.SelectionListener, AlbumHeader.OnMoreClickListener {

    private RecyclerView photoRecyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout headerContainer;
    private ImageView addButton;
    private GridLayoutManager gridLayoutManager;

    /**
     * Only the most recent load is kept, so onDestroy can cancel that one and no earlier one.
     */
    private PrivacyLoadTask loadTask = null;

    private Handler handler = new Handler();
    /**
     * Posted from onSelectionChanged to recache item bounds after the grid has scrolled and laid
     * out again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cacheItemRects();
        }
    };

    /**
     * In edit or puzzle mode, back leaves that mode instead of the screen. It then rebuilds
     * scannedPhotos from recentPhotos, which also restores any rows that onPuzzleClick removed
     * from scannedPhotos.
     */
    @Override
    public void onBackPressed() {
        if (editMode || puzzleMode) {
            onPuzzleBackClick();
            scannedPhotos = PhotoDateGrouper.insertDateHeaders(recentPhotos);
            photoAdapter.setPhotos(scannedPhotos);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen has to be passed before the private photos are shown
        Intent intent = new Intent(this, LockActivity.class);
        startActivityForResult(intent, 102);

        // Runs right away while the lock screen opens, so the grid is built and loaded behind it;
        // onActivityResult leaves for request 102 unless the result is RESULT_OK.
        setContentView(R.layout.activity_privacy);
        // Registered here and removed in onDestroy, so onSelectionChanged only reaches a live
        // activity.
        SelectionNotifier.getInstance().addListener(this);
        // Both need headerContainer and photoRecyclerView to have been found by initViews.
        initAlbumHeader();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the lock screen and from other
        // screens.
        loadPhotos();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        SelectionNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        headerContainer = (LinearLayout) findViewById(R.id.layoutHeaderContainer);
        photoRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Pauses Phoenix image loading while the grid is dragged or settling and resumes it once
        // scrolling stops.
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Phoenix.resume();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Phoenix.pause();
                }
            }
        });

        addButton = (ImageView) findViewById(R.id.privacyAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared selection state before opening the picker; a RESULT_OK for
                // request 100 reloads the folder.
                PhotoSelectionHolder.setSelectionMode(false);
                PhotoSelectionHolder.setSelectedPhotos(null);
                startActivityForResult(new Intent(PrivacyActivity.this, PhotoSelectActivity.class), 100);
            }
        });
    }

    private void loadPhotos() {
        loadTask = new PrivacyLoadTask();
        // Each load uses its own single-thread executor, so a new load does not wait behind an
        // earlier one; loadTask only keeps a reference to the latest. The executor's thread ends
        // once the load has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The empty String[] is passed as the varargs array itself, so the cast to String[] in
        // doInBackground holds.
        loadTask.executeOnExecutor(executor, new String[0]);
        executor.shutdown();
    }

    /**
     * Only ever shows the empty view; the callers that find photos hide it themselves.
     */
    private void showEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates and attaches the header only the first time; later calls only reapply its title,
     * lock text, privacy state and listener.
     */
    private void initAlbumHeader() {
        if (albumHeader == null) {
            // Inflated with no parent, so its size comes from the MATCH_PARENT params added below.
            albumHeader = (AlbumHeader) LayoutInflater.from(PrivacyActivity.this).inflate(R.layout.layout_album_header, null);
            albumHeader.setIsShouldShowAlbums(false);
            albumHeader.setOnHeaderClickEventListener(this);

            headerContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            headerContainer.addView(albumHeader, params);
        }

        albumHeader.setAlbumName("Privacy");
        albumHeader.setLockImageText(R.string.album_unlockImage);
        albumHeader.showPrivacyHeader();
        albumHeader.collapseAlbumList();
        albumHeader.setOnMoreClickListener(this);
    }

    private void initAdapter() {
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setOnPhotoClickListener(this);

        // With the span lookup, a header at position 4 fills its own row, and the photos after it
        // start again in column 0.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date header rows take the whole width
                if (photoAdapter.getItemViewType(position) == 1002) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        photoRecyclerView.setAdapter(photoAdapter);

        // A second listener, next to the Phoenix one, that closes the header menu as soon as a
        // scroll starts.
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState != RecyclerView.SCROLL_STATE_IDLE && albumHeader != null) {
                    albumHeader.hideMenu();
                }
            }
        });
    }

    /**
     * Outside edit mode, a long press starts selection with only this photo. selectedPhotos is
     * reset, but puzzlePhotos keeps its earlier entries and gains this photo once.
     */
    @Override
    public void onPhotoLongClick(int position, PhotoInfo photoInfo, SquareLayout selectedFrame) {
        if (!editMode) {
            selectedPhotos.clear();
            selectedPhotos.add(photoInfo);
            if (!puzzlePhotos.contains(photoInfo)) {
                puzzlePhotos.add(photoInfo);
            }
            enterSelectionMode();
            if (albumHeader != null && puzzleMode) {
                albumHeader.setPhotos(puzzlePhotos);
            }
        }
    }

    /**
     * In edit mode a click toggles the photo in both selectedPhotos and puzzlePhotos. A checked
     * frame is scaled to 0.9 and an unchecked one back to 1.0, then the header count is updated.
     * Outside edit mode the click opens the browser.
     */
    @Override
    public void onPhotoClick(int position, PhotoInfo photoInfo, ImageView checkImage, SquareLayout selectedFrame) {
        if (editMode) {
            if (selectedPhotos.contains(photoInfo)) {
                selectedPhotos.remove(photoInfo);
                checkImage.setImageResource(R.drawable.album_white_unselect);
                setViewScale(1.0f, selectedFrame);

                if (puzzlePhotos.contains(photoInfo)) {
                    puzzlePhotos.remove(photoInfo);
                }
            } else {
                selectedPhotos.add(photoInfo);
                checkImage.setImageResource(R.drawable.album_selected);
                setViewScale(0.9f, selectedFrame);

                if (!puzzlePhotos.contains(photoInfo)) {
                    puzzlePhotos.add(photoInfo);
                }
            }
            if (albumHeader != null) {
                if (puzzleMode) {
                    albumHeader.setPhotos(puzzlePhotos);
                }
                albumHeader.setSelectedCount(selectedPhotos.size());
                albumHeader.hideMenu();
            }
        } else {
            try {
                // Caches the bounds of the visible items before the browser starts, so AlbumCache
                // matches the grid as it is now.
                cacheItemRects();

                // The index comes from recentPhotos, which has no header rows, while the browser
                // gets scannedPhotos, which does; the browser pages without the header rows.
                int index = recentPhotos.indexOf(photoInfo);
                // The browser gets the grid's layout manager, with delete and long click turned
                // off.
                PictureBrowseBuilder.newBuilder(this, PictureBrowseActivity.class).setLayoutManager(gridLayoutManager)
                        .setPhotoList(scannedPhotos).setCurrentPosition(index).setDeleteEnabled(false)
                        .setAnimationEnabled(true).setLongClickEnabled(false).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the on-screen rectangle of each laid-out item from the first visible position onward,
     * keyed by thumbnailUrl, and replaces the map in AlbumCache. Positions without a view are
     * skipped, so the loop walks to the end of the list while only items with a view add entries.
     */
    private void cacheItemRects() {
        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        Map<String, Rect> rectMap = new HashMap<>();
        for (int i = firstVisibleItem; i < scannedPhotos.size(); i++) {
            PhotoInfo itemInfo = scannedPhotos.get(i);

            Rect rect = new Rect();
            View view = gridLayoutManager.findViewByPosition(i);
            if (view == null) {
                continue;
            }
            view.getGlobalVisibleRect(rect);
            rectMap.put(itemInfo.thumbnailUrl, rect);
        }
        AlbumCache.getInstance().setCropRects(rectMap);
    }

    @Override
    public void onSelectionChanged(int position, PhotoInfo photoInfo, boolean isChecked) {
        if (isChecked) {
            try {
                // position indexes recentPhotos, which has no headers, and is mapped to its
                // adapter position in scannedPhotos. For example, photo 0 under one date header
                // maps to index 1.
                PhotoInfo item = recentPhotos.get(position);
                int index = scannedPhotos.indexOf(item);

                int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
                int lastItem = gridLayoutManager.findLastVisibleItemPosition();
                // Lowering lastItem by one treats the last visible position as outside the screen,
                // so an item there is scrolled to as well.
                if (lastItem > 0) {
                    lastItem = lastItem - 1;
                }

                // Keep the browsed item on screen so its bounds can be cached
                if (index < firstItem || index > lastItem) {
                    photoRecyclerView.scrollToPosition(index);
                }

                // Drops any pending refresh, then recaches now and again 100 ms later, after the
                // scroll has been laid out.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 100);
                handler.post(refreshRunnable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * editMode is set only when an adapter exists. In puzzle mode the header keeps its puzzle
     * state instead of the select state.
     */
    private void enterSelectionMode() {
        if (photoAdapter != null) {
            editMode = true;
            photoAdapter.setSelectionAndMode(selectedPhotos, editMode);
        }
        if (albumHeader != null && !puzzleMode) {
            albumHeader.showStatusSelect();
            albumHeader.setSelectedCount(selectedPhotos.size());
        }
    }

    /**
     * Clears selectedPhotos but not puzzlePhotos, so puzzle picks survive leaving selection.
     */
    private void exitSelectionMode() {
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
    public void onPrivacyBackClick() {
        super.onPrivacyBackClick();
        onBackPressed();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        exitSelectionMode();
        if (albumHeader != null) {
            albumHeader.hideMenu();
        }
    }

    @Override
    public void onDeleteClick() {
        super.onDeleteClick();
        // Nothing is done when the dialog is declined.
        showDeleteDialog(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onYes() {
                // The delete runs on the ".Privacy" folder, with no target path.
                startFileOperation(opDelete, getString(R.string.album_deleting), "", ".Privacy");
            }

            @Override
            public void onNo() {

            }
        });
    }

    @Override
    public void onMoveClick() {
        super.onMoveClick();
        showBottomSheet(true);
    }

    @Override
    public void onLockClick() {
        super.onLockClick();
        // Decrypting copies the selected photos back to the public DCIM/Camera folder
        // (opAddToAlbum).
        String targetFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DCIM" + "/" + "Camera";
        startFileOperation(opAddToAlbum, getString(R.string.album_decrypting), targetFolder, "Camera");
    }

    @Override
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);

        if (event instanceof PayloadEvent) {
            PhotoInfo photo = (PhotoInfo) ((PayloadEvent) event).payload;
            recentPhotos.add(0, photo);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            if (photoAdapter == null) {
                initAdapter();
            }
            scannedPhotos = PhotoDateGrouper.insertDateHeaders(recentPhotos);
            photoAdapter.setPhotos(scannedPhotos);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

        } else if (event instanceof ImageEvent) {

        }
    }

    @Override
    public void onFileOperationDone(boolean success) {
        super.onFileOperationDone(success);
        Log.e("debug", "onDataDealResult--state=" + success);
        setAlbumCacheEnabled(true);

        onBackClick();

        if (recentPhotos == null || recentPhotos.size() == 0) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        if (photoAdapter != null) {
            // editMode is false by now, because onBackClick has just left selection mode.
            photoAdapter.setSelectionAndMode(scannedPhotos, editMode);
        }

        loadPhotos();
    }

    @Override
    public void onPuzzleClick() {
        ArrayList<PhotoInfo> temps = new ArrayList<>();
        for (PhotoInfo photo : scannedPhotos) {
            if (photo.type == 1004) {
                temps.add(photo);
            }
        }
        if (scannedPhotos != null) {
            scannedPhotos.removeAll(temps);
        }
        photoAdapter.setPhotos(scannedPhotos);

        super.onPuzzleClick();
        setAlbumCacheEnabled(false);
    }

    @Override
    public void onPrivacySettingClick() {
        super.onPrivacySettingClick();
        Intent intent = new Intent();
        // Starts whatever activity handles this action string.
        intent.setAction("com.ralromex.selfie.beautycamera");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the photo picker opened by the add button.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Log.e("debug", "PrivacyActivity onActivityResult=100");
                setAlbumCacheEnabled(true);
                loadPhotos();
            }
        } else if (requestCode == 102) {
            // Leave when the lock screen was not passed
            if (resultCode != RESULT_OK) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onShareClick() {
        super.onShareClick();
        shareSelectedPhotos(true);
    }

    @Override
    public void onMoreClick(boolean action) {
        boolean selectedHasVideo = false;
        for (PhotoInfo info : selectedPhotos) {
            if (info.type == 1004) {
                selectedHasVideo = true;
                break;
            }
        }
        albumHeader.setAlbumPuzzleVisibility(!selectedHasVideo);
    }

    /**
     * Raw AsyncTask that is used once per load. onPreExecute runs on the UI thread to fix the
     * folder and clear scannedPhotos. loadPhotoFiles then scans on the executor thread into found,
     * and onLoadFinished publishes found on the UI thread.
     */
    class PrivacyLoadTask extends AsyncTask {

        SimpleDateFormat dateFormat;
        File directory;
        ArrayList<PhotoInfo> found = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPhotoFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            directory = getPrivacyDir();
            // scannedPhotos stays empty unless the load returns "ok" with at least one photo,
            // because only then is it rebuilt.
            scannedPhotos.clear();
            dateFormat = new SimpleDateFormat("MM dd, yyyy");
        }

        /**
         * Returns "ok" whenever the folder could be listed, even when it holds no files. It
         * returns "fail" when cancelled or when listFiles gives null, and in the null case it also
         * shows the empty view from the worker thread.
         */
        protected String loadPhotoFiles(String... params) {

            if (isCancelled()) {
                return "fail";
            }

            // listFiles returns null when the path is not a readable directory.
            File[] files = directory.listFiles();

            if (files != null) {
                // The scan fills its own list; recentPhotos is replaced on the UI thread when it
                // finishes, so loads that overlap do not add to each other's list.
                for (File image : files) {
                    if (isCancelled()) {
                        return "fail";
                    }
                    // Subfolders are skipped; only plain files become entries.
                    if (image.isFile()) {
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.thumbnailUrl = photoInfo.originalUrl = image.getAbsolutePath();

                        // The media id is looked up by path and narrowed to int.
                        photoInfo.photoId = (int) MediaHelper.queryImageId(PrivacyActivity.this, photoInfo.originalUrl);
                        photoInfo.name = image.getName();
                        photoInfo.date = image.lastModified();
                        photoInfo.style = 1001;
                        photoInfo.folder = ".Privacy";
                        photoInfo.resolveType();

                        Log.e("debug", "photoInfo--type=" + photoInfo.type);
                        found.add(photoInfo);
                    }
                }
                for (PhotoInfo photo : found) {
                    Log.e("debug", "--privacy-after--" + photo.date);
                }
                return "ok";
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                    }
                });
            }

            return "fail";
        }

        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            if (TextUtils.equals(result, "ok")) {
                // found replaces recentPhotos as a whole and is also handed to AlbumCache as the
                // private photo list.
                recentPhotos = found;
                AlbumCache.getInstance().setPrivacyPhotos(recentPhotos);
                if (recentPhotos.size() == 0) {
                    showEmptyView();
                } else {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (photoAdapter == null) {
                        initAdapter();
                    }
                    // Sorted by PhotoInfo's natural order before the date headers are inserted.
                    Collections.sort(recentPhotos);
                    scannedPhotos = PhotoDateGrouper.insertDateHeaders(recentPhotos);
                    photoAdapter.setPhotos(scannedPhotos);
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                showEmptyView();
            }
        }
    }

}
