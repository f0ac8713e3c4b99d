/*
 * Shows an alert dialog saying the network is down, with a button that opens the system wireless
 * settings. The static helpers show a new dialog only when the last one they showed is no longer
 * showing, and remember it in sShown.
 */
package com.yunos.tv.edu.ui.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.yunos.tv.edu.bundle.list.ResourceIds;

/**
 * The no-network dialog: tells that the network is down and opens the network settings. One is
 * shown at a time.
 */
public class NetworkDialog extends AlertDialog {

    /**
     * Shared by all callers; holds the last dialog shown until dismissDialog clears it.
     */
    private static NetworkDialog sShown;

    public NetworkDialog(final Context context) {
        super(context);
        setTitle(context.getString(ResourceIds.StringRes.edu_ui_netdialog_title));
        setMessage(context.getString(ResourceIds.StringRes.edu_ui_netdialog_msg));
        setButton(BUTTON_POSITIVE, context.getString(ResourceIds.StringRes.edu_ui_netdialog_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // NEW_TASK lets the settings screen start even when the context is not an
                        // activity.
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
    }

    public static void showDialog(Context context) {
        // A dialog closed some other way is no longer showing, so it is replaced by a new one.
        if (sShown != null && sShown.isShowing()) {
            return;
        }
        sShown = new NetworkDialog(context);
        sShown.show();
    }

    public static void dismissDialog() {
        if (sShown != null) {
            sShown.dismiss();
            sShown = null;
        }
    }
}
