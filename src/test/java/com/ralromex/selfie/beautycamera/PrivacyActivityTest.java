package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.common.android.Host;
import com.common.android.f.AppSettings;
import com.ralromex.selfie.beautycamera.view.lock.LockUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The private album, opened as the album screen opens it, over photos written into Pictures/.Privacy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private File privacy;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        privacy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Privacy");
        privacy.mkdirs();
    }

    private File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The intent AlbumActivity starts when its header's privacy button is tapped. */
    private Intent fromAlbum() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.AlbumPrivacy).performClick();
        return shadowOf(album).getNextStartedActivity();
    }

    /** Opens the private album and answers its lock screen; waits for the grid when passed. */
    private PrivacyActivity open(int lockResult) throws InterruptedException {
        PrivacyActivity privacyActivity = Robolectric.buildActivity(PrivacyActivity.class, fromAlbum()).setup().get();
        ShadowActivity.IntentForResult lock = shadowOf(privacyActivity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(102, lock.requestCode);
        shadowOf(privacyActivity).receiveResult(lock.intent, lockResult, null);
        return privacyActivity;
    }

    @Test
    public void theAlbumScreenOpensThePrivateAlbumBehindTheLock() throws Exception {
        assertEquals(PrivacyActivity.class.getName(), fromAlbum().getComponent().getClassName());

        // no PIN yet and the setting on: the guide mask leads there too
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).put("auto_security", true);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_mask).getVisibility());
        album.findViewById(R.id.privacy_nav).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        assertTrue(open(Activity.RESULT_CANCELED).isFinishing());
        assertFalse(open(Activity.RESULT_OK).isFinishing());
    }
}
