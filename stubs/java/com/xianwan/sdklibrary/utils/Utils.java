/* Stand-in for the Xianwan SDK's Utils: clears old downloads. */
package com.xianwan.sdklibrary.utils;

import android.content.Context;

import java.io.File;

public class Utils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Deletes APKs in the download folder that are more than a day old; newer ones may still be in use. */
    public static void delete(Context context) {
        File[] files = new File(AppUtils.getAppPath(context)).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".apk") && now - f.lastModified() > DAY_MS) {
                f.delete();
            }
        }
    }
}
