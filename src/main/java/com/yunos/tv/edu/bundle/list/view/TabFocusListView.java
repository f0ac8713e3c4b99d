/*
 * Keeps a focus list view that can refuse DPAD_RIGHT whenever a supplied listener says moving
 * right is not allowed, consuming the key before the base list sees it. It also exposes the base
 * center-scroll amount through a public method, and returns a null clip rectangle.
 */
package com.yunos.tv.edu.bundle.list.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.yunos.tv.edu.widget.EduFocusListView;

public class TabFocusListView extends EduFocusListView {

    public static final String TAG = "TabFocusListView";

    public TabFocusListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabFocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabFocusListView(Context context) {
        super(context);
    }

    /**
     * Returns the base list's amount to scroll so the given position sits centered, adjusted by
     * alignOffset.
     */
    public int computeCenterScroll(int selectedPosition,int alignOffset) {
        return super.amountToCenterScroll(selectedPosition, alignOffset);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits: a blocked right press returns true and is consumed without reaching
        // super.
        return isRightBlocked(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    private boolean isRightBlocked(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With no listener set, right presses are never blocked.
            return canGoRightListener!=null && !canGoRightListener.canGoRight();
        } else {
            return false;
        }
    }

    CanGoRightListener canGoRightListener;

    public interface CanGoRightListener {
        public boolean canGoRight();
    }

    public CanGoRightListener getCanGoRightListener() {
        return canGoRightListener;
    }

    public void setCanGoRightListener(CanGoRightListener canGoRightListener) {
        this.canGoRightListener = canGoRightListener;
    }

    public Rect getClipFocusRect() {
        // Always null, so callers must handle a missing clip rectangle.
        return null;
    }

    @Override
    public void setSelectedPositionInt(int position) {
        super.setSelectedPositionInt(position);
    }

    @Override
    public void setNextSelectedPositionInt(int position) {
        super.setNextSelectedPositionInt(position);
    }
}
