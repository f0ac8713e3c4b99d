/*
 * Holds the drawable a load produced until release recycles its bitmap. After release, getDrawable
 * returns null and a second release does nothing.
 */
package com.yunos.tv.edu.business.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A decoded image. release frees its bitmap once nothing shows it.
 */
public class LoadedImage {
    private BitmapDrawable drawable;

    LoadedImage(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public static void release(LoadedImage image) {
        if (image == null || image.drawable == null) {
            return;
        }
        Bitmap bitmap = image.drawable.getBitmap();
        // The field is cleared before recycling, so later callers see null rather than a drawable
        // with a recycled bitmap.
        image.drawable = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
