/*
 * Shows a full-screen preview of the photo passed in the launching intent and offers a row of
 * share buttons. The PhotoInfo parcel stored under the "photoInfo" key is kept in a field, so the
 * share action can reuse its file path. Its originalUrl is decoded straight from disk for the
 * preview. The back button closes the screen, the camera button returns to the camera screen, and
 * the more button hands the file to the system share chooser through the app's FileProvider; each
 * app button does the same aimed at that app's package.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.android.camera.activity.CameraActivity;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in loadImage from the launching intent. It stays null when the intent carried no
     * such extra.
     */
    private PhotoInfo photoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        loadImage();
        bindClickListeners();
    }

    private void loadImage() {
        // Hides the status bar so the preview can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (intent != null) {
            photoInfo = intent.getParcelableExtra("photoInfo");
            if (photoInfo != null) {
                // Decodes the whole file at full size. If the file is missing or is not an image,
                // the result is null and the image view keeps whatever the layout gives it.
                Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.originalUrl);
                if (bitmap != null) {
                    ImageView imageView = (ImageView) findViewById(R.id.share_img);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_camera).setOnClickListener(this);
        findViewById(R.id.share_fb).setOnClickListener(this);
        findViewById(R.id.share_wa).setOnClickListener(this);
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_ins).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_back) {
            finish();
        } else if (id == R.id.share_camera) {
            startActivity(new Intent(this, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (id == R.id.share_fb) {
            shareImage(photoInfo.originalUrl, "com.facebook.katana");
        } else if (id == R.id.share_wa) {
            shareImage(photoInfo.originalUrl, "com.whatsapp");
        } else if (id == R.id.share_wx) {
            shareImage(photoInfo.originalUrl, "com.tencent.mm");
        } else if (id == R.id.share_ins) {
            shareImage(photoInfo.originalUrl, "com.instagram.android");
        } else if (id == R.id.share_more) {
            shareImage(photoInfo.originalUrl, null);
        }
    }

    private void shareImage(String filePath, String appPackage) {
        // 由文件得到uri
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        shareIntent.setPackage(appPackage);
        startActivity(Intent.createChooser(shareIntent, "Share:"));
    }
}
