/*
 * Shows two AlertDialog menus, one from a shared instance and one from a static method. The
 * program menu chains into BlackListManager: picking its single entry sends the add request, shows
 * a success or failure toast, then forwards the same result to the caller. The general menu maps
 * each entry's index to a host screen and opens it by an implicit intent, logging when no screen
 * exists.
 */
package com.yunos.tv.edu.business.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.yunos.tv.edu.base.callback.ResultCallback;
import com.yunos.tv.edu.base.exception.BaseException;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.bundle.list.ResourceIds;

/**
 * The MENU key's menus: the program menu of a selected program, and the general menu.
 */
public class MenuManager {
    private static final String TAG = "MenuManager";
    private static final MenuManager INSTANCE = new MenuManager();

    public static MenuManager getInstance() {
        return INSTANCE;
    }

    /**
     * The program's menu: its entry adds the program to the black list and tells how that went;
     * callback, if any, hears the result too.
     */
    public void showProgramMenu(final Activity activity, final String programId, final String programName,
                                final ResultCallback<String, Integer> callback) {
        // A null or empty programName falls back to a default title string. The request still
        // sends the original programName, which may be empty.
        String title = TextUtils.isEmpty(programName)
                ? activity.getString(ResourceIds.StringRes.child_blacklist_add_confirm_program_name_default) : programName;
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(new String[]{activity.getString(ResourceIds.StringRes.child_blacklist_button_add)},
                        new DialogInterface.OnClickListener() {
                            // which is not read, because the dialog has only one entry.
                            public void onClick(DialogInterface dialog, int which) {
                                BlackListManager.getInstance().addToBlackList(activity, programId, programName,
                                        new ResultCallback<String, Integer>() {
                                            public void onResult(boolean isSuccess, String data, Integer code, BaseException e) {
                                                if (isSuccess) {
                                                    Toast.makeText(activity, ResourceIds.StringRes.child_blacklist_add_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    BlackListManager.showAddFailedToast(activity);
                                                }
                                                // The toast is shown before forwarding. callback is
                                                // optional, so null just skips forwarding.
                                                if (callback != null) {
                                                    callback.onResult(isSuccess, data, code, e);
                                                }
                                            }
                                        });
                            }
                        }).show();
    }

    /**
     * The general menu: search and settings, screens of the host opened by edu://search and
     * edu://settings.
     */
    public static void showMenu(final Activity activity) {
        final String[] targets = {"search", "settings"};
        new AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(ResourceIds.StringRes.child_home_search),
                        activity.getString(ResourceIds.StringRes.btn_setting)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("edu://" + targets[which])));
                        } catch (ActivityNotFoundException e) {
                            Logger.w(TAG, "no screen for " + targets[which], e);
                        }
                    }
                }).show();
    }
}
