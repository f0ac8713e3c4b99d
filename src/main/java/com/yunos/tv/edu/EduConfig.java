package com.yunos.tv.edu;

/**
 * Build switches of the app.
 */
public class EduConfig {
    /** Logs every gateway reply and extra key traces. */
    public static boolean DEBUG = false;
    /** Lets the flip grid swallow vertical keys while a flip is still running. */
    public static boolean flipgrid_fastscroll_handle = true;
}
