/*
 * Glide bitmap transformation that copies the source into a same-sized ARGB_8888 bitmap drawn as a
 * rounded rectangle. The radius is converted from dp to pixels once, in the constructor. The dp
 * value is part of the cache id, so instances with equal dp share cached results and different
 * radii do not.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the picture's corners by a radius given in dp. Put it after
 * CenterCrop so the corners are those of the shown area.
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, used for drawing.
     */
    private final float radius;
    /**
     * Radius in dp, kept only to build getId.
     */
    private final int radiusDp;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        radiusDp = dp;
        // For example, 8 dp on a screen of density 2.0 gives a 16 px radius.
        radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // Sizes come from the source, not from outWidth and outHeight, so the output is exactly as
        // large as the input.
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // Reuses a pooled bitmap of that size and config, and allocates one only when the pool has
        // none.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels 1:1 onto the result because both have the same size.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0f, 0f, w, h), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // For example, 8 dp gives the class name followed by "8". Without the radius in the id,
        // Glide could return a cached bitmap rounded with another radius.
        return getClass().getName() + radiusDp;
    }
}
