/*
 * Keeps one selected child in a focusable layout and scrolls the layout vertically so that child
 * stays in view. Focus arriving through requestChildFocus makes the focused direct child the
 * selected one: the old child is reported as deselected, the new one as selected, and an animated
 * scroll starts. A global focus listener reports the deselection when focus leaves the layout
 * altogether. notifyLayoutChanged defers a rescroll to the next onLayout, when child bounds are
 * final. Scroll state goes to 2 when an animation starts and back to 0 only when the newest
 * animation ends, so overlapping scrolls give listeners one start and one end.
 */
package com.yunos.tv.edu.business.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yunos.tv.edu.ui.app.widget.RelativeLayout;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener;

/**
 * A focusable layout whose children take focus (Android's focus search moves between them). The
 * child holding focus is the selected child: it is reported to the OnItemSelectedListener, and
 * the layout scrolls vertically so that the child stays inside the scroll area (centred on the
 * center point in child-center mode). The scroll is animated over the focus frame rate's frames;
 * the OnScrollListener hears state 2 while it runs and 0 when it ends.
 */
public class EduFocusScrollerRelativeLayout extends RelativeLayout {

    /**
     * Rough length of one display frame; the scroll lasts frame rate times this, so the default 10
     * frames give 160 ms.
     */
    private static final long FRAME_MS = 16;

    private final Params mParams = new Params();
    private OnItemSelectedListener mItemSelectedListener;
    private OnScrollListener mScrollListener;
    private View mFirstSelectedView;
    private View mSelectedView;
    /**
     * True by default, so Android's focus search picks the child until a first selected view is
     * set and auto search is turned off.
     */
    private boolean mAutoSearch = true;
    private boolean mScrollable;
    private boolean mChildCenterMode;
    private int mCenterY;
    /**
     * Zero or less means scrollToChild uses the layout's own height as the scroll area.
     */
    private int mScrollAreaHeight;
    /**
     * Set by notifyLayoutChanged and cleared by the next onLayout, which then rescrolls to the
     * selected child with the new bounds.
     */
    private boolean mNeedInitNode;
    private boolean mLayouted;
    /**
     * Last state sent to the scroll listener, starting at 0, so that a repeated state is not sent
     * again.
     */
    private int mScrollState;
    /**
     * True between a selected=true report and its matching false report; it keeps the same child
     * from being reported twice either way.
     */
    private boolean mSelectedReported;
    /**
     * The running scroll, null when idle; only this animator may send state 0 when it ends.
     */
    private ValueAnimator mScrollAnimator;

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusLeaveListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // Runs on every focus change in the window but acts only when neither this layout nor
            // any descendant holds focus while a child is reported selected. Moves between
            // children go through requestChildFocus, so this catches focus leaving the layout.
            if (mSelectedView != null && mSelectedReported && !hasFocus()) {
                reportSelected(mSelectedView, false);
            }
        }
    };

    public EduFocusScrollerRelativeLayout(Context context) {
        super(context);
        init();
    }

    public EduFocusScrollerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EduFocusScrollerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Focusable, with focus going to a child first.
     */
    private void init() {
        setFocusable(true);
        // When no child takes focus, for example before any tiles exist, the layout keeps focus
        // itself; BaseForm.tilesAdded checks for that case.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public static class FrameParams {
        /**
         * Default of 10 frames, so a scroll takes 160 ms unless a screen changes it.
         */
        private int mFrameRate = 10;

        public void setFrameRate(int frameRate) {
            mFrameRate = frameRate;
        }

        public int getFrameRate() {
            return mFrameRate;
        }
    }

    /**
     * Animation settings: the focus params' frame rate is the number of frames a scroll takes.
     * Selected children are not scaled, so the scale params' rate is only kept.
     */
    public static class Params {
        private final FrameParams mScaleParams = new FrameParams();
        private final FrameParams mFocusParams = new FrameParams();

        public FrameParams getScaleParams() {
            return mScaleParams;
        }

        public FrameParams getFocusParams() {
            return mFocusParams;
        }
    }

    public Params getParams() {
        return mParams;
    }

    /**
     * The layout scrolls vertically only, so centerX is not used.
     */
    public void setCenter(int centerX, int centerY) {
        mCenterY = centerY;
    }

    public void setScrollArea(int width, int height) {
        // Only the height is kept; the width plays no part in the vertical scroll.
        mScrollAreaHeight = height;
    }

    /**
     * Off: focus entering the layout goes to the first selected view. On: Android's focus search
     * picks the child.
     */
    public void setAutoSearch(boolean autoSearch) {
        mAutoSearch = autoSearch;
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public void setChildCenterMode(boolean childCenterMode) {
        mChildCenterMode = childCenterMode;
    }

    public void setFirstSelectedView(View view) {
        mFirstSelectedView = view;
    }

    public View getSelectedView() {
        return mSelectedView;
    }

    /**
     * The children changed: the layout waits for the next layout pass before it takes keys again.
     */
    public void notifyLayoutChanged() {
        mNeedInitNode = true;
        // The layout pass runs onLayout, which clears the flag and rescrolls to the selected
        // child.
        requestLayout();
    }

    public boolean isNeedInitNode() {
        return mNeedInitNode;
    }

    public boolean isLayouted() {
        return mLayouted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set on the first layout pass and never cleared.
        mLayouted = true;
        if (mNeedInitNode) {
            // Cleared before the rescroll so that the pending work runs once per
            // notifyLayoutChanged.
            mNeedInitNode = false;
            if (mSelectedView != null) {
                scrollToChild(mSelectedView);
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // The first selected view is used only while it is still a direct child and accepts focus;
        // otherwise Android's search among the children decides.
        if (!mAutoSearch && mFirstSelectedView != null && mFirstSelectedView.getParent() == this
                && mFirstSelectedView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The parent chain records the new focus before the selection is reported.
        super.requestChildFocus(child, focused);
        // child is the direct child holding the focused view, so focus moving inside the same
        // child neither re-reports nor rescrolls. After focus left and was reported lost, the flag
        // is false and a return to the same child is reported again.
        if (child == mSelectedView && mSelectedReported) {
            return;
        }
        // The old child is told it lost selection before the new one is reported.
        if (mSelectedView != null && mSelectedReported) {
            reportSelected(mSelectedView, false);
        }
        mSelectedView = child;
        reportSelected(child, true);
        scrollToChild(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Dropping the removed child keeps getSelectedView and the focus-leave listener from
        // acting on a view no longer in the layout.
        if (child == mSelectedView) {
            mSelectedView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so the tree observer does not keep
        // this layout.
        getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusLeaveListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusLeaveListener);
        super.onDetachedFromWindow();
    }

    private void reportSelected(View child, boolean selected) {
        // Recorded even with no listener, because it gates the reports in requestChildFocus and in
        // the focus-leave listener.
        mSelectedReported = selected;
        if (mItemSelectedListener != null) {
            // indexOfChild gives -1 for a view that is no longer a child.
            mItemSelectedListener.onItemSelected(child, indexOfChild(child), selected, this);
        }
    }

    private void scrollToChild(View child) {
        if (!mScrollable) {
            return;
        }
        // Child bounds are in content coordinates, so they compare directly with scrollY. Example
        // with an area of 500, scrollY 0 and a child from 600 to 800: it is not above the area,
        // and its bottom 800 passes 0+500, so the target is 300.
        int areaHeight = mScrollAreaHeight > 0 ? mScrollAreaHeight : getHeight();
        int target = getScrollY();
        if (mChildCenterMode) {
            // Centre mode puts the child's middle at mCenterY: the same child with mCenterY 250
            // gives (600+800)/2-250 = 450.
            target = (child.getTop() + child.getBottom()) / 2 - mCenterY;
        } else if (child.getTop() < target) {
            target = child.getTop();
        } else if (child.getBottom() > target + areaHeight) {
            target = child.getBottom() - areaHeight;
        }
        // Content bottom is the lowest bottom edge plus bottom margin of the children that are not
        // GONE.
        int contentBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                contentBottom = Math.max(contentBottom, v.getBottom() + ((MarginLayoutParams) v.getLayoutParams()).bottomMargin);
            }
        }
        // The target is held between 0 and content bottom plus bottom padding minus the area:
        // content 1000 high, no padding and area 500 allow at most 500. Content shorter than the
        // area makes the upper bound negative, and the outer max then gives 0.
        target = Math.max(0, Math.min(target, contentBottom + getPaddingBottom() - areaHeight));
        // Already there: no animation and no scroll-state change.
        if (target == getScrollY()) {
            return;
        }
        ValueAnimator old = mScrollAnimator;
        // The new animator is stored before the old one is cancelled, so the old one's end
        // callback sees it is no longer current and does not send state 0 in the middle of a run.
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), target);
        if (old != null) {
            old.cancel();
        }
        mScrollAnimator.setDuration(mParams.getFocusParams().getFrameRate() * FRAME_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves scrollY toward the target and keeps scrollX.
                scrollTo(getScrollX(), (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Only the newest animator clears itself and reports idle.
                if (animation == mScrollAnimator) {
                    mScrollAnimator = null;
                    setScrollState(0);
                }
            }
        });
        // State 2 is sent before the animation starts, so listeners hear it before the first
        // scroll frame.
        setScrollState(2);
        mScrollAnimator.start();
    }

    private void setScrollState(int state) {
        // A state equal to the last one sent is dropped, so a run of cancelled and restarted
        // scrolls gives one 2 and one 0.
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
