/*
 * Keeps the app-wide edit history as numbered JPEG files in a step folder under the app's private
 * files directory, one file per step. A single shared instance holds the number of the last saved
 * step plus one bitmap slot that callers can set and read.
 */
package com.ralromex.selfie.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.common.android.f.MediaHelper;

import java.io.File;

public class EditStepManager {
    private static EditStepManager instance;

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private Context appContext;
    private long stepIndex = 0;

    private EditStepManager(Context context) {
        // Holding the application context rather than an activity keeps the long-lived singleton
        // from retaining a closed screen.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create separate instances. The context from the
     * first call is the one kept.
     */
    public static synchronized EditStepManager getInstance(Context context) {
        if (instance == null) {
            instance = new EditStepManager(context);
        }
        return instance;
    }

    /**
     * Returns null when that step was never saved or its file has been removed.
     */
    public Bitmap loadStep(long step) {
        File stepFile = new File(appContext.getFilesDir() + "/step/" + "step" + step + ".jpg");
        if (!stepFile.exists()) {
            return null;
        } else {
            return BitmapFactory.decodeFile(stepFile.getAbsolutePath());
        }
    }

    public boolean saveStep(long step, Bitmap bitmap) {
        // Saving from step n writes file n+1, so step 0 produces step1.jpg. An existing file with
        // that number is replaced.
        step++;
        boolean result = false;
        File stepDir = new File(appContext.getFilesDir() + "/step");
        if (!stepDir.exists()) {
            stepDir.mkdirs();
        }

        File stepFile = new File(stepDir.getAbsolutePath() + "/" + "step" + step + ".jpg");
        try {
            if (stepFile.exists()) {
                stepFile.delete();
            }

            stepDir.createNewFile();

            MediaHelper.saveBitmapToFile(stepFile, bitmap);
            // stepIndex advances only after the write returns without an exception.
            stepIndex = step;
            result = true;
        } catch (Exception e) {
            Log.e("rqy", "Exception--" + e.getMessage());
        }
        return result;
    }

    public long getStepIndex() {
        return stepIndex;
    }

    /**
     * Only the counter is reset. Files already written stay on disk and are replaced as the same
     * step numbers are saved again.
     */
    public void reset() {
        stepIndex = 0;

    }
}
