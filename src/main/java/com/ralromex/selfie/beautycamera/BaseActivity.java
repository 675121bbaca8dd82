/*
 * Shared base for the album screens: it holds the selection and puzzle lists, runs photo file
 * operations in the background, and drives the share and puzzle flows. startFileOperation wraps
 * selectedPhotos in a FileOperationTask. That task shows a progress dialog, moves, copies or
 * deletes the files, and edits AlbumCache's album map and album-name list to match. When it
 * finishes, the dialog is dismissed and onFileOperationDone gets the result. The many empty
 * callbacks are hooks for subclasses; onBackClick is where shareSelectedPhotos and
 * onPuzzleBackClick end up.
 */
package com.ralromex.selfie.beautycamera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralromex.selfie.beautycamera.adapter.PhotoAdapter;
import com.ralromex.selfie.beautycamera.dialog.ConfirmDialog;
import com.ralromex.selfie.beautycamera.dialog.InputDialog;
import com.ralromex.selfie.beautycamera.dialog.SelectorBottomSheetDialog;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.FileHelper;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.view.AlbumHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses fill in the header callbacks and onFileOperationDone. The protected lists below are
 * shared by the selection, puzzle and file-operation code, so a subclass that changes them changes
 * what those flows act on.
 */
public abstract class BaseActivity extends com.common.android.activity.BaseActivity implements AlbumHeader.OnHeaderClickListener {

    /**
     * Album name that the bottom sheet never moves into.
     */
    protected
    String cameraAlbum = "camera";
    /**
     * Only the most recently started task is kept here, so only that one is cancelled in
     * onDestroy.
     */
    protected FileOperationTask fileTask = null;
    /**
     * Handed by reference to each FileOperationTask, so the task works on this very list rather
     * than a snapshot.
     */
    protected ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();
    /**
     * Set true by onPuzzleClick and cleared by onPuzzleBackClick, which also clears editMode.
     */
    protected boolean puzzleMode = false;
    protected boolean editMode = false;
    /**
     * Rebuilt from selectedPhotos by onPuzzleClick, without duplicates; onPuzzleStateClick accepts
     * it only with 1 to 9 entries.
     */
    protected ArrayList<PhotoInfo> puzzlePhotos = new ArrayList<>();
    /**
     * addToAlbum removes each successfully copied photo from this list and from recentPhotos.
     */
    protected ArrayList<PhotoInfo> scannedPhotos = new ArrayList<>();
    protected ArrayList<PhotoInfo> recentPhotos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaced on every showProgressDialog call, so update and dismiss only reach the newest
     * dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Operation codes matched in doInBackground. opMoveToDirectory runs moveToDirectory,
     * opAddToAlbum copies, opMoveToAlbum moves between albums and opDelete deletes; any other value
     * does no work yet still reports true.
     */
    public final int opMoveToDirectory = 1000;
    public final int opAddToAlbum = 1002;
    public final int opMoveToAlbum = 1003;
    public final int opDelete = 1004;

    protected AlbumHeader albumHeader = null;
    protected PhotoAdapter photoAdapter = null;

    /**
     * The listener alone decides what happens on confirm; this method only shows the delete
     * layout.
     */
    protected void showDeleteDialog(final ConfirmDialog.OnConfirmListener listener) {
        final Dialog dialog = new ConfirmDialog(this, listener);
        dialog.setContentView(R.layout.layout_delete_confirm);
        dialog.show();
    }

    /**
     * One task per batch. The constructor stores the inputs, onPreExecute prepares the dialog,
     * directory and album map, doInBackground dispatches on opType and publishes a 1-based count
     * per photo, and onPostExecute reports back.
     */
    class FileOperationTask extends AsyncTask<Integer, Integer, Boolean> {

        private int opType;
        private String title;
        private ArrayList<PhotoInfo> photos;
        private String targetPath;
        private String albumKey;
        private FileHelper fileHelper;
        private Map<String, ArrayList<PhotoInfo>> albumMap = null;

        public FileOperationTask(int opType, String title, String albumKey, ArrayList<PhotoInfo> photos, String targetPath) {
            this.opType = opType;
            this.title = title;
            this.photos = photos;
            this.targetPath = targetPath;
            this.albumKey = albumKey;
            fileHelper = FileHelper.getInstance();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null or empty list cancels the task before any dialog or directory is made.
            // doInBackground then sees isCancelled and returns false, and AsyncTask skips
            // onPostExecute for cancelled tasks.
            if (photos == null || photos.size() == 0) {
                this.cancel(true);
            } else {
                showProgressDialog(title, photos.size());
                // The target directory is created up front for every operation type, including
                // deletes.
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Fetched on the UI thread, but then edited from the background thread by the
                // operation methods below.
                albumMap = AlbumCache.getInstance().getAlbumPhotos();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the number of photos processed so far, matching the max that was set
            // from photos.size().
            updateProgressDialog(values[0]);
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            if (isCancelled()) {
                return false;
            } else {
                Log.e("rqy", "doInBackground--task=" + opType);
                if (opType == opMoveToDirectory) {
                    moveToDirectory(photos, targetPath);
                } else if (opType == opAddToAlbum) {
                    addToAlbum(photos);
                } else if (opType == opMoveToAlbum) {
                    moveAlbumPhotos(photos, targetPath);
                } else if (opType == opDelete) {
                    deletePhotos(photos);
                }
                // True means the loop ran. It does not mean every file succeeded; failed files
                // keep their old URLs and album membership.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dismissProgressDialog();
            // The boolean is forwarded as onFileOperationDone's success flag.
            onFileOperationDone(success);
        }

        /**
         * Moves each file into directory and takes it out of the album of its folder. For example,
         * directory "/p/.Privacy" and name "a.jpg" give "/p/.Privacy/a.jpg".
         */
        private void moveToDirectory(final ArrayList<PhotoInfo> photos, final String directory) {
            ArrayList<PhotoInfo> currentPhotos = albumMap.get(albumKey);
            for (int i = 0; i < photos.size(); i++) {
                if (isCancelled()) {
                    return;
                }
                PhotoInfo info = photos.get(i);
                String toFile = directory + "/" + info.name;
                // The selection may span albums: "/sdcard/DCIM/Camera/a.jpg" is listed under "Camera".
                ArrayList<PhotoInfo> folderPhotos = albumMap.get(new File(info.originalUrl).getParentFile().getName());
                boolean ok = fileHelper.moveFile(BaseActivity.this, info.originalUrl, toFile);
                if (ok) {
                    // On success the PhotoInfo is rewritten in place, so every list holding the
                    // same object now sees the new path.
                    info.originalUrl = toFile;
                    info.thumbnailUrl = toFile;
                    if (folderPhotos != null) {
                        folderPhotos.remove(info);
                    }
                }
                publishProgress(i + 1);
            }
            // An album left empty is dropped from both the map and the name list. A cancel
            // mid-loop returns before this cleanup.
            if (currentPhotos == null || currentPhotos.size() == 0) {
                albumMap.remove(albumKey);
                AlbumCache.getInstance().getAlbumNames().remove(albumKey);
            } else {
                albumMap.put(albumKey, currentPhotos);
            }
        }

        /**
         * A missing albumKey gets a fresh list, and its name is registered at once, before any
         * copy has succeeded.
         */
        private void addToAlbum(final ArrayList<PhotoInfo> photos) {
            ArrayList<PhotoInfo> currentPhotos;
            if (albumMap.containsKey(albumKey)) {
                currentPhotos = albumMap.get(albumKey);
            } else {
                currentPhotos = new ArrayList<>();
                AlbumCache.getInstance().getAlbumNames().add(albumKey);
            }
            for (int i = 0; i < photos.size(); i++) {
                if (isCancelled()) {
                    return;
                }
                PhotoInfo info = photos.get(i);
                String toFile = targetPath + "/" + info.name;
                // Copy rather than move: the source file stays, but the PhotoInfo object is moved
                // over to the new album.
                boolean ok = fileHelper.copyAndScan(BaseActivity.this, info.originalUrl, toFile);
                if (ok) {
                    scannedPhotos.remove(info);
                    recentPhotos.remove(info);
                    info.originalUrl = toFile;
                    info.thumbnailUrl = toFile;
                    info.folder = albumKey;
                    currentPhotos.add(info);
                }
                publishProgress(i + 1);
            }
            Collections.sort(currentPhotos);
            albumMap.put(albumKey, currentPhotos);
        }

        /**
         * Moves photos from their current folder albums into albumKey; each photo is removed from
         * the list of its own folder.
         */
        private void moveAlbumPhotos(final ArrayList<PhotoInfo> photos, final String directory) {
            if (photos.size() == 0) {
                return;
            }
            ArrayList<PhotoInfo> currentPhotos;
            if (albumMap.containsKey(albumKey)) {
                currentPhotos = albumMap.get(albumKey);
            } else {
                currentPhotos = new ArrayList<>();
                AlbumCache.getInstance().getAlbumNames().add(albumKey);
            }
            for (int i = 0; i < photos.size(); i++) {
                if (isCancelled()) {
                    return;
                }
                PhotoInfo info = photos.get(i);
                // For example, "/sdcard/DCIM/Camera/a.jpg" gives folder name "Camera", which is then
                // used as a key into albumMap.
                ArrayList<PhotoInfo> parentPhotos = albumMap.get(new File(info.originalUrl).getParentFile().getName());
                String toFile = directory + "/" + info.name;
                boolean ok = fileHelper.moveAndScan(BaseActivity.this, info.originalUrl, toFile);
                if (ok) {
                    if (parentPhotos != null) {
                        parentPhotos.remove(info);
                    }
                    info.originalUrl = toFile;
                    info.thumbnailUrl = toFile;
                    info.folder = albumKey;
                    currentPhotos.add(info);
                }
                publishProgress(i + 1);
            }
            // The source lists were edited in place; the destination gains the moved photos and is
            // kept newest first, as the date grouping needs.
            Collections.sort(currentPhotos);
            albumMap.put(albumKey, currentPhotos);
        }

        /**
         * Deletes each file and its image and video media entries, then drops the album if it
         * becomes empty.
         */
        private void deletePhotos(final ArrayList<PhotoInfo> photos) {
            ArrayList<PhotoInfo> currentPhotos = null;
            boolean removeable = false;
            // The key loop only logs; it changes nothing.
            for (String str : albumMap.keySet()) {
                Log.e("rqy", "str=" + str);
            }
            if (albumMap.containsKey(albumKey)) {
                currentPhotos = albumMap.get(albumKey);
                removeable = true;
            }
            // Unlike the other operations, this loop never checks isCancelled and publishes no
            // progress, so the bar stays at zero.
            for (PhotoInfo info : photos) {
                File file = new File(info.originalUrl);
                fileHelper.deleteRecursive(file);
                fileHelper.removeImageEntry(BaseActivity.this, info.originalUrl);
                fileHelper.removeVideoEntry(BaseActivity.this, info.originalUrl);
                if (removeable) {
                    currentPhotos.remove(info);
                }
            }
            if (removeable) {
                if (currentPhotos == null || currentPhotos.size() == 0) {
                    albumMap.remove(albumKey);
                    AlbumCache.getInstance().getAlbumNames().remove(albumKey);
                }
            }
        }
    }

    /**
     * Each call builds a new task on its own new single-thread executor and stores it in fileTask;
     * the executor's thread ends once the task has run.
     */
    protected void startFileOperation(int opType, String title, String targetPath, String albumKey) {
        fileTask = new FileOperationTask(opType, title, albumKey, selectedPhotos, targetPath);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        fileTask.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * The inPrivacy flag picks the sheet's mode and is passed to the dialog inverted; the
     * listener branches on the album name the sheet reports.
     */
    protected void showBottomSheet(final boolean inPrivacy) {
        SelectorBottomSheetDialog moveDialog = new SelectorBottomSheetDialog(BaseActivity.this,
                !inPrivacy,
                new SelectorBottomSheetDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String albumName, String albumPath) {
                        // Row "1000" opens the create-album dialog and "1001" calls onLockClick,
                        // but only outside the private album. In the private album every other
                        // row goes to onLockClick.
                        if (TextUtils.equals(albumName, "1000")) {
                            if (!inPrivacy) {
                                showCreateAlbumDialog();
                            }
                        } else if (TextUtils.equals(albumName, "1001")) {
                            if (!inPrivacy) {
                                onLockClick();
                            }
                        } else {
                            if (inPrivacy) {
                                onLockClick();
                            } else {
                                if (!TextUtils.equals(albumName, cameraAlbum)) {
                                    // Moving into the album named by the cameraAlbum field is
                                    // skipped.
                                    startFileOperation(opMoveToAlbum, getString(R.string.album_moving), albumPath, albumName);
                                }
                            }
                        }
                    }
                });
        moveDialog.setContentView(R.layout.layout_bottom_sheet_dialog);
        moveDialog.loadData();
        moveDialog.show();
    }

    /**
     * Turns a typed name into a target folder and starts a move of the selected photos into it.
     * Empty input does nothing.
     */
    private void showCreateAlbumDialog() {
        Dialog dialog = new InputDialog(BaseActivity.this,
                new InputDialog.OnInputListener() {
                    @Override
                    public void onInput(String albumName) {
                        if (TextUtils.isEmpty(albumName)) {
                            return;
                        }
                        String folderPath;
                        // An existing album with photos reuses their folder; for example, a first
                        // photo at "/x/Trip/1.jpg" gives "/x/Trip". Otherwise the folder is
                        // "<external storage root>/Trip".
                        if (AlbumCache.getInstance().getAlbumNames().contains(albumName)) {
                            ArrayList<PhotoInfo> photoInfos = AlbumCache.getInstance().getAlbumPhotos().get(albumName);
                            if (photoInfos != null && photoInfos.size() != 0) {
                                PhotoInfo photoInfo = photoInfos.get(0);
                                folderPath = new File(photoInfo.originalUrl).getParentFile().getAbsolutePath();
                            } else {
                                folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + albumName;
                            }
                        } else {
                            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + albumName;
                        }
                        // If the name is new, moveAlbumPhotos creates its album entry and
                        // registers the name.
                        startFileOperation(opMoveToAlbum, getString(R.string.album_moving), folderPath, albumName);
                    }
                });
        dialog.setContentView(R.layout.layout_create_album);
        dialog.show();
    }

    /**
     * A new dialog is built on each call. It has no cancel-on-outside-touch, so the task's
     * completion is what closes it.
     */
    protected void showProgressDialog(String title, int max) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(max);
        progressDialog.setTitle(title);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void updateProgressDialog(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the task is cancelled, because a cancelled task never
        // reaches onPostExecute to dismiss it.
        dismissProgressDialog();
        if (fileTask != null) {
            fileTask.cancel(true);
            fileTask = null;
        }
        super.onDestroy();
    }

    protected void setViewScale(float value, View view) {
        // Any exception from scaling is printed and swallowed, so callers never see a failure.
        try {
            view.setScaleX(value);
            view.setScaleY(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook. shareSelectedPhotos, onPuzzleBackClick and through it onPuzzleStateClick all end
     * here, so subclasses decide what "back" means.
     */
    @Override
    public void onBackClick() {

    }

    @Override
    public void onAlbumSettingClick() {

    }

    @Override
    public void onAlbumPrivacyClick() {

    }

    @Override
    public void onShareClick() {

    }

    @Override
    public void onDeleteClick() {

    }

    @Override
    public void onMoveClick() {

    }

    @Override
    public void onLockClick() {

    }

    @Override
    public void onAlbumSelected(String album, String name) {

    }


    /**
     * Does nothing for a null or empty selection. One photo is sent with ACTION_SEND; two or more
     * are sent as a copy of the list with ACTION_SEND_MULTIPLE.
     */
    public void shareSelectedPhotos(boolean quitAfterShare) {
        if (selectedPhotos != null && selectedPhotos.size() != 0) {
            if (selectedPhotos.size() == 1) {
                shareSinglePhoto(selectedPhotos.get(0).originalUrl);
            } else {
                shareMultiplePhotos(new ArrayList<>(selectedPhotos));
            }
            // After sharing, the screen either goes back or keeps the screen and clears the
            // selection.
            if (quitAfterShare) {
                onBackClick();
            } else {
                selectedPhotos.clear();
            }
        }
    }

    private void shareSinglePhoto(String url) {
        // Hands the file through the app's FileProvider, and wraps the intent in a chooser titled
        // share_title.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(url));
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_title));
        startActivity(shareIntent);
    }

    private void shareMultiplePhotos(ArrayList<PhotoInfo> photos) {
        ArrayList<Uri> list = new ArrayList<>();
        for (PhotoInfo info : photos) {
            list.add(FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(info.originalUrl)));
        }
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        shareIntent.setType("image/*");
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_title));
        startActivity(shareIntent);
    }

    protected void setAlbumCacheEnabled(boolean enabled) {
        // Only forwards the flag to AlbumCache's "data changed" flag.
        AlbumCache.getInstance().setDataChanged(enabled);
    }

    @Override
    public void onPuzzleBackClick() {
        // Leaves puzzle and edit modes and empties the puzzle list before hiding the header's
        // list, then falls through to onBackClick.
        puzzleMode = false;
        editMode = false;
        puzzlePhotos.clear();
        if (albumHeader != null) {
            albumHeader.hidePuzzleList();
        }
        onBackClick();
    }

    @Override
    public void onPhotoClick(PhotoInfo photo, int position) {
        // Removes the photo from both the selection and the puzzle list, then refreshes whichever
        // of the adapter and header exist.
        selectedPhotos.remove(photo);
        puzzlePhotos.remove(photo);
        if (photoAdapter != null) {
            photoAdapter.setSelectionAndMode(selectedPhotos, editMode);
        }
        if (albumHeader != null) {
            albumHeader.setPhotos(puzzlePhotos);
        }
    }

    @Override
    public void onPuzzleStateClick() {
        // Needs 1 to 9 puzzle photos; an empty list or ten or more does nothing. A copy goes to
        // PhotoSelectionHolder because onPuzzleBackClick clears puzzlePhotos right after.
        if (puzzlePhotos != null && puzzlePhotos.size() != 0) {
            if (puzzlePhotos.size() > 9) {
                return;
            }
            PhotoSelectionHolder.setSelectedPhotos(new ArrayList<>(puzzlePhotos));
            startActivity(new Intent(this, PuzzleActivity.class));
            onPuzzleBackClick();
        }
    }

    @Override
    public void onPuzzleClick() {
        Log.d("puzzle", "puzzle click");
        // Without an albumHeader nothing happens, and puzzleMode stays false.
        if (albumHeader != null) {
            albumHeader.showPuzzleList();
            albumHeader.hideStatusSelect();
            puzzleMode = true;
            if (puzzlePhotos != null) {
                puzzlePhotos.clear();
            } else {
                puzzlePhotos = new ArrayList<>();
            }
            if (selectedPhotos != null) {
                // Keeps the selection order and skips photos already added, so duplicates in
                // selectedPhotos appear once.
                for (PhotoInfo photo : selectedPhotos) {
                    if (!puzzlePhotos.contains(photo)) {
                        puzzlePhotos.add(photo);
                    }
                }
            }
            albumHeader.setPhotos(puzzlePhotos);
        }
    }

    /**
     * Empty hook run after each file task. success is false only when the task stopped at the
     * isCancelled check.
     */
    public void onFileOperationDone(boolean success) {

    }


    protected File getPrivacyDir() {
        // Creates the ".Privacy" folder under the public Pictures directory on first use and
        // returns it, whether or not creation succeeded.
        File privacyPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Privacy");
        if (!privacyPath.exists()) {
            privacyPath.mkdirs();
        }
        return privacyPath;
    }

    /*开始****************************回调动作******************开始********************************************************/
    @Override
    public void initViews() {

    }

    // privacy
    @Override
    public void onPrivacyBackClick() {

    }

    /**
     * The privacy and gallery callbacks from here to the end are empty hooks for subclasses that
     * need them.
     */
    @Override
    public void onPrivacySettingClick() {

    }

    @Override
    public void onPrivacySelectBackClick() {

    }

    @Override
    public void onPrivacyOkClick() {

    }

    //gallery
    @Override
    public void onGalleryBackClick() {

    }

    @Override
    public void onGalleryDetailClick() {

    }

    @Override
    public void onGalleryCollapseClick() {

    }

    @Override
    public void onGalleryDeleteClick() {

    }

    @Override
    public void onGalleryBeautifyClick() {

    }

    @Override
    public void onGalleryShare() {

    }
/*结束****************************回调动作******************结束********************************************************/
}
