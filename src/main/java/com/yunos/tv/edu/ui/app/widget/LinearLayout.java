/*
 * Android's LinearLayout, unchanged apart from implementing the toolkit's ViewGroup, whose getTag
 * is met by View's own.
 */
package com.yunos.tv.edu.ui.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout implements ViewGroup {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
