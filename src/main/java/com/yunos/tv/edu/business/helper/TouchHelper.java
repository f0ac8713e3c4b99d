package com.yunos.tv.edu.business.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch on a list item: a press selects the item in its list, as the keys would; the click stays
 * the view's own.
 */
public class TouchHelper {

    public static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() instanceof AdapterView) {
            AdapterView<?> parent = (AdapterView<?>) v.getParent();
            int position = parent.getPositionForView(v);
            if (position != AdapterView.INVALID_POSITION) {
                parent.setSelection(position);
            }
        }
        return false;
    }
}
