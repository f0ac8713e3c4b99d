package com.yunos.tv.edu.business.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.yunos.tv.edu.ui.app.widget.RelativeLayout;

/**
 * An item tile. Its manual padding moves each edge of the focus frame drawn around it: the
 * focus root adds left/top/right/bottom to the tile's edges.
 */
public class ItemRelativeLayout extends RelativeLayout {

    private final Rect mManualPadding = new Rect();

    public ItemRelativeLayout(Context context) {
        super(context);
    }

    public ItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setManualPadding(Rect padding) {
        mManualPadding.set(padding);
    }

    public Rect getManualPadding() {
        return mManualPadding;
    }
}
