package com.yunos.tv.edu.ui.app.widget.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The focus frame: a drawable drawn around the focused view, outside it by the drawable's own
 * padding.
 */
public class StaticFocusDrawable {

    private final Drawable mDrawable;
    private final Rect mPadding = new Rect();

    public StaticFocusDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (drawable != null) {
            drawable.getPadding(mPadding);
        }
    }

    public void draw(Canvas canvas, Rect viewRect) {
        if (mDrawable == null) {
            return;
        }
        mDrawable.setBounds(viewRect.left - mPadding.left, viewRect.top - mPadding.top,
                viewRect.right + mPadding.right, viewRect.bottom + mPadding.bottom);
        mDrawable.draw(canvas);
    }
}
