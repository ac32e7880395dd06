/* Stand-in for the Xianwan SDK's ToastUtil: a short toast, shown on the main thread from any thread. */
package com.xianwan.sdklibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
