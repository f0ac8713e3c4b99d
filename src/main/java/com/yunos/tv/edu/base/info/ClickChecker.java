package com.yunos.tv.edu.base.info;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops a click that comes within {@value #MIN_INTERVAL_MS} ms of the last accepted click on the
 * same screen (context).
 */
public class ClickChecker {
    static final long MIN_INTERVAL_MS = 500;
    private static final Map<Context, Long> LAST_CLICK = new WeakHashMap<>();

    public static synchronized boolean canClick(Context context) {
        long now = SystemClock.uptimeMillis();
        Long last = LAST_CLICK.get(context);
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return false;
        }
        LAST_CLICK.put(context, now);
        return true;
    }
}
