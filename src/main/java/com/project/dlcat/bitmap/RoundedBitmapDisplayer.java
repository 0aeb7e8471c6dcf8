/*
 * Draws the bitmap through a shader into a new ARGB_8888 bitmap of the same size, filling only a
 * rounded rectangle, so the corners outside it stay transparent.
 */
package com.project.dlcat.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Shows a bitmap with its corners rounded by the given radius (in bitmap pixels).
 */
public class RoundedBitmapDisplayer {

    private final int mCornerRadius;

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        mCornerRadius = cornerRadiusPixels;
    }

    public void display(Bitmap bitmap, ImageView imageView) {
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A radius of 0 draws a square copy; the rectangle matches the bitmap exactly, so the
        // CLAMP edges are never sampled.
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mCornerRadius, mCornerRadius, paint);
        imageView.setImageBitmap(rounded);
    }
}
