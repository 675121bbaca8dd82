/*
 * Application entry point that prepares image loading before any screen runs. onCreate first
 * builds the image loader configuration, then passes this and a config from FrescoConfigFactory to
 * com.facebook.fresco.helper.a_2.a, and finally runs TaskRunner.execute on a new thread, off the
 * main thread.
 */
package com.common.android.camera;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.ralromex.selfie.beautycamera.tool.FrescoConfigFactory;
import com.common.android.f.TaskRunner;
import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class CameraApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        com.facebook.fresco.helper.a_2.a(this, FrescoConfigFactory.buildFrescoConfig(this));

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
        config.a(3);
        config.a();
        //设置缓存目录
        File cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera/cache");
        config.a(new b(cacheDir));
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.b();
        ImageLoader.a().init(config.c());
    }
}
