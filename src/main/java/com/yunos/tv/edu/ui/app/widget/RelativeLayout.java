/*
 * Android's RelativeLayout, unchanged apart from implementing the toolkit's ViewGroup, whose
 * getTag is met by View's own.
 */
package com.yunos.tv.edu.ui.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout implements ViewGroup {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
