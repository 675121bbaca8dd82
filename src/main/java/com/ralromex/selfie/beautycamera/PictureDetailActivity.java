/*
 * Shows a full-screen sheet of details for one photo passed in the "photo_info" extra: name, time,
 * address and map, size, orientation, camera settings, device and path. onCreate reads the
 * PhotoInfo, and showPhotoInfo reads the file's EXIF tags once and then fills each row inside its
 * own try block, so a missing or unreadable tag hides or skips only that row. Rows appear through
 * setExifRow, which hides empty values and reveals filled ones with a rise animation. The address
 * comes back later from GeocodeManager and is moved onto the UI thread. A map is only requested
 * when both coordinates are non-zero.
 */
package com.ralromex.selfie.beautycamera;

import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.FileUtils;
import com.ralromex.selfie.beautycamera.tool.GeocodeManager;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PictureDetailActivity extends BaseActivity {
    private ScrollView scrollView;
    private LinearLayout nameLayout;
    private TextView titleText;
    private LinearLayout timeLayout;
    private TextView takenTimeText;
    private LinearLayout addressLayout;
    private TextView addressText;

    private LinearLayout widthLayout;
    private TextView widthText;
    private LinearLayout heightLayout;
    private TextView heightText;
    private LinearLayout orientationLayout;
    private TextView orientationText;
    private LinearLayout fileSizeLayout;
    private TextView fileSizeText;

    private LinearLayout apertureLayout;
    private TextView apertureText;
    private LinearLayout exposureTimeLayout;
    private TextView exposureTimeText;
    private LinearLayout flashLightLayout;
    private TextView flashLightText;
    private LinearLayout focalLengthLayout;
    private TextView focalLengthText;
    private LinearLayout isoLayout;
    private TextView isoText;

    private LinearLayout deviceMakeLayout;
    private TextView deviceMakeText;
    private LinearLayout deviceModelLayout;
    private TextView deviceModelText;

    private LinearLayout pathLayout;
    private TextView pathText;

    private LinearLayout mapContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        PhotoInfo photoInfo = getIntent().getParcelableExtra("photo_info");
        showPhotoInfo(photoInfo);
    }

    @Override
    public void initViews() {
        super.initViews();
        scrollView = (ScrollView) findViewById(R.id.layoutMessage);
        nameLayout = (LinearLayout) findViewById(R.id.layoutName);
        titleText = (TextView) findViewById(R.id.title);
        timeLayout = (LinearLayout) findViewById(R.id.layoutTime);
        takenTimeText = (TextView) findViewById(R.id.takenTime);
        addressLayout = (LinearLayout) findViewById(R.id.layoutAddress);
        addressText = (TextView) findViewById(R.id.address);

        widthLayout = (LinearLayout) findViewById(R.id.layoutWidth);
        widthText = (TextView) findViewById(R.id.width);
        heightLayout = (LinearLayout) findViewById(R.id.layoutHeight);
        heightText = (TextView) findViewById(R.id.height);
        orientationLayout = (LinearLayout) findViewById(R.id.layoutOrientation);
        orientationText = (TextView) findViewById(R.id.orientation);
        fileSizeLayout = (LinearLayout) findViewById(R.id.layoutFileSize);
        fileSizeText = (TextView) findViewById(R.id.fileSize);

        apertureLayout = (LinearLayout) findViewById(R.id.layoutAperture);
        apertureText = (TextView) findViewById(R.id.aperture);
        exposureTimeLayout = (LinearLayout) findViewById(R.id.layoutExposureTime);
        exposureTimeText = (TextView) findViewById(R.id.exposureTime);
        flashLightLayout = (LinearLayout) findViewById(R.id.layoutFlashLight);
        flashLightText = (TextView) findViewById(R.id.flashLight);
        focalLengthLayout = (LinearLayout) findViewById(R.id.layoutFocalLength);
        focalLengthText = (TextView) findViewById(R.id.focalLength);
        isoLayout = (LinearLayout) findViewById(R.id.layoutISO);
        isoText = (TextView) findViewById(R.id.iso);

        deviceMakeLayout = (LinearLayout) findViewById(R.id.layoutDeviceMake);
        deviceMakeText = (TextView) findViewById(R.id.deviceMake);
        deviceModelLayout = (LinearLayout) findViewById(R.id.layoutDeviceModel);
        deviceModelText = (TextView) findViewById(R.id.deviceModel);
        pathLayout = (LinearLayout) findViewById(R.id.layoutPath);
        pathText = (TextView) findViewById(R.id.path);

        mapContainer = (LinearLayout) findViewById(R.id.layoutMapContainer);

        // Tapping anywhere on the sheet closes it: the scrolled rows fill the screen and take the tap.
        scrollView.setFillViewport(true);
        scrollView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPhotoInfo(PhotoInfo photoInfo) {
        // The name row is always shown, before any EXIF reading that might fail.
        titleText.setText(photoInfo.name);
        ViewAnimationUtils.riseIn(nameLayout);

        // Stays null if the constructor throws; every later block that uses it sits in a catch-all
        // try, so a NullPointerException there only skips that row, while file size and path still
        // show.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(photoInfo.originalUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // When the EXIF time is missing or empty, photoInfo.date is shown instead, turned into
            // text by the empty-string concatenation.
            if (!TextUtils.isEmpty(dateTime)) {
                takenTimeText.setText(dateTime);
            } else {
                takenTimeText.setText(photoInfo.date + "");
            }
            ViewAnimationUtils.riseIn(timeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String sLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String sLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String sLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String sLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // Each coordinate is parsed together with its hemisphere reference tag.
            final float latitude = GeocodeManager.getInstance().parseCoordinate(sLatitude, sLatitudeRef);
            final float longitude = GeocodeManager.getInstance().parseCoordinate(sLongitude, sLongitudeRef);
            // The reverse geocode is requested whatever the coordinates are; the result is posted
            // to the UI thread because setExifRow touches views.
            GeocodeManager.getInstance().reverseGeocode(latitude, longitude, new GeocodeManager.AddressCallback() {
                @Override
                public void onAddressResolved(final String address) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setExifRow(address, addressText, addressLayout);
                        }
                    });
                }
            });
            // A zero on either axis counts as no location and hides the map container.
            if (latitude != 0 && longitude != 0) {
                showLocation(latitude, longitude);
            } else {
                findViewById(R.id.layoutMapContainer).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String imageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            setExifRow(imageWidth, widthText, widthLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String imageHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            setExifRow(imageHeight, heightText, heightLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            // EXIF orientation values 1, 6, 3 and 8 map to 0, 90, 180 and 270 degrees; for example
            // "6" shows "90", and any other value, including null, shows "0".
            String degree = TextUtils.equals(orientation, "1") ? "0" :
                    TextUtils.equals(orientation, "6") ? "90" :
                            TextUtils.equals(orientation, "3") ? "180" :
                                    TextUtils.equals(orientation, "8") ? "270" : "0";
            setExifRow(degree, orientationText, orientationLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try (FileInputStream in = new FileInputStream(new File(photoInfo.originalUrl))) {
            // On a freshly opened file stream, available gives the bytes left to read, which is
            // used as the file size and then formatted by FileUtils.
            int fileSize = in.available();
            fileSizeText.setText(FileUtils.formatFileSize(fileSize));
            ViewAnimationUtils.riseIn(fileSizeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String aperture = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            setExifRow(aperture, apertureText, apertureLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            setExifRow(exposureTime, exposureTimeText, exposureTimeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            setExifRow(flash, flashLightText, flashLightLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            setExifRow(focalLength, focalLengthText, focalLengthLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO);
            setExifRow(iso, isoText, isoLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String deviceMake = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            setExifRow(deviceMake, deviceMakeText, deviceMakeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String deviceModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            setExifRow(deviceModel, deviceModelText, deviceModelLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path row is always shown, taken from the PhotoInfo rather than from EXIF.
        pathText.setText(photoInfo.originalUrl);
        ViewAnimationUtils.riseIn(pathLayout);
    }

    /**
     * A null or empty value hides the row at once; otherwise the text and the rise animation are
     * posted to the layout's message queue and run later on the UI thread.
     */
    private void setExifRow(final String value, final TextView textView, final LinearLayout layout) {
        if (TextUtils.isEmpty(value)) {
            layout.setVisibility(View.GONE);
        } else {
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
        // The map fragment is found by id inside the layout; getMapAsync calls back once the map
        // is ready.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.layoutMap);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    LatLng geo = new LatLng(latitude, longitude);
                    // Places one draggable marker at the photo's location and centres the camera
                    // on it; the container is revealed only after this succeeds, so a failure here
                    // leaves it as it was.
                    MarkerOptions options = new MarkerOptions().position(geo).draggable(true);
                    googleMap.addMarker(options);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(geo));
                    ViewAnimationUtils.riseIn(mapContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
