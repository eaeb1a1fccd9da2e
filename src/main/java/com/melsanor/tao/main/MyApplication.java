/*
 * Process-wide setup and shared state. onCreate stores the application context and the image
 * folder path, and sets up the default image loader, before marking the app ready. The static
 * fields let utility classes reach these without a Context. The two static factories give image
 * displays their memory- and disk-cached options and a listener that logs failed loads.
 */
package com.melsanor.tao.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.melsanor.tao.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class MyApplication extends Application {
    /**
     * Set in onCreate and null before that, so static helpers reading it must not run earlier.
     */
    public static Context appContext;
    /** The one toast AppUtils.showToast reuses. */
    public static Toast toast;
    /** Set once the application is set up; AppUtils.logDebug logs only after that. */
    public static boolean isReady;
    /** Where AppUtils.saveBitmapAsPng writes. */
    public static String subImageDir;
    /** Set by the product pages once the trade SDK's init succeeded. */
    public static boolean initSucceeded;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        subImageDir = new File(getFilesDir(), "images").getPath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Set last, so anything that checks isReady also finds the context, the folder path and
        // the image loader in place.
        isReady = true;
    }

    public static DisplayImageOptions buildDisplayOptions() {
        // RGB_565 stores 2 bytes a pixel against 4 for ARGB_8888, halving decoded image memory at
        // the cost of transparency.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static ImageLoadingListener imageLoadingListener() {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppUtils.logDebug("测试图片加载失败", imageUri + " " + failReason.getType());
            }
        };
    }
}
