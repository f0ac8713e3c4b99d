package com.yunos.tv.edu.business.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.edu.base.log.Logger;

/**
 * Stand-in for the host's billing. Billing is outside this bundle: this only opens the host's
 * purchase screen by an implicit intent and never completes a purchase itself, so a package stays
 * unpaid until the gateway says otherwise.
 */
public class PayUtils {
    private static final String TAG = "PayUtils";

    public static void startPackagePurchase(Context context, String pkgId, String from) {
        Uri uri = Uri.parse("edu://purchase").buildUpon()
                .appendQueryParameter("pkgId", pkgId).appendQueryParameter("from", from).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no purchase screen for " + uri, e);
        }
    }
}
