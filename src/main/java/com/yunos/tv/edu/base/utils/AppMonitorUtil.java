/*
 * Static page-load hooks for the analytics monitor; each writes one info line under the tag
 * AppMonitor and keeps no state, so calls in any order only log.
 */
package com.yunos.tv.edu.base.utils;

import com.yunos.tv.edu.base.log.Logger;

/**
 * Stand-in for the page-load monitor of the analytics service: each event goes to the log.
 */
public class AppMonitorUtil {
    private static final String TAG = "AppMonitor";

    public static void pageLoadStart(String page) {
        Logger.i(TAG, "pageLoadStart page=" + page);
    }

    public static void pageRendered(String page) {
        Logger.i(TAG, "pageRendered page=" + page);
    }

    public static void pageLoadSuccess(String page) {
        Logger.i(TAG, "pageLoadSuccess page=" + page);
    }

    /**
     * msg is concatenated as given, so a null shows as the text null.
     */
    public static void pageLoadFail(String page, String msg) {
        Logger.i(TAG, "pageLoadFail page=" + page + " msg=" + msg);
    }

    public static void reportEmptyPage(String page, String msg) {
        Logger.i(TAG, "emptyPage page=" + page + " msg=" + msg);
    }
}
