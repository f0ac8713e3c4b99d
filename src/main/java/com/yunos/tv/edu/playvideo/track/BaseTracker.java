/*
 * Sends one click event per item click when reporting is enabled, built from the page's stat info
 * and the item's fields.
 */
package com.yunos.tv.edu.playvideo.track;

import android.content.Context;

import com.yunos.tv.edu.base.ut.UtReporter;
import com.yunos.tv.edu.business.activity.ChildBaseTvActivity;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.manager.RecommendLayoutManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Click tracking of the screens' items, through the analytics stand-in UtReporter.
 */
public class BaseTracker {

    /**
     * row: the item's row, -1 when it has none; position: the item's 1-based place.
     */
    public static void trackItemClick(Context context, RecommendLayoutManager.PageStatInfo statInfo, RecommendItem item, int row, int position) {
        if (!UtReporter.enabled) {
            return;
        }
        // A screen activity supplies its own track parameters and the click fields are added to
        // the map it returns; any other context starts from an empty map.
        Map<String, String> props = context instanceof ChildBaseTvActivity
                ? ((ChildBaseTvActivity) context).getTrackParams() : new HashMap<String, String>();
        props.put("spm", statInfo.spm);
        props.put("name", item.getName());
        props.put("type", item.getType());
        props.put("program_id", item.getProgramId());
        props.put("p", String.valueOf(position));
        // A negative row, such as -1, leaves the row field out.
        if (row >= 0) {
            props.put("row", String.valueOf(row));
        }
        // The click name is clickName followed by the item's name, e.g. "rec_" and "Math" give
        // "rec_Math".
        UtReporter.commitClick(statInfo.pageName, statInfo.clickName + item.getName(), props);
    }
}
