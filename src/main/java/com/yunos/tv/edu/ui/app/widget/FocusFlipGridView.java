package com.yunos.tv.edu.ui.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flip grid inside a focus root: reports its selected item to the toolkit's
 * OnItemSelectedListener (selected while the grid has focus) and its layout passes to a
 * StateListener. mClipFocusRect, in the grid's coordinates, bounds the focus frame drawn around
 * its items.
 */
public class FocusFlipGridView extends FlipGridView implements SpringViewGroup {

    protected Rect mClipFocusRect = new Rect();
    private com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener mItemSelectedListener;
    private ViewGroup.StateListener mStateListener;
    private View mReportedView;
    private int mReportedPosition = INVALID_POSITION;

    public FocusFlipGridView(Context context) {
        super(context);
        init();
    }

    public FocusFlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusFlipGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                reportSelection(view, position, hasFocus());
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                reportSelection(null, INVALID_POSITION, false);
            }
        });
    }

    /**
     * With spring on, the grid bounces at its ends (Android's over-scroll glow).
     */
    public void setSpring(boolean spring) {
        setOverScrollMode(spring ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * ALIGN_LINE, the only mode, is GridView's own scrolling: a key move brings the new row whole
     * into view.
     */
    public void setAlignMode(AlignMode alignMode) {
    }

    public void setOnItemSelectedListener(com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setViewGroupStateListener(ViewGroup.StateListener listener) {
        mStateListener = listener;
    }

    public Rect getClipFocusRect() {
        return mClipFocusRect;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        mClipFocusRect.set(0, 0, getWidth(), getHeight());
        if (mStateListener != null) {
            mStateListener.afterLayout();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (getSelectedView() != null) {
            reportSelection(getSelectedView(), getSelectedItemPosition(), gainFocus);
        }
    }

    /**
     * The item that loses the selection is reported unselected before the new one is reported.
     */
    private void reportSelection(View view, int position, boolean selected) {
        if (mItemSelectedListener == null) {
            return;
        }
        if (mReportedView != null && mReportedView != view) {
            mItemSelectedListener.onItemSelected(mReportedView, mReportedPosition, false, this);
        }
        mReportedView = view;
        mReportedPosition = position;
        if (view != null) {
            mItemSelectedListener.onItemSelected(view, position, selected, this);
        }
    }
}
