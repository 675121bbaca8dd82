/*
 * Shows one album's photos full-screen in a paging view and lets the user inspect, share, edit,
 * move, delete, lock or unlock the photo on screen. onCreate binds the views, reads the folder
 * name and start page from the intent, takes that folder's list from AlbumCache (or its privacy
 * list) and builds the pager adapter. Later changes swap a fresh list into the same adapter. Each
 * action works on photos.get(viewPager.getCurrentItem()), changes the album cache, sets
 * resultChanged and then calls refreshPager, which closes the screen once the list is empty. The
 * info panel is filled from the file's EXIF tags, each row revealed only when its value is
 * present, with a map for photos that carry GPS coordinates.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.adapter.PhotoPagerAdapter;
import com.ralromex.selfie.beautycamera.dialog.ConfirmDialog;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.FileHelper;
import com.ralromex.selfie.beautycamera.tool.FileUtils;
import com.ralromex.selfie.beautycamera.tool.GeocodeManager;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.common.android.f.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class GalleryActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Scrolling info panel; the layout and TextView pairs below are its rows, each hidden by
     * hideInfoRows and revealed only when showPhotoInfo finds a value for it.
     */
    private ScrollView layoutMessage;
    private LinearLayout layoutName;
    private TextView title;
    private LinearLayout layoutTime;
    private TextView takenTime;
    private LinearLayout layoutAddress;
    private TextView address;
    private LinearLayout layoutWidth;
    private TextView width;
    private LinearLayout layoutHeight;
    private TextView height;
    private LinearLayout layoutOrientation;
    private TextView orientation;
    private LinearLayout layoutFileSize;
    private TextView fileSize;
    private LinearLayout layoutAperture;
    private TextView aperture;
    private LinearLayout layoutExposureTime;
    private TextView exposureTime;
    private LinearLayout layoutFlashLight;
    private TextView flashLight;
    private LinearLayout layoutFocalLength;
    private TextView focalLength;
    private LinearLayout layoutISO;
    private TextView iso;
    private LinearLayout layoutDeviceMake;
    private TextView deviceMake;
    private LinearLayout layoutDeviceModel;
    private TextView deviceModel;
    private LinearLayout layoutPath;
    private TextView path;
    private LinearLayout layoutMapContainer;

    private JazzyViewPager viewPager;
    private LinearLayout layoutMenu;
    /**
     * Reads lock or unlock depending on inPrivacy; the text is set in loadFolderPhotos.
     */
    private TextView lockText;
    /**
     * Album key taken from the "folder" extra; a null or empty value closes the screen.
     */
    private String folderName;
    /**
     * List being paged; after a lock or delete, the same reference is stored back into the album
     * map under folderName.
     */
    private ArrayList<PhotoInfo> photos = null;
    /**
     * True only for the reserved private folder; it picks the privacy list, the unlock label and
     * the branch taken by togglePrivacy and deleteCurrent.
     */
    private boolean inPrivacy = false;
    private PhotoPagerAdapter pagerAdapter = null;
    /**
     * Start page from the "position" extra; a move also records the page here.
     */
    private int currentPosition = 0;
    /**
     * Set by every edit, move, lock or delete; decides between RESULT_OK and RESULT_CANCELED when
     * the screen closes.
     */
    private boolean resultChanged = false;

    @Override
    public void onBackPressed() {
        // Back first dismisses an open menu or info panel and stops there; only a press with both
        // closed leaves the screen.
        if (layoutMenu.getVisibility() == View.VISIBLE || layoutMessage.getVisibility() == View.VISIBLE) {
            this.hideMessagePanel();
            return;
        }

        if(resultChanged){
            setResult(RESULT_OK, null);
        }else{
            setResult(RESULT_CANCELED, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Views are bound before loading because loadFolderPhotos writes lockText and may call
        // onBackPressed, which reads layoutMenu and layoutMessage.
        bindViews();

        setListeners();
        this.loadFolderPhotos();
        // If loading already closed the screen, refreshPager sees the null or empty list and calls
        // finish instead of building an adapter.
        this.refreshPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The privacy folder is excluded: the flag tells of the album map, which does not hold the
        // private list.
        if (AlbumCache.getInstance().isDataChanged() && !TextUtils.equals(folderName, ".Privacy"))
            reloadPhotos();
    }

    private void bindViews(){
        viewPager = findViewById(R.id.mViewPager);
        layoutMenu = findViewById(R.id.layoutMenu);
        lockText = findViewById(R.id.albumLockImage);

        this.bindInfoViews();
    }

    private void setListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.message).setOnClickListener(this);
        findViewById(R.id.collspan).setOnClickListener(this);
        lockText.setOnClickListener(this);
        findViewById(R.id.albumMove).setOnClickListener(this);
        findViewById(R.id.albumPuzzle).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.beautify).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        // Touching the pager hides the panels; returning false leaves the touch to the pager so
        // swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMessagePanel();
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every scroll step, so any swipe between pages dismisses the panel that
                // described the previous photo.
                hideMessagePanel();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadFolderPhotos() {
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
        } else {
            if (intent.hasExtra("folder")) {
                this.folderName = intent.getStringExtra("folder");
            }
            // The start page defaults to 0 when the caller gives no position.
            currentPosition = intent.getIntExtra("position", 0);

            if (TextUtils.isEmpty(folderName)) {
                onBackPressed();
            } else {
                // ".Privacy" (the private folder's name) is a reserved name. Its photos come from a separate list, and the lock
                // button then reads as unlock.
                if(TextUtils.equals(folderName, ".Privacy")){
                    inPrivacy = true;
                    lockText.setText(R.string.album_unlockImage);
                    photos = AlbumCache.getInstance().getPrivacyPhotos();
                }else{
                    inPrivacy = false;
                    lockText.setText(R.string.album_lockImage);
                    photos = AlbumCache.getInstance().getAlbumPhotos().get(folderName);
                }

                // A folder with no list, or an empty one, also closes the screen.
                if(photos == null || photos.size() == 0){
                    onBackPressed();
                }
            }
        }
    }

    /**
     * An empty list clears the adapter and closes the screen, for example after the last photo is
     * deleted or moved, telling the caller to reload if anything changed. Otherwise the first call
     * creates the adapter and jumps to currentPosition, and later calls only swap in the list.
     */
    private void refreshPager(){
        if(photos == null || photos.size() == 0){
            if(pagerAdapter != null){
                pagerAdapter.setPhotos(new ArrayList<PhotoInfo>());
            }
            if(resultChanged){
                setResult(RESULT_OK, null);
            }
            finish();
        }else{
            if(pagerAdapter == null){
                pagerAdapter = new PhotoPagerAdapter(this, photos);
                this.viewPager.setAdapter(pagerAdapter);
                this.viewPager.setCurrentItem(currentPosition);
            }else{
                pagerAdapter.setPhotos(photos);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.back){
            onBackPressed();
        }else if(id == R.id.message){
            // Opens the info panel only when it is closed; the menu and old rows are cleared
            // first, then the rows are refilled for the page now shown.
            if(layoutMessage.getVisibility() != View.VISIBLE) {
                hideMessagePanel();
                // The index comes from the pager itself; currentPosition is not kept in step with
                // swipes.
                int index = viewPager.getCurrentItem();
                PhotoInfo photoInfo = photos.get(index);
                showPhotoInfo(photoInfo);
                layoutMessage.setVisibility(View.VISIBLE);
            }
        }else if(id == R.id.collspan){
            // The menu button toggles the action menu and always closes the info panel.
            layoutMessage.setVisibility(View.GONE);
            hideInfoRows();
            if(layoutMenu.getVisibility() == View.VISIBLE){
                ViewAnimationUtils.zoomOut(this, layoutMenu);
            }else{
                ViewAnimationUtils.zoomIn(this, layoutMenu);
            }
        }else if(id == R.id.albumMove){
            // The move sheet works on the inherited selection, so it is reset to just the page
            // shown.
            this.currentPosition = this.viewPager.getCurrentItem();
            PhotoInfo photoInfo = photos.get(this.viewPager.getCurrentItem());
            selectedPhotos.clear();
            selectedPhotos.add(photoInfo);
            showBottomSheet(inPrivacy);
            hideMessagePanel();
        }else if(id == R.id.albumLockImage){
            togglePrivacy();
            hideMessagePanel();
        }else if(id == R.id.albumPuzzle){
            hideMessagePanel();
            openPuzzle();
        }else if(id == R.id.delete){
            // The delete runs only when the user confirms; choosing no leaves everything as it is.
            showDeleteDialog(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onYes() {
                    deleteCurrent();
                    hideMessagePanel();
                }

                @Override
                public void onNo() {

                }
            });
        }else if(id == R.id.beautify){
            PhotoInfo photoInfo = photos.get(this.viewPager.getCurrentItem());
            // type 1004 photos are not opened in the editor
            if(photoInfo.type == 1004){
                return;
            }

            // resultChanged is set before the editor opens, so leaving this screen afterwards
            // reports RESULT_OK even if the edit is abandoned.
            resultChanged = true;
            setAlbumCacheEnabled(true);

            hideMessagePanel();
            // The whole album is stored as the cache's selection and the chosen photo goes as an
            // extra; request code 100 is matched in onActivityResult.
            AlbumCache.getInstance().setSelectedPhotos(photos);
            Intent intent = new Intent(this, ImageEditActivity.class);
            intent.putExtra("photoInfo", photoInfo);
            startActivityForResult(intent, 100);
        }else if(id == R.id.share){
            this.onShareClick();
            hideMessagePanel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("dbg","onActivityResult--"+resultCode+"--requestCode="+requestCode);
        // Only an OK result for request 100 reloads the list from the cache; other results leave
        // the pager untouched.
        if(requestCode == 100 && resultCode == RESULT_OK){
            reloadPhotos();
            // The editor hands back the photo it saved, which goes on to the share screen.
            Bundle saved = data == null ? null : data.getBundleExtra("savePic");
            if (saved != null) {
                Intent share = new Intent(this, ShareActivity.class);
                share.putExtra("photoInfo", (PhotoInfo) saved.getParcelable("newPhotoInfo"));
                startActivity(share);
            }
        }
    }


    /**
     * Reads the list fresh from the album map, or the privacy list for the private folder. It does
     * nothing before the adapter exists. For an unknown folder it hands the adapter null.
     */
    private void reloadPhotos(){
        if(pagerAdapter != null){
            photos = inPrivacy ? AlbumCache.getInstance().getPrivacyPhotos() : AlbumCache.getInstance().getAlbumPhotos().get(folderName);
            pagerAdapter.setPhotos(photos);
        }
    }

    /**
     * Turns selection mode on and preselects the page shown as the only entry before opening the
     * photo picker.
     */
    public void openPuzzle(){
        PhotoSelectionHolder.setSelectionMode(true);
        ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();
        selectedPhotos.add(photos.get(this.viewPager.getCurrentItem()));
        PhotoSelectionHolder.setSelectedPhotos(selectedPhotos);

        Intent intent = new Intent(GalleryActivity.this, PhotoSelectActivity.class);
        startActivity(intent);
    }

    // The move sheet's private-album row (and, in the private album, every row) asks for the lock.
    @Override
    public void onLockClick() {
        togglePrivacy();
    }

    @Override
    public void onShareClick() {
        // The inherited handler runs first, then the selection is replaced and shared.
        super.onShareClick();
        // Sharing here covers only the page being viewed (a move leaves its photo selected).
        selectedPhotos.clear();
        selectedPhotos.add(photos.get(this.viewPager.getCurrentItem()));
        shareSelectedPhotos(false);
    }

    private void hideMessagePanel(){
        // Runs on every touch and scroll step, so it also acts when nothing is open; the row reset
        // keeps old values from flashing when the panel reopens.
        ViewAnimationUtils.zoomOut(this, layoutMenu);
        if(layoutMessage != null)
            layoutMessage.setVisibility(View.GONE);
        hideInfoRows();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("dbg","--Gallery Activity");
    }


    // Moves the current photo into the privacy folder, or back to the camera folder when already private.
    private void togglePrivacy(){
        // The change is recorded before the file operation so the caller is told to reload.
        resultChanged = true;
        setAlbumCacheEnabled(true);

        // Works on the page shown; refreshPager at the end finishes the screen if this was the
        // last photo.
        PhotoInfo photoInfo = photos.get(this.viewPager.getCurrentItem());
        FileHelper fileHelper = FileHelper.getInstance();
        if(inPrivacy){
            Map<String, ArrayList<PhotoInfo>> albumTable = AlbumCache.getInstance().getAlbumPhotos();
            ArrayList<PhotoInfo> cameraAlbum;

            // A missing Camera album is created here and its name added to the album names; the
            // new list is put into the map below.
            if(albumTable.containsKey("Camera")){
                cameraAlbum = albumTable.get("Camera");
            }else{
                cameraAlbum = new ArrayList<>();
                AlbumCache.getInstance().getAlbumNames().add("Camera");
            }
            String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + photoInfo.name;
            // The file is copied and scanned into DCIM/Camera under its existing name; the same
            // PhotoInfo object is then moved from this list to the Camera list with its path and
            // folder rewritten.
            fileHelper.copyAndScan(this, photoInfo.originalUrl, newPath);
            photos.remove(photoInfo);
            photoInfo.originalUrl = newPath;
            photoInfo.folder = "Camera";
            cameraAlbum.add(photoInfo);
            albumTable.put("Camera", cameraAlbum);
        }else{
            File targetFolder = this.getPrivacyDir();
            // Locking moves the file into the privacy directory under its own name, removes it
            // from this album and stores the shortened list back under folderName.
            fileHelper.moveFile(this, photoInfo.originalUrl, targetFolder.getAbsolutePath() + "/" + photoInfo.name);
            photos.remove(photoInfo);
            AlbumCache.getInstance().getAlbumPhotos().put(folderName, photos);
        }

        this.refreshPager();
    }


    private void deleteCurrent(){
        resultChanged = true;
        setAlbumCacheEnabled(true);

        PhotoInfo photoInfo = photos.get(this.viewPager.getCurrentItem());
        FileHelper fileHelper = FileHelper.getInstance();
        // Private photos are only removed from disk; photos in other albums also have their image
        // and video entries removed through FileHelper and the path rescanned.
        if(inPrivacy){
            fileHelper.deleteRecursive(new File(photoInfo.originalUrl));
            photos.remove(photoInfo);
        }else{
            fileHelper.deleteRecursive(new File(photoInfo.originalUrl));
            fileHelper.removeImageEntry(this, photoInfo.originalUrl);
            fileHelper.removeVideoEntry(this, photoInfo.originalUrl);
            fileHelper.scanFiles(this, new String[]{photoInfo.originalUrl}, null, null);
            photos.remove(photoInfo);
            AlbumCache.getInstance().getAlbumPhotos().put(folderName, photos);
        }

        this.refreshPager();
    }

    @Override
    public void onFileOperationDone(boolean success) {
        super.onFileOperationDone(success);

        // A change is recorded even when the operation fails, so back still returns RESULT_OK;
        // only a success refreshes the pager.
        resultChanged = true;
        setAlbumCacheEnabled(true);

        // The pager is only refreshed when the operation ran.
        if(success){
            refreshPager();
        }
    }




    private void bindInfoViews() {
        layoutMessage = findViewById(R.id.layoutMessage);
        layoutName = findViewById(R.id.layoutName);
        title = findViewById(R.id.title);
        layoutTime = findViewById(R.id.layoutTime);
        takenTime = findViewById(R.id.takenTime);
        layoutAddress = findViewById(R.id.layoutAddress);
        address = findViewById(R.id.address);
        layoutWidth = findViewById(R.id.layoutWidth);
        width = findViewById(R.id.width);
        layoutHeight = findViewById(R.id.layoutHeight);
        height = findViewById(R.id.height);
        layoutOrientation = findViewById(R.id.layoutOrientation);
        orientation = findViewById(R.id.orientation);
        layoutFileSize = findViewById(R.id.layoutFileSize);
        fileSize = findViewById(R.id.fileSize);
        layoutAperture = findViewById(R.id.layoutAperture);
        aperture = findViewById(R.id.aperture);
        layoutExposureTime = findViewById(R.id.layoutExposureTime);
        exposureTime = findViewById(R.id.exposureTime);
        layoutFlashLight = findViewById(R.id.layoutFlashLight);
        flashLight = findViewById(R.id.flashLight);
        layoutFocalLength = findViewById(R.id.layoutFocalLength);
        focalLength = findViewById(R.id.focalLength);
        layoutISO = findViewById(R.id.layoutISO);
        iso = findViewById(R.id.iso);
        layoutDeviceMake = findViewById(R.id.layoutDeviceMake);
        deviceMake = findViewById(R.id.deviceMake);
        layoutDeviceModel = findViewById(R.id.layoutDeviceModel);
        deviceModel = findViewById(R.id.deviceModel);
        layoutPath = findViewById(R.id.layoutPath);
        path = findViewById(R.id.path);
        layoutMapContainer = findViewById(R.id.layoutMapContainer);
    }

    /**
     * Collapses every info row, the map included; each reappears only when showPhotoInfo reveals
     * it again.
     */
    private void hideInfoRows(){
        layoutName.setVisibility(View.GONE);
        layoutTime.setVisibility(View.GONE);
        layoutAddress.setVisibility(View.GONE);
        layoutMapContainer.setVisibility(View.GONE);
        layoutWidth.setVisibility(View.GONE);
        layoutHeight.setVisibility(View.GONE);
        layoutOrientation.setVisibility(View.GONE);
        layoutFileSize.setVisibility(View.GONE);
        layoutAperture.setVisibility(View.GONE);
        layoutExposureTime.setVisibility(View.GONE);
        layoutFlashLight.setVisibility(View.GONE);
        layoutFocalLength.setVisibility(View.GONE);
        layoutISO.setVisibility(View.GONE);
        layoutDeviceMake.setVisibility(View.GONE);
        layoutDeviceModel.setVisibility(View.GONE);
        layoutPath.setVisibility(View.GONE);
    }

    /**
     * Name and path always show; each EXIF-based row sits in its own try, so a missing tag or a
     * failed read hides just that row.
     */
    private void showPhotoInfo(PhotoInfo photo) {
        title.setText(photo.name);
        ViewAnimationUtils.riseIn(layoutName);
        ExifInterface exifInterface = null;

        // If the file can't be read, exifInterface stays null and each getAttribute below throws
        // inside its own try, hiding those rows while name, file size and path still show.
        try {
            exifInterface = new ExifInterface(photo.originalUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try{
            String date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // The EXIF date string is shown as stored; without it the photo's own date field is
            // printed through string concatenation.
            if (!TextUtils.isEmpty(date)) {
                takenTime.setText(date);
            } else {
                takenTime.setText(photo.date + "");
            }
            ViewAnimationUtils.riseIn(layoutTime);
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            final String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            final String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            final String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            final String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            // Each coordinate is parsed together with its reference tag.
            final float gpsLatitudeValue = GeocodeManager.getInstance().parseCoordinate(latitude, latitudeRef);
            final float gpsLongitudeValue = GeocodeManager.getInstance().parseCoordinate(longitude, longitudeRef);

            // The geocoder is asked for an address whether or not coordinates were found; its
            // callback posts to the UI thread before touching views, and an empty address keeps
            // the row hidden.
            GeocodeManager.getInstance().reverseGeocode(gpsLatitudeValue, gpsLongitudeValue, new GeocodeManager.AddressCallback() {
                @Override
                public void onAddressResolved(final String address) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInfoRow(address, GalleryActivity.this.address, layoutAddress);
                        }
                    });
                }
            });
            // A zero in either coordinate counts as no location, so the map container is hidden
            // instead of pointing at that spot.
            if (gpsLatitudeValue != 0 && gpsLongitudeValue != 0) {
                showLocation(gpsLatitudeValue, gpsLongitudeValue);
            } else {
                findViewById(R.id.layoutMapContainer).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String wid = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            showInfoRow(wid, width, layoutWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String hei = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            showInfoRow(hei, height, layoutHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String orientationString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            String orientationResult = "0";
            // EXIF keeps orientation as a numeric code, so the tag text is compared with each
            // rotation constant as a string; for example a tag of "6" matches
            // ORIENTATION_ROTATE_90 and shows 90. Any other code, or no tag, shows 0, so this row
            // always appears.
            if(TextUtils.equals(orientationString, ExifInterface.ORIENTATION_NORMAL+"")){
                orientationResult = "0";
            }else if(TextUtils.equals(orientationString, ExifInterface.ORIENTATION_ROTATE_90+"")){
                orientationResult = "90";
            }else if(TextUtils.equals(orientationString, ExifInterface.ORIENTATION_ROTATE_180+"")){
                orientationResult = "180";
            }else if(TextUtils.equals(orientationString, ExifInterface.ORIENTATION_ROTATE_270+"")){
                orientationResult = "270";
            }
            showInfoRow(orientationResult, orientation, layoutOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // try-with-resources closes the stream even when reading the size or formatting it throws.
        try(FileInputStream fis = new FileInputStream(new File(photo.originalUrl))){
            // available() returns an int estimate of the unread bytes rather than the file length,
            // so it cannot express sizes above Integer.MAX_VALUE.
            int fileSizeValue = fis.available();
            this.fileSize.setText(FileUtils.formatFileSize(fileSizeValue));
            ViewAnimationUtils.riseIn(layoutFileSize);
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            String apValue = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            showInfoRow(apValue, aperture, layoutAperture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String etValue = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            showInfoRow(etValue, exposureTime, layoutExposureTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String flValue = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            showInfoRow(flValue, flashLight, layoutFlashLight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String fvValue = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            showInfoRow(fvValue, focalLength, layoutFocalLength);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String isoValue = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            showInfoRow(isoValue, iso, layoutISO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String deviceMakeValue = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            showInfoRow(deviceMakeValue, this.deviceMake, layoutDeviceMake);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String deviceModelValue = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            showInfoRow(deviceModelValue, deviceModel, layoutDeviceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is shown unconditionally, so the panel always ends with the file location.
        path.setText(photo.originalUrl);
        ViewAnimationUtils.riseIn(layoutPath);
    }

    /**
     * Null or empty values hide the row at once; otherwise the text and rise-in animation are
     * posted to the row's message queue, which runs them on the UI thread after pending layout,
     * also when called from the geocode callback.
     */
    private void showInfoRow(final String value, final TextView textView, final LinearLayout layout){
        if(TextUtils.isEmpty(value)) {
            layout.setVisibility(View.GONE);
        }else {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    ViewAnimationUtils.riseIn(layout);
                    textView.setText(value);
                }
            });
        }
    }

    private void showLocation(final float latitude, final float longitude) {
        // The map fragment is looked up from the layout each time; the map arrives through the
        // getMapAsync callback, and if anything there throws, the map container stays hidden.
        SupportMapFragment layoutMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layoutMap);
        layoutMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try{
                    LatLng latLng = new LatLng(latitude, longitude);
                    // The marker of a photo viewed before is cleared first.
                    googleMap.clear();
                    // One draggable marker is placed and the camera is moved to it without
                    // changing the zoom.
                    googleMap.addMarker(new MarkerOptions().position(latLng).draggable(true));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    ViewAnimationUtils.riseIn(layoutMapContainer);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
