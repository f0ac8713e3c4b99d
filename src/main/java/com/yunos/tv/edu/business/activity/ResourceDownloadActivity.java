package com.yunos.tv.edu.business.activity;

import android.app.Activity;

/**
 * Root of the app's screens: names the page for tracking.
 */
public class ResourceDownloadActivity extends Activity {

    /**
     * The page's own spm: "edu." and the screen's class name.
     */
    public String getPageSpm() {
        return "edu." + getClass().getSimpleName();
    }
}
