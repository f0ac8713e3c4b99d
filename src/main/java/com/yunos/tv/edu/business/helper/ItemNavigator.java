/*
 * Builds a URI from the item's non-null fields, adds the tracking spm, and starts the intent from
 * the given context. The boolean result tells the caller whether any screen accepted the intent: a
 * missing handler is logged and swallowed, never thrown.
 */
package com.yunos.tv.edu.business.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.bi.service.nav.TBSInfo;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;

/**
 * Opens an item's screen. The screens are the host's: the intent is an implicit one,
 * ACTION_VIEW on edu://item?type=..&id=..&programId=..&name=.., with the tracking spm as the
 * extra "tbsSpm".
 */
public class ItemNavigator {
    private static final String TAG = "ItemNavigator";

    /**
     * type is passed apart from item.getType(), so a caller can open an item as another type. item
     * must not be null, because its getters are called without a check.
     */
    public static boolean open(Context context, String type, RecommendItem item, TBSInfo tbsInfo) {
        Uri.Builder uri = new Uri.Builder().scheme("edu").authority("item").appendQueryParameter("type", type);
        if (item.getId() != null) {
            uri.appendQueryParameter("id", item.getId());
        }
        if (item.getProgramId() != null) {
            uri.appendQueryParameter("programId", item.getProgramId());
        }
        if (item.getName() != null) {
            uri.appendQueryParameter("name", item.getName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // Without tbsInfo the intent carries no tbsSpm extra at all. With tbsInfo the extra is
        // always put, even when tbsSpm is null.
        if (tbsInfo != null) {
            intent.putExtra("tbsSpm", tbsInfo.tbsSpm);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no screen for " + intent.getData(), e);
            return false;
        }
    }
}
