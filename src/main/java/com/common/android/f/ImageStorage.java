/*
 * Writes images as JPEG files and hands saved files to the media scanner. saveBitmap compresses a
 * given Bitmap to a path, and savePuzzle first renders a PuzzleView into a new bitmap through
 * renderView, then reports through SaveCallback. createImageFile and getPicturesDir build
 * timestamped names in an app-named folder under public Pictures. When external storage is not
 * mounted, createImageFile falls back to the app's files directory. The static storage paths are
 * computed once, when the class loads.
 */
package com.common.android.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageStorage {
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath();
    public static String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存图片
     *
     * @param bitmap bitmap
     * @param path   保存路径
     */
    public static void saveBitmap(final Bitmap bitmap, final String path, int quality) {
        try {
            if (bitmap == null) {
                Logger.log("=======", "writeImage bitmap == null");
            } else if (ensureFile(path)) {
                FileOutputStream fos = new FileOutputStream(path);
                if (bitmap != null) {
                    if (bitmap
                            .compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                        fos.flush();
                        fos.close();
                    }
                    // Orientation 1 marks the stored pixels as upright, so viewers apply no
                    // further rotation to the saved file.
                    ExifInterface exif = new ExifInterface(path);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
                    exif.saveAttributes();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns createNewFile's result for a new file and true for an existing one. An IOException
     * also ends in true, because the catch falls through to the final return.
     */
    public static boolean ensureFile(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                // The path needs a directory part, because getParentFile returns null for a bare
                // name.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                return f.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static File createImageFile(Context context, String appName) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date());
        String imageFileName = null;
        if (isSdCardMounted()) {
            imageFileName = getPicturesDir(appName)
                    + File.separator
                    + "IMG_"
                    + timeStamp
                    + ".jpg";
        } else {
            imageFileName = context.getFilesDir().getPath()
                    + File.separator
                    + "IMG_"
                    + timeStamp
                    + ".jpg";
        }
        if (TextUtils.isEmpty(imageFileName)) {
            return null;
        } else {
            // Only a path object is returned, and nothing is created on disk here.
            return new File(imageFileName);
        }
    }

    public static String getPicturesDir(String appName) {
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        // mkdirs creates the app folder on first use. If both exists and mkdirs fail, an empty
        // string comes back.
        if (dir.exists() || dir.mkdirs()) {
            return dir.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Receives savePuzzle's outcome. onFailed fires only when the output file cannot be opened.
     */
    public interface SaveCallback {

        void onSaved();

        void onFailed();
    }

    public static void savePuzzle(Context context, final PuzzleView puzzleView, File outputFile,
                                  int quality, SaveCallback callback) {
        FileOutputStream outputStream = null;
        Bitmap puzzleBitmap = null;
        try {
            puzzleBitmap = renderView(puzzleView);
            outputStream = new FileOutputStream(outputFile);
            puzzleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // Success is judged by the file existing, not by compress's return value. If the file
            // is missing, neither callback runs.
            if (outputFile.exists()) {
                try {
                    // Scanning errors are swallowed so saving still reports success.
                    MediaScanner.getInstance().scanFiles(context,
                            new String[]{outputFile.getAbsolutePath()},
                            new String[]{"image/jpeg"}, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSaved();
                }
            } else {
                Logger.log("savePuzzle", "notifySystemGallery: the file do not exist.");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
        } finally {
            // The rendered bitmap belongs to this call, so it is recycled here. The stream is
            // closed even after a failure.
            if (puzzleBitmap != null) {
                puzzleBitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures the view at its current laid-out size. A view that has not been laid out has zero
     * width or height, which createBitmap rejects.
     */
    public static Bitmap renderView(PuzzleView puzzleView) {
        puzzleView.clearHandling();
        puzzleView.invalidate();
        int width = puzzleView.getWidth();
        int height = puzzleView.getHeight();

        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1080 view needs about 4.7 MB.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // draw renders synchronously into the canvas. The invalidate above only schedules an
        // on-screen redraw.
        puzzleView.draw(canvas);
        return output;
    }
}
