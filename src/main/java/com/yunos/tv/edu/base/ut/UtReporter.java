package com.yunos.tv.edu.base.ut;

import com.yunos.tv.edu.base.log.Logger;

import java.util.Map;

/**
 * Stand-in for the analytics service: each event goes to the log with its properties.
 */
public class UtReporter {
    private static final String TAG = "UtReporter";
    public static boolean enabled = true;

    public static void sendCustomEvent(String page, String event, Map<String, String> properties) {
        Logger.i(TAG, "custom event page=" + page + " event=" + event + " " + properties);
    }

    public static void commitClick(String page, String pageName, Map<String, String> properties) {
        Logger.i(TAG, "click page=" + page + " name=" + pageName + " " + properties);
    }
}
