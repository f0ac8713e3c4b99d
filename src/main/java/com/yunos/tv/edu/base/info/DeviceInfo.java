package com.yunos.tv.edu.base.info;

import android.app.ActivityManager;
import android.content.Context;

import com.yunos.tv.edu.EduApplication;

public class DeviceInfo {
    /** A device that the system reports as low on RAM. */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) EduApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }
}
