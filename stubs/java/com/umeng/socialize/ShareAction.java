/*
 * Stand-in for UMeng share's ShareAction: with no UMeng/WeChat SDK here, share() hands the text,
 * the link or the image to Android's own share sheet (ACTION_SEND), then reports to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShareAction {
    private final Activity activity;
    private String text;
    private String mediaText;
    private UMImage image;
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.mediaText = web.toText();
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.mediaText = min.toText();
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (!TextUtils.isEmpty(mediaText)) {
            body.append(body.length() > 0 ? "\n" : "").append(mediaText);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (image != null && image.getBitmap() != null) {
            Uri uri = saveImage(image.getBitmap());
            if (uri != null) {
                send.setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else if (image != null && !TextUtils.isEmpty(image.getUrl())) {
            body.append(body.length() > 0 ? "\n" : "").append(image.getUrl());
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.startActivity(Intent.createChooser(send, "分享到" + platform.label()));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            // onResult is reported as soon as the chooser opens, whether or not the user shares
            // anything, and onCancel is never called; UMeng reports the result only when the share
            // platform returns.
            listener.onResult(platform);
        }
    }

    /** Writes the bitmap to the cache and returns a content Uri for it, or null when that fails. */
    private Uri saveImage(Bitmap bitmap) {
        try {
            File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "share");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "share_image.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (Exception e) {
            Log.w("ShareAction", "image not shared", e);
            return null;
        }
    }
}
