/*
 * Builds a collage from the photos in PhotoSelectionHolder. PuzzleLoadTask decodes them off the UI
 * thread and asks PuzzleUtils for layouts that match the photo count. The first layout is then
 * applied to the SquarePuzzleView, and the horizontal list offers the rest. Picking another layout
 * clears the pieces and refills them from the same bitmaps. Saving either posts the rendered view
 * as a BitmapEvent when the "from" extra is "edit", or writes a file into the "camera" album,
 * records it in AlbumCache and opens AlbumActivity.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralromex.selfie.beautycamera.adapter.PuzzleLayoutAdapter;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.common.android.event.BitmapEvent;
import com.common.android.f.ImageStorage;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PuzzleActivity extends AppCompatActivity implements PuzzleLayoutAdapter.OnLayoutClickListener {

    /**
     * Used both as the folder the saved file is created in and as the AlbumCache key.
     */
    private String albumName = "camera";
    private RecyclerView puzzleTypeRecycler;
    private PuzzleLayoutAdapter typeAdapter = null;

    /**
     * Both lists are filled by PuzzleLoadTask; bitmaps is replaced with a new list in
     * onPreExecute.
     */
    private ArrayList<PuzzleLayout> puzzleLayouts = null;

    private ArrayList<Bitmap> bitmaps = null;
    private SquarePuzzleView puzzleView;
    private int currentLayoutIndex = 0;
    /**
     * Read by onBackPressed to choose between RESULT_OK and RESULT_CANCELED.
     */
    private boolean hasSaved = false;

    PuzzleLoadTask loadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        initViews();
        initTypeList();
        configurePuzzleView();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Stops a load still in progress and drops the pieces held by the view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (puzzleView != null) {
            puzzleView.clearPieces();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (hasSaved) {
            setResult(RESULT_OK, null);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        super.onBackPressed();
    }

    /**
     * Finishes without setting a result, unlike onBackPressed.
     */
    public void onBackClick(View v) {
        finish();
    }

    public void onPuzzleSave(View v) {
        final Intent intent = getIntent();
        if (intent != null) {
            Log.d("from", "from photo puzzle--" + intent.getStringExtra("from"));
        }
        // Any non-null "from" ends here without saving a file, and only "edit" posts the bitmap
        // and closes the screen.
        if (intent != null && intent.getStringExtra("from") != null) {
            String from = intent.getStringExtra("from");
            // Opened from the editor: hand the rendered puzzle back instead of saving it
            if (from.equals("edit")) {
                Bitmap bitmap = ImageStorage.renderView(puzzleView);
                // Handed over through EventBus to whichever subscriber takes BitmapEvent.
                org.greenrobot.eventbus.EventBus.getDefault().post(new BitmapEvent(bitmap));
                finish();
            }
            return;
        }

        final File file = ImageStorage.createImageFile(this, albumName);
        ImageStorage.savePuzzle(PuzzleActivity.this, puzzleView, file, 100,
                new ImageStorage.SaveCallback() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(PuzzleActivity.this, R.string.album_save_success, Toast.LENGTH_LONG).show();

                        PhotoInfo newPhoto = new PhotoInfo();
                        newPhoto.originalUrl = file.getAbsolutePath();
                        newPhoto.thumbnailUrl = file.getAbsolutePath();
                        newPhoto.name = file.getName();
                        newPhoto.type = 1003;
                        newPhoto.style = 1001;
                        newPhoto.date = file.lastModified();
                        newPhoto.folder = albumName;

                        // Updates the cached album map in place: an existing list gets the new
                        // photo at its front, while a new album gets a one-item list and its name
                        // added to the album names.
                        Map<String, ArrayList<PhotoInfo>> albumMap = AlbumCache.getInstance().getAlbumPhotos();
                        if (albumMap.containsKey(albumName)) {
                            ArrayList<PhotoInfo> temps = albumMap.get(albumName);
                            temps.add(0, newPhoto);
                            albumMap.put(albumName, temps);
                        } else {
                            ArrayList<PhotoInfo> newPhotos = new ArrayList<>();
                            newPhotos.add(newPhoto);
                            albumMap.put(albumName, newPhotos);
                            AlbumCache.getInstance().getAlbumNames().add(albumName);
                        }

                        hasSaved = true;
                        // Marks the cache as changed before AlbumActivity opens.
                        AlbumCache.getInstance().setDataChanged(true);
                        startActivity(new Intent(PuzzleActivity.this, AlbumActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(PuzzleActivity.this, R.string.album_save_fail, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void initViews() {
        puzzleView = (SquarePuzzleView) findViewById(R.id.puzzleImage);
        puzzleTypeRecycler = (RecyclerView) findViewById(R.id.puzzleTypeRecyclerView);
        View save = findViewById(R.id.puzzleSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPuzzleSave(v);
            }
        });
    }

    private void initTypeList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        puzzleTypeRecycler.setLayoutManager(layoutManager);
        typeAdapter = new PuzzleLayoutAdapter(this);
        typeAdapter.setOnLayoutClickListener(this);
        puzzleTypeRecycler.setAdapter(typeAdapter);
    }

    private void configurePuzzleView() {
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(4);
        puzzleView.setLineColor(Color.BLACK);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setPiecePadding(10);
    }

    /**
     * Fills every area of the layout. With 2 bitmaps and a layout of 4 areas, the pieces get
     * bitmaps 0, 1, 0, 1, and when there are no more areas than bitmaps all bitmaps are added
     * once.
     */
    private void applyLayout(PuzzleLayout layout) {
        if (puzzleView != null) {
            puzzleView.setPuzzleLayout(layout);
            int photoCount = bitmaps.size();
            // Repeat the photos when the layout has more pieces than there are photos
            if (layout.getAreaCount() > photoCount) {
                for (int i = 0; i < layout.getAreaCount(); i++) {
                    puzzleView.addPiece(bitmaps.get(i % photoCount));
                }
            } else {
                puzzleView.addPieces(bitmaps);
            }
        }
    }

    private void startLoading() {
        loadTask = new PuzzleLoadTask();
        // A new single-thread executor per load, shut down right after so its thread ends once the
        // load has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        loadTask.executeOnExecutor(executor, new String[0]);
        executor.shutdown();
    }

    class PuzzleLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmaps((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onBitmapsLoaded((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bitmaps = new ArrayList<>();
        }

        /**
         * Returns false when cancelled, when there is no selection or when PuzzleUtils has no
         * layouts for the count. Photos that fail to decode are skipped, so bitmaps can end up
         * shorter than the photo list.
         */
        protected Boolean loadBitmaps(String... params) {

            if (isCancelled()) {
                return false;
            }

            ArrayList<PhotoInfo> photos = PhotoSelectionHolder.getSelectedPhotos();
            if (photos == null) {
                return false;
            }

            if (isCancelled()) {
                return false;
            }

            // Layouts are chosen by the number of selected photos, not by the number of bitmaps
            // that decode.
            puzzleLayouts = PuzzleUtils.getPuzzleLayouts(photos.size());
            if (puzzleLayouts != null) {
                for (PhotoInfo photo : photos) {
                    if (isCancelled()) {
                        return false;
                    }
                    Bitmap bitmap = loadBitmap(photo.originalUrl);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }

                return true;
            }

            return false;
        }

        /**
         * Ignores the returned flag and checks the lists themselves, so nothing is shown when
         * either is empty.
         */
        protected void onBitmapsLoaded(Boolean result) {
            super.onPostExecute(result);
            if (bitmaps == null || bitmaps.size() == 0 || puzzleLayouts == null || puzzleLayouts.size() == 0) {
                return;
            }
            if (typeAdapter == null) {
                initTypeList();
            }
            // Always starts from the first layout, which matches the first entry of the type list.
            currentLayoutIndex = 0;
            applyLayout(puzzleLayouts.get(currentLayoutIndex));
            typeAdapter.setPuzzleData(puzzleLayouts, bitmaps);
        }
    }

    @Override
    public void onLayoutClick(PuzzleLayout layout, int theme, int type) {
        // The clicked layout is rebuilt for the decoded bitmap count, and the pieces are cleared
        // first so the view holds only the refill.
        PuzzleLayout newLayout = PuzzleUtils.getPuzzleLayout(type, bitmaps.size(), theme);
        puzzleView.clearPieces();
        applyLayout(newLayout);
    }

    private Bitmap loadBitmap(String path) {
        return ImageLoader.loadBitmap(PuzzleActivity.this, path);
    }
}
