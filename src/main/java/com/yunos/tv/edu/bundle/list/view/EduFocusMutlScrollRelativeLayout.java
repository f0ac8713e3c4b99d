/*
 * Scrolls a relative layout by key presses. It records the last key code in both dispatchKeyEvent
 * and getOffset, so that getCenterY can choose the scroll target for a GridView child from the
 * selected row and the direction of travel. onKeyDown tracks held keys and hands vertical keys the
 * layout cannot handle to the reach-edge listener, consuming them. The scrollSingle override is
 * empty, so callers of this.scrollSingle get no scroll, while processScroll calls the base version
 * explicitly. resetSpringScroll and getClipFocusRect expose the spring offset and the visible area
 * to outside code.
 */
package com.yunos.tv.edu.bundle.list.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.yunos.tv.app.widget.GridView;
import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.b;
import com.yunos.tv.edu.bundle.list.R;

public class EduFocusMutlScrollRelativeLayout extends RelativeLayout {

    protected boolean keyLongPressed = false;
    /**
     * Written by dispatchKeyEvent and getOffset, and read by getCenterY to tell an up move from a
     * down move.
     */
    private int lastKeyCode;

    public EduFocusMutlScrollRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public EduFocusMutlScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EduFocusMutlScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    @Override
    protected int getOffset(int keyCode) {
        lastKeyCode = keyCode;
        return super.getOffset(keyCode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        lastKeyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Acts only on ACTION_DOWN while focusable. A non-scrollable press goes to the scroll-end
     * listener, and a scrollable press that passes the vertical key check runs the base
     * scrollSingle, bypassing the empty override below.
     */
    protected void processScroll(KeyEvent event, boolean scrollable) {
        if (isFocusable() && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            if (!scrollable && null != mOnScrollEndListener) {
                mOnScrollEndListener.onScrollEnd(keyCode, event);
            }

            if (scrollable && b.isVerticalKeyCode(event.getKeyCode())) {
                super.scrollSingle();
            }
        }
    }

    @Override
    protected int getCenterY(View view) {

        int selectCenterY = 0;
        if (view instanceof GridView) {
            GridView gridView = (GridView) view;
            int selectPosition = gridView.getSelectedItemPosition();

            int totalCount = gridView.getAdapter().getCount();
            // Row counts are rounded up. For example, 10 items in 4 columns give 10/4 = 2 plus 1
            // for the remainder, so 3 rows; selection 9 gives rows = 10/4 = 2 plus 1 = 3, which is
            // the last row.
            int totalRows = totalCount / gridView.getColumnNum() + (totalCount % gridView.getColumnNum() > 0 ? 1 : 0);

            int rows = (gridView.getSelectedItemPosition() + 1) / gridView.getColumnNum() + (((gridView.getSelectedItemPosition() + 1) % gridView.getColumnNum()) > 0 ? 1 : 0);

            // The first-row test comes first, so in a single-row grid the last-row branch is never
            // reached. In the first and last rows, a key other than up or down leaves the result
            // at 0.
            if (gridView.getSelectedItemPosition() < gridView.getColumnNum()) {
                //first line
                if (lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    View childAtPosition = gridView.getSelectedView();
                    // The selected child is only checked for null and logged. When it is missing,
                    // the result falls back to the layout's own center plus its current scroll.
                    if (null == childAtPosition) {
                        Log.d(TAG, "selectCenterY gridVeiw getSelectedView null");
                        selectCenterY = mCenterY + getScrollY();
                        return selectCenterY;
                    }
                    Log.d(TAG, "selectCenterY view.getTop():" + childAtPosition.getTop() + " view.getBottom():" + childAtPosition.getBottom());

                    // Uses the grid's own top, not the child's, minus half of the scroll-up
                    // dimension.
                    selectCenterY = Math.abs(view.getTop()) - getResources().getDimensionPixelSize(R.dimen.edu_cat_grid_scroll_up_size) / 2;

                } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    selectCenterY = (view.getTop() + view.getBottom()) / 2;
                    Log.d(TAG, "selectCenterY getTop():" + getTop() + " getBottom():" + getBottom());
                }
            } else if (rows >= totalRows) {
                //last line
                if (lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    selectCenterY = (view.getTop() + view.getBottom()) / 2;
                } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    View childAtPosition = gridView.getSelectedView();
                    if (null == childAtPosition) {
                        Log.d(TAG, "selectCenterY gridVeiw getSelectedView null");
                        selectCenterY = mCenterY + getScrollY();
                        return selectCenterY;
                    }
                    Log.d(TAG, "selectCenterY view.getTop():" + childAtPosition.getTop() + " view.getBottom():" + childAtPosition.getBottom());
                    // Uses the grid's bottom minus the manual offset dimension, so moving up from
                    // the last row targets a point near the grid's lower edge.
                    selectCenterY = Math.abs(view.getBottom()) - getResources().getDimensionPixelSize(R.dimen.edu_cat_grid_scroll_manual_offset);
                }
            } else {
                // A middle row, or any non-GridView child via super, uses the plain vertical
                // midpoint of the view.
                selectCenterY = (view.getTop() + view.getBottom()) / 2;
            }


        } else {
            selectCenterY = super.getCenterY(view);
        }

        Log.d(TAG, "selectCenterY:" + selectCenterY);
        return selectCenterY;
    }

    public void resetSpringScroll() {
        // Passes the negated accumulated spring offsets to the fling layout, then zeroes them, so
        // a repeated call passes zeros.
        getFlingLayout().a(-mSpringScrollX, -mSpringScrollY, false);
        mSpringScrollX = 0;
        mSpringScrollY = 0;
    }

    public boolean isKeyLongPress() {
        Log.d(TAG, "isKeyLongPress " + keyLongPressed);
        return keyLongPressed;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyLongPress keyCode:" + keyCode);
        keyLongPressed = true;
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "preOnKeyDown event.getRepeatCount():" + event.getRepeatCount());
        if (event.getRepeatCount() <= 0) {
            keyLongPressed = false;
        } else {
            keyLongPressed = true;
        }

        // Both conditions are needed: the key must pass the vertical check and a listener must be
        // set; the key is then consumed and super never sees it.
        if (b.isVerticalKeyCode(keyCode) && mOnReachEdgeListener != null && !canHandleKeyDownEvent(keyCode, event)) {
            mOnReachEdgeListener.onReachEdge(keyCode, event);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void scrollSingle() {

    }

    private Rect focusRect = new Rect();

    /**
     * Returns the view's drawing rect, its visible area in its own coordinates including scroll,
     * in a shared instance that each call overwrites.
     */
    public Rect getClipFocusRect() {
        getDrawingRect(focusRect);

        return focusRect;
    }
}
