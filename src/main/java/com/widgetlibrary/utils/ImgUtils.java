/*
 * Builds Universal Image Loader display options with memory and disk caching. Before returning
 * options, it makes sure the global ImageLoader has been initialised with the default
 * configuration. Both option builders call initLoader first, which returns at once when the loader
 * is already initialised. When initLoader gets no Context, it falls back to the application
 * context from ExitApplication. getDimension forwards to WidgetUtil.
 */
package com.widgetlibrary.utils;

import android.content.Context;

import com.norrono.library.ExitApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * ImageLoader的显示参数。ImageLoader在第一次取参数时用默认配置初始化。
 */
public class ImgUtils {

    /**
     * @param radius     圆角(px)，0为直角
     * @param defaultImg 加载中/失败时的图，0为不设
     */
    public static DisplayImageOptions mDisplayImageOptions(Context context, int radius, int defaultImg) {
        initLoader(context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        // Zero means no placeholder; any other value is used for the loading, empty-URI and
        // failure images alike.
        if (defaultImg != 0) {
            builder.showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg);
        }
        // Only a positive radius rounds the corners; zero or a negative radius gives square
        // corners.
        if (radius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }
        return builder.build();
    }

    public static DisplayImageOptions mImageOptions() {
        initLoader(null);
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static int getDimension(Context context, int dimenRes) {
        return WidgetUtil.getInstance().getDimension(context, dimenRes);
    }

    private static synchronized void initLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // Any exception during initialisation is printed and swallowed, leaving the loader
        // uninitialised, so the next options request tries again.
        try {
            if (context == null) {//没有Context时取当前Application
                context = ExitApplication.getInstance().getAppContext();
            }
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
