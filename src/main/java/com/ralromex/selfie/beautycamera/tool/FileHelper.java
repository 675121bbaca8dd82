/*
 * File and media-library helpers behind a lazily created singleton. copyFile streams one path to
 * another, and the other methods build on it, deleting the source only after a successful copy.
 * They then remove the source's image and video MediaStore rows, ask the media scanner to index
 * the new path, or both. deleteRecursive removes a single file or a whole tree. Each combined
 * method returns only the copy's outcome, and the deletes and scans that follow are not checked.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.common.android.f.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static FileHelper instance = null;

    public static FileHelper getInstance() {
        if (instance == null) {
            synchronized (FileHelper.class) {
                if (instance == null)
                    instance = new FileHelper();
            }
        }
        return instance;
    }

    private FileHelper() {
    }

    public boolean copyFile(String strOldFile, String strNewFile) {
        boolean success = false;

        try {
            File file_new = new File(strNewFile);
            // Missing parent directories are made first. A path with no parent makes getParentFile
            // return null, and the resulting exception ends in false.
            if (!file_new.getParentFile().exists())
                file_new.getParentFile().mkdirs();
            file_new.createNewFile();
            // Both streams close on every exit from this block. Data moves in 2 KB chunks until
            // read reports the end.
            try (OutputStream fos = new FileOutputStream(file_new);
                 InputStream fis = new FileInputStream(new File(strOldFile))) {
                byte[] bt = new byte[1024 * 2];
                int len;
                while ((len = fis.read(bt)) > 0) {
                    fos.write(bt, 0, len);
                }
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }

    public boolean moveFile(Context context, String strOldFile, String strNewFile) {
        boolean success = false;

        // The source is removed only after the copy returned true, so a failed copy leaves the
        // original in place. The new path is not scanned here.
        if (copyFile(strOldFile, strNewFile)) {
            deleteRecursive(new File(strOldFile));
            removeImageEntry(context, strOldFile);
            removeVideoEntry(context, strOldFile);
            success = true;
        }

        return success;
    }

    public boolean copyAndScan(Context context, String strOldFile, String strNewFile) {
        boolean success = false;

        // Deletes the source like a move but leaves its MediaStore rows, then scans only the new
        // path.
        if (copyFile(strOldFile, strNewFile)) {
            deleteRecursive(new File(strOldFile));
            scanFiles(context, new String[]{strNewFile}, null, null);
            success = true;
        }

        return success;
    }

    public boolean moveAndScan(Context context, String strOldFile, String strNewFile) {
        boolean success = false;

        // Full move: copy, delete the source, drop its image and video rows, then index the new
        // path with no MIME types or callback.
        if (copyFile(strOldFile, strNewFile)) {
            deleteRecursive(new File(strOldFile));
            removeImageEntry(context, strOldFile);
            removeVideoEntry(context, strOldFile);
            scanFiles(context, new String[]{strNewFile}, null, null);
            success = true;
        }

        return success;
    }

    /***
     * 传入目录递归删除<br>
     * 传入文件直接删除<br>
     **/

    public void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory. When listFiles
        // returns null, the directory is left in place.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files)
                deleteRecursive(child);
        } else
            fileOrDirectory.delete();

        // For a plain file this second delete finds nothing and returns false. For a directory it
        // removes the directory once emptied.
        fileOrDirectory.delete();
    }

    /**
     * 删除图库媒体库中的某张图片
     */

    public void removeImageEntry(Context ctx, String path) {
        ContentResolver resolver = ctx.getContentResolver();
        // Removes rows whose data path equals the given path exactly.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (MediaStore.Images.Media.DATA + "= ?"), new String[]{path});
    }

    /**
     * 删除图库媒体库中的某个视频
     */

    public void removeVideoEntry(Context ctx, String path) {
        ContentResolver resolver = ctx.getContentResolver();
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (MediaStore.Images.Media.DATA + "= ?"), new String[]{path});
    }

    /**
     * 把指定文件/文件夹信息扫描到图库或媒体库
     *
     * @param paths          需扫描的文件路径集合
     * @param mimeTypes      文件的MIME类型集合
     * @param scanDownListen 扫描完成后回调方法
     */

    public void scanFiles(Context ctx, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener scanDownListen) {
        // Passes paths, MIME types and listener straight to MediaScanner.
        MediaScanner.getInstance().scanFiles(ctx, paths, mimeTypes, scanDownListen);
    }

}
