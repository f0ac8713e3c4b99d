package com.yunos.tv.edu.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.ui.app.widget.FocusFlipGridView;
import com.yunos.tv.edu.ui.app.widget.RelativeLayout;
import com.yunos.tv.edu.ui.app.widget.focus.StaticFocusDrawable;

/**
 * The focus root of a page, its layout root. Focus itself is Android's; this view starts it on
 * the first selected view and draws the selector around the focused item view: the selected item
 * of a focused grid (clipped to the grid's clip focus rect), the selected child of a focused
 * scroller layout, or else the focused view.
 */
public class EduFocusPositionManager extends RelativeLayout {

    /** The app's global focus frame until a screen sets its own. */
    private StaticFocusDrawable mSelector = new StaticFocusDrawable(getResources().getDrawable(ResourceIds.DrawableRes.edu_busi_global_focus_gao));
    private View mFirstSelectedView;
    private final Rect mFocusRect = new Rect();
    private final Rect mDrawnRect = new Rect();

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
            // Redraws the selector when the focused item moved without this view being redrawn.
            if (mSelector == null) {
                return true;
            }
            if (!findFocusRect(mFocusRect)) {
                mFocusRect.setEmpty();
            }
            if (!mFocusRect.equals(mDrawnRect)) {
                invalidate();
            }
            return true;
        }
    };

    public EduFocusPositionManager(Context context) {
        super(context);
    }

    public EduFocusPositionManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduFocusPositionManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelector(StaticFocusDrawable selector) {
        mSelector = selector;
        invalidate();
    }

    public void setFirstSelectedView(View view) {
        mFirstSelectedView = view;
    }

    /**
     * Android's FocusFinder does the search in every mode, so the mode changes nothing here.
     */
    public void setFocusFinderMode(int mode) {
    }

    public void focusStart() {
        if (mFirstSelectedView != null) {
            mFirstSelectedView.requestFocus();
        }
        invalidate();
    }

    /**
     * Redraws the selector, and starts focus again when no view inside holds it.
     */
    public void refreshFocus() {
        if (findFocus() == null) {
            focusStart();
        }
        invalidate();
    }

    public void clearFocusState() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        invalidate();
    }

    public void resetFocus() {
        clearFocusState();
        focusStart();
    }

    /**
     * The focused item view, or null when nothing inside has focus.
     */
    public View getFocused() {
        View view = findFocus();
        while (true) {
            if (view instanceof android.widget.AdapterView) {
                return ((android.widget.AdapterView<?>) view).getSelectedView();
            }
            if (view instanceof EduFocusScrollerRelativeLayout) {
                View selected = ((EduFocusScrollerRelativeLayout) view).getSelectedView();
                if (selected != null) {
                    view = selected;
                    continue;
                }
            }
            return view;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelector == null || !findFocusRect(mDrawnRect)) {
            mDrawnRect.setEmpty();
            return;
        }
        View focused = findFocus();
        canvas.save();
        if (focused instanceof FocusFlipGridView) {
            Rect clip = new Rect(((FocusFlipGridView) focused).getClipFocusRect());
            offsetDescendantRectToMyCoords(focused, clip);
            canvas.clipRect(clip);
        }
        mSelector.draw(canvas, mDrawnRect);
        canvas.restore();
    }

    /**
     * The focused item's bounds in this view's coordinates, moved by an item tile's manual
     * padding. False when there is no focused item.
     */
    private boolean findFocusRect(Rect rect) {
        View item = getFocused();
        if (item == null || !item.isShown()) {
            return false;
        }
        rect.set(0, 0, item.getWidth(), item.getHeight());
        offsetDescendantRectToMyCoords(item, rect);
        if (item instanceof ItemRelativeLayout) {
            Rect padding = ((ItemRelativeLayout) item).getManualPadding();
            rect.left += padding.left;
            rect.top += padding.top;
            rect.right += padding.right;
            rect.bottom += padding.bottom;
        }
        return true;
    }
}
