/*
 * Reports clicks on the top bar buttons to the UT reporter, using fixed zone and screen keys and a
 * control name built from the page, button index and button name.
 */
package com.yunos.tv.edu.bundle.list.track;

import android.content.Context;

import com.ut.mini.b;
import com.yunos.tv.edu.base.ut.UtReporter;
import com.yunos.tv.edu.playvideo.track.BaseTracker;

import java.util.HashMap;
import java.util.Map;

public class ListTracker extends BaseTracker {
    public static void trackClick(Context context, String page, String pageName, int zoneId, String zoneName) {
        // When reporting is disabled, nothing is built or sent.
        if (UtReporter.enabled) {
            Map<String, String> commitMap = new HashMap<>();
            // If the context is a b, the map returned by its MD() is filled in place of a new one,
            // so the keys below overwrite any same-named entries.
            if (context instanceof b) commitMap = ((b) context).MD();
            commitMap.put("controlname", page + "_function_" + zoneId + "_" + zoneName);
            commitMap.put("zone", "function");
            commitMap.put("screen", "home");
            commitMap.put("name", zoneName);
            commitMap.put("p", String.valueOf(zoneId));
            UtReporter.commitClick(page, pageName, commitMap);
        }
    }
}
