/*
 * Shows a full-screen preview of the photo passed in the launching intent and offers a row of
 * share buttons. The PhotoInfo parcel stored under the "photoInfo" key is kept in a field, so the
 * share action can reuse its file path. Its originalUrl is decoded straight from disk for the
 * preview. The back button closes the screen, and the more button hands the file to the system
 * share chooser through the app's FileProvider.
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
        } else if (id == R.id.share_fb) {
        } else if (id == R.id.share_wa) {
        } else if (id == R.id.share_wx) {
        } else if (id == R.id.share_ins) {
        } else if (id == R.id.share_more) {
            shareImage(photoInfo.originalUrl);
        }
    }

    private void shareImage(String filePath) {
        // 由文件得到uri
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share:"));
    }
}
