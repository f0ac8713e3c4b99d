package com.yunos.tv.edu.playvideo.widget;

import android.content.Context;
import android.view.KeyEvent;

import com.yunos.tv.edu.business.widget.ItemRelativeLayout;

/**
 * The video tile: the recommend's picture with the player inside. While key dispatch is off, the
 * tile lets keys pass untouched until the next key goes up, so a key that moved the focus here
 * is not taken as OK.
 */
public class VideoWindowLayout extends ItemRelativeLayout {
    private boolean canDispatchKeyEvent = true;

    public VideoWindowLayout(Context context) {
        super(context);
    }

    public void setCanDispatchKeyEvent(boolean canDispatchKeyEvent) {
        this.canDispatchKeyEvent = canDispatchKeyEvent;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!canDispatchKeyEvent) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                canDispatchKeyEvent = true;
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
