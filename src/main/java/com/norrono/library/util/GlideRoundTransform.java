/*
 * A Glide transformation that redraws a bitmap at its own size, with corners rounded to a 4dp
 * radius. transform ignores the requested output size and calls roundCrop, which reuses a pooled
 * bitmap when one is available. getId puts the radius into the cache key.
 */
package com.norrono.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {
	/**
	 * Static, so every instance draws with the same corner radius: 4dp in pixels.
	 */
	private static float radius;

   public GlideRoundTransform(Context context) {
        super(context);
        // Each new instance overwrites the shared radius, so the most recently constructed density
        // wins for all instances.
        radius = context.getResources().getDisplayMetrics().density * 4;
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
            int outWidth, int outHeight) {
        return roundCrop(pool, toTransform);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source) {//source->原始图片的bitmap

        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result =
                    Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the source only inside the rounded rectangle; the ARGB_8888
        // target leaves the corners transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


    @Override
    public String getId() {
        // Including the radius makes Glide cache results from different densities separately.
        return getClass().getName() + radius;
    }
}
