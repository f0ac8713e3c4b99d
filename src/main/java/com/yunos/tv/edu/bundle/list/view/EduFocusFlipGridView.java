/*
 * Keeps a grid view with spring turned off and line alignment, and tracks whether the current key
 * is being held, from either a long-press callback or a repeat count above zero. When the global
 * fast-scroll flag is on, onKeyDown consumes up and down presses that arrive while a flip is still
 * running and the grid cannot take the key itself, and consumes every down press that gets past
 * that check once flipping is disabled. layoutChildren tells an optional listener whenever a
 * layout pass lands in the middle of a flip. getClipFocusRect hands out a shared, widened copy of
 * the base class's focus clip rectangle.
 */
package com.yunos.tv.edu.bundle.list.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.yunos.tv.edu.ui.app.widget.FocusFlipGridView;
import com.yunos.tv.edu.ui.app.widget.SpringViewGroup;
import com.yunos.tv.edu.EduConfig;

public class EduFocusFlipGridView extends FocusFlipGridView {

    public static final String TAG = EduFocusFlipGridView.class.getSimpleName();

    /**
     * Reset to false on a first key down and set to true on any repeat or long press; nothing in
     * this class reads it back.
     */
    protected boolean keyLongPressed = false;
    /**
     * Reused on every getClipFocusRect call, so each call overwrites the rectangle a previous
     * caller was given.
     */
    Rect clipFocusRectCache = new Rect();
    /**
     * Only consulted for DPAD_DOWN and only while the fast-scroll flag is on.
     */
    private boolean disableFlip = false;

    public interface LayoutChildrenInteruptListener {
        public void layoutChildrenInteruptByFlip();
    }

    LayoutChildrenInteruptListener layoutChildrenInteruptListener;

    public EduFocusFlipGridView(Context context) {
        super(context);
        initView();
    }

    public EduFocusFlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EduFocusFlipGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor so all three creation paths end up with the same spring and
     * alignment settings.
     */
    void initView() {
        setSpring(false);
        setAlignMode(SpringViewGroup.AlignMode.ALIGN_LINE);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyLongPress keyCode:" + keyCode);
        keyLongPressed = true;
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Copies mClipFocusRect and pushes its left edge 100 pixels further left, for example left 40
     * becomes -60. The shared instance is returned, so a caller that keeps it must copy it.
     */
    public Rect getClipFocusRect() {
        clipFocusRectCache.set(mClipFocusRect);
        clipFocusRectCache.left -= 100;
        return clipFocusRectCache;
    }

    @Override
    protected void layoutChildren() {
        // The listener runs before super lays out, and only while a flip is unfinished; with no
        // listener set, layout proceeds unchanged.
        if (!isFlipFinished() && layoutChildrenInteruptListener != null) {
            layoutChildrenInteruptListener.layoutChildrenInteruptByFlip();
        }
        super.layoutChildren();
    }

    public void setLayoutChildrenInteruptListener(LayoutChildrenInteruptListener
                                                          layoutChildrenInteruptListener) {
        this.layoutChildrenInteruptListener = layoutChildrenInteruptListener;
    }

    public void setDisableFlip(boolean disableFlip) {
        Log.d(TAG, "setDisableFlip " + disableFlip);
        this.disableFlip = disableFlip;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown event.getRepeatCount():" + event.getRepeatCount());
        // A repeat count of 0 marks the first press of a key; any higher count means the key is
        // being held.
        if (event.getRepeatCount() <= 0) {
            keyLongPressed = false;
        } else {
            keyLongPressed = true;
        }

        // With the flag off, every key goes straight to super.
        if (EduConfig.flipgrid_fastscroll_handle) {
            if (getChildCount() > 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Returning true here keeps the key away from super while the flip is
                        // still animating and the grid reports it cannot handle the press.
                        if (!canHandleKeyDownEvent(keyCode, event) && !isFlipFinished()) {
                            Log.d(TAG, "reach bottom and fliping");
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!canHandleKeyDownEvent(keyCode, event) && !isFlipFinished()) {
                            Log.d(TAG, "reach bottom and fliping");
                            return true;
                        }

                        // This is checked after the flipping case, so with disableFlip set every
                        // down press that reaches here is consumed, even one the grid could
                        // handle.
                        if (disableFlip) {
                            Log.d(TAG, "disable flip");
                            return true;
                        }


                        break;
                    default:
                        break;
                }
            } else {
                // With no children the switch is skipped and the key goes straight to super.
                Log.e(TAG, "onKeyDown getChildCount=0");
                return super.onKeyDown(keyCode, event);
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
