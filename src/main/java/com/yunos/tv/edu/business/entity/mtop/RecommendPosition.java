package com.yunos.tv.edu.business.entity.mtop;

import com.yunos.tv.edu.EduApplication;

/**
 * Where a recommend tile sits, in pixels of a {@value #DESIGN_WIDTH}-wide design.
 */
public class RecommendPosition {
    static final int DESIGN_WIDTH = 1920;
    public int startx;
    public int starty;
    public int width;
    public int height;

    /** Scales the design pixels to the screen's pixels. */
    public void px2px() {
        float scale = EduApplication.getInstance().getResources().getDisplayMetrics().widthPixels / (float) DESIGN_WIDTH;
        startx = Math.round(startx * scale);
        starty = Math.round(starty * scale);
        width = Math.round(width * scale);
        height = Math.round(height * scale);
    }
}
