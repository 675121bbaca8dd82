/*
 * Shows one album's photos in a three-column grid so the user can pick them either for a puzzle or
 * for the privacy folder. onCreate binds the views, builds the grid and the album header, and
 * fills the grid from the album map held in AlbumCache. When that cache is empty, a MediaScanTask
 * runs and onScanComplete stores its result back in the cache and redraws. The selection list,
 * current album name and edit flag are inherited state shared with the header and adapter, which
 * call back into this activity through the listener methods. Almost every exit path ends in
 * finish.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.MediaScanCallback;
import com.ralromex.selfie.beautycamera.tool.MediaScanTask;
import com.ralromex.selfie.beautycamera.tool.PhotoDateGrouper;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;
import com.ralromex.selfie.beautycamera.view.SquareLayout;
import com.common.android.f.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives item taps from PhotoAdapter and header events from AlbumHeader, and also acts as the
 * scan callback, so all three drive the same inherited selection state.
 */
public class PhotoSelectActivity extends BaseActivity implements PhotoAdapter.PhotoItemListener, MediaScanCallback {
    /**
     * The current album's entries after video filtering and with date headers inserted; rebuilt
     * from scratch on every showAlbumPhotos call.
     */
    private ArrayList<PhotoInfo> albumPhotos = null;
    private AlbumHeader albumHeader = null;
    private PhotoAdapter photoAdapter = null;
    /**
     * Set only when the cache was empty at header setup; cancelled in onDestroy so a pending scan
     * is stopped together with the activity.
     */
    private MediaScanTask photoLoadTask;
    /**
     * Album name to photo list, taken from or stored into AlbumCache; showAlbumPhotos reads it
     * with the inherited cameraAlbum as key.
     */
    private Map<String, ArrayList<PhotoInfo>> albumMap;
    private ArrayList<String> albumNames;
    private LinearLayout emptyLayout;
    private LinearLayout headerContainer;
    private RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        // onPuzzleBackClick already calls finish; it runs first so its base handling happens
        // before the default back action.
        onPuzzleBackClick();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        // Set before showAlbumPhotos passes it to the adapter, and cleared again in onDestroy
        // because the flag is inherited state.
        editMode = true;
        // Views must be bound first: initAlbumHeader adds into headerContainer, and
        // showAlbumPhotos toggles emptyLayout.
        bindViews();
        initRecyclerView();
        initAlbumHeader();
        // Runs after initAlbumHeader because it calls methods on albumHeader.
        refreshHeader();
        showAlbumPhotos();
    }

    @Override
    protected void onDestroy() {
        // fileTask is inherited and is started by startFileOperation, for example from
        // onPrivacyOkClick.
        if (fileTask != null) {
            fileTask.cancel(true);
        }
        if (photoLoadTask != null) {
            photoLoadTask.cancel(true);
        }
        editMode = false;
        super.onDestroy();
    }

    private void bindViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        headerContainer = (LinearLayout) findViewById(R.id.layoutHeaderContainer);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pause image loading while scrolling, resume when idle
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    com.facebook.fresco.helper.Phoenix.resume();

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    com.facebook.fresco.helper.Phoenix.pause();
                }
            }
        });
    }

    private void initRecyclerView() {
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setOnPhotoClickListener(this);
        // Three spans per row; the lookup below decides how many each item uses.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // date header items span the full row
                return photoAdapter.getItemViewType(position) == 1002 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(photoAdapter);
    }

    private void initAlbumHeader() {
        if (albumHeader == null) {
            // Inflated with a null parent, so the XML layout params are not applied; explicit
            // MATCH_PARENT params are given at addView instead.
            albumHeader = (AlbumHeader) LayoutInflater.from(this).inflate(R.layout.layout_album_header, null);
            albumHeader.setIsShouldShowAlbums(true);
            albumHeader.setOnHeaderClickEventListener(this);
            headerContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            headerContainer.addView(albumHeader, layoutParams);
        }
        // The cache is read on every call; when it is empty the scan starts asynchronously and the
        // header is filled now with what the cache holds and again in onScanComplete.
        albumMap = AlbumCache.getInstance().getAlbumPhotos();
        albumNames = AlbumCache.getInstance().getAlbumNames();
        if (albumMap == null || albumMap.size() == 0) {
            loadAlbums();
        }
        albumHeader.setAlbums(albumMap, albumNames);
        albumHeader.setAlbumName(cameraAlbum);
        albumHeader.collapseAlbumList();
    }

    private void loadAlbums() {
        photoLoadTask = new MediaScanTask(this, this);
        // A fresh single-thread executor per load keeps the scan off the shared AsyncTask pool; its
        // thread ends once the scan has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        photoLoadTask.executeOnExecutor(executor, new String[0]);
        executor.shutdown();
    }

    @Override
    public void onScanComplete(ArrayList<PhotoInfo> allPhotos,
                               Map<String, ArrayList<PhotoInfo>> albumMap, ArrayList<String> albumNames) {
        this.albumMap = albumMap;
        this.albumNames = albumNames;
        // The cache is filled before the guard below, so a re-run of initAlbumHeader finds data
        // and does not start a second scan unless this scan found nothing.
        AlbumCache.getInstance().setAlbumPhotos(albumMap);
        AlbumCache.getInstance().setAlbumNames(albumNames);

        if (albumHeader == null) {
            initAlbumHeader();
        }

        albumHeader.setAlbums(this.albumMap, this.albumNames);
        albumHeader.setAlbumName(cameraAlbum);
        // The grid is only redrawn when the currently chosen album exists among the scanned names;
        // otherwise the empty view is shown.
        if(albumNames.contains(cameraAlbum)){
            showAlbumPhotos();
         }else{
            emptyLayout.setVisibility(View.VISIBLE);
         }

    }

    private void refreshHeader() {
        if (PhotoSelectionHolder.isSelectionMode()) {
            // In selection mode the earlier selection comes from PhotoSelectionHolder, so
            // previously picked photos stay picked; it falls back to an empty list.
            selectedPhotos = PhotoSelectionHolder.getSelectedPhotos();
            if (selectedPhotos == null) {
                selectedPhotos = new ArrayList<>();
            }
            if (albumHeader != null) {
                albumHeader.showPuzzleList();
            }
            albumHeader.setPhotos(selectedPhotos);
        } else {
            if (albumHeader != null) {
                albumHeader.showPrivacySelect();
            }
        }

    }

    private void showAlbumPhotos() {
        ArrayList<PhotoInfo> photos = albumMap.get(cameraAlbum);
        if (photos == null || photos.size() == 0) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Copying keeps the filtering below from changing the list held in the cache.
        albumPhotos = new ArrayList<>();
        albumPhotos.addAll(photos);
        if (PhotoSelectionHolder.isSelectionMode()) {
            // videos cannot be used in a puzzle
            ArrayList<PhotoInfo> tempPhotos = new ArrayList<>();
            for (PhotoInfo photoInfo : albumPhotos) {
                if (photoInfo.type == 1004) {
                    tempPhotos.add(photoInfo);
                }
            }
            // Videos are collected first and removed afterwards because removing while iterating
            // the same list with for-each would throw ConcurrentModificationException.
            albumPhotos.removeAll(tempPhotos);
        }
        emptyLayout.setVisibility(View.GONE);

        // Headers are inserted after filtering, so grouping sees only the photos that remain; the
        // returned list replaces albumPhotos.
        albumPhotos = PhotoDateGrouper.insertDateHeaders(albumPhotos);

        if (photoAdapter == null) {
            initRecyclerView();
        }

        // The adapter gets the selection too, so photos already chosen can be shown as selected.
        photoAdapter.setPhotosWithSelection(albumPhotos, editMode, selectedPhotos);

    }

    @Override
    public void onAlbumSelected(String albumName, String albumId) {
        super.onAlbumSelected(albumName, albumId);
        // Updates the inherited album name first, because both the header label and
        // showAlbumPhotos read it.
        cameraAlbum = albumName;
        if (albumHeader != null) {
            albumHeader.setAlbumName(cameraAlbum);
        }
        showAlbumPhotos();
    }

    @Override
    public void onPrivacySelectBackClick() {
        super.onPrivacySelectBackClick();
        finish();
    }

    @Override
    public void onPrivacyOkClick() {
        super.onPrivacyOkClick();
        File directory = getPrivacyDir();
        // The move is applied to the current album, with the privacy directory as target and an
        // encrypting message as progress text.
        startFileOperation(opMoveToDirectory,
                getString(R.string.album_encrypting), directory.getAbsolutePath(), cameraAlbum);
    }

    @Override
    public void onPhotoLongClick(int index, PhotoInfo photo, SquareLayout itemView) {

    }

    @Override
    public void onPhotoClick(int index, PhotoInfo photo, ImageView selectIcon,
                               SquareLayout itemView) {
        // In selection mode with nine photos chosen, a tap on another photo shows the toast; a
        // tap on a chosen one still removes it.
        if (PhotoSelectionHolder.isSelectionMode() && selectedPhotos.size() == 9 && !selectedPhotos.contains(photo)) {
            Toast.makeText(this, R.string.album_puzzle_nine_option,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Tapping toggles: a chosen photo is removed and its icon scales back, an unchosen one
            // is added and its icon scales to 0.9.
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
                selectIcon.setImageResource(R.drawable.album_white_unselect);
                ViewAnimationUtils.scaleFrom(itemView, 0.9f);
            } else {
                selectedPhotos.add(photo);
                selectIcon.setImageResource(R.drawable.album_selected);
                ViewAnimationUtils.scaleTo(itemView, 0.9f);
            }
            albumHeader.setPhotos(selectedPhotos);
        }
    }

    @Override
    public void onFileOperationDone(boolean success) {
        super.onFileOperationDone(success);
        if (success) {
            // The result code tells the caller whether the operation ran.
            setResult(RESULT_OK, null);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }

    @Override
    public void onPuzzleStateClick() {
        Logger.log("rqy", "--onPuzzleNext");
        // A puzzle needs two to nine photos: 1 photo shows album_puzzle_option, 10 photos show the
        // nine-photo message.
        if (selectedPhotos != null && selectedPhotos.size() > 1) {
            if(selectedPhotos.size() > 9){
                Toast.makeText(this, getString(R.string.album_puzzle_nine_option),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            AndroidSdk.track("编辑中拼图界面", "下一步按钮", "", 1);
            // The selection is handed to PuzzleActivity through PhotoSelectionHolder, while only
            // the caller's "from" extra travels in the intent.
            PhotoSelectionHolder.setSelectedPhotos(selectedPhotos);
            Intent originIntent = getIntent();
            Intent intent = new Intent(this, PuzzleActivity.class);
            intent.putExtra("from", originIntent != null ? originIntent.getStringExtra("from") : null);
            startActivity(intent);
            onPuzzleBackClick();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.album_puzzle_option),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPuzzleBackClick() {
        Logger.log("rqy", "--onPuzzleBack");
        super.onPuzzleBackClick();
        finish();
    }

    @Override
    public void onPhotoClick(PhotoInfo photo, int index) {
        Logger.log("rqy", "--onPuzzleEdit");
        // Removes the photo from both inherited lists, then gives the adapter and header the
        // shortened selection list.
        selectedPhotos.remove(photo);
        puzzlePhotos.remove(photo);
        if (photoAdapter != null) {
            photoAdapter.setSelectionAndMode(selectedPhotos, editMode);
        }
        if (albumHeader != null) {
            albumHeader.setPhotos(selectedPhotos);
        }
    }
}
