package com.yunos.tv.edu.base.utils;

import com.yunos.tv.edu.EduApplication;

/**
 * Resources of the application.
 */
public class ResUtils {
    static final int HIGH_QUALITY_MIN_WIDTH = 1920;

    public static String getString(int id) {
        return EduApplication.getInstance().getString(id);
    }

    public static String getString(int id, Object... args) {
        return EduApplication.getInstance().getString(id, args);
    }

    public static int getDimensionPixelSize(int id) {
        return EduApplication.getInstance().getResources().getDimensionPixelSize(id);
    }

    /** Images are asked in high quality on screens at least 1920 pixels wide. */
    public static boolean isHighQuality() {
        return EduApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= HIGH_QUALITY_MIN_WIDTH;
    }
}
