package com.yunos.tv.edu.base.info;

import android.content.Context;

import com.yunos.tv.edu.EduApplication;

/**
 * The signed-in account. Sign-in is the host's: its sign-in screen stores the account's token
 * under the key {@value #KEY_TOKEN} of the SharedPreferences file {@value #PREFS}; this class
 * reads it there.
 */
public class AccountInfo {
    public static final String PREFS = "edu_host_settings";
    public static final String KEY_TOKEN = "account_token";
    private static final AccountInfo INSTANCE = new AccountInfo();

    public static AccountInfo getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's token, null when none. */
    public String getToken() {
        return EduApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
