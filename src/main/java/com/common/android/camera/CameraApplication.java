/*
 * Application entry point that prepares image loading before any screen runs. onCreate first
 * builds the image loader configuration, then starts Fresco with the app's pipeline config
 * (tool.ImageLoader.buildFrescoConfig), and finally runs TaskRunner.execute on a new thread, off
 * the main thread.
 */
package com.common.android.camera;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.common.android.f.TaskRunner;
import com.facebook.fresco.helper.Phoenix;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class CameraApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        Phoenix.init(this, com.ralromex.selfie.beautycamera.tool.ImageLoader.buildFrescoConfig(this));

        new Thread() {
            @Override
            public void run() {
                super.run();
                TaskRunner.execute();
            }
        }.start();
    }

    /**
     * Static, so it can be called with any Context. The disk cache goes under the public Pictures
     * directory in camera/cache, and LIFO order runs the most recently queued image tasks first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        //设置缓存目录
        File cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera/cache");
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
