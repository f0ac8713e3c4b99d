package com.yunos.tv.edu;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the plug-in container of the host app, which loads this bundle. At start it copies
 * the bundle's resource apk (package 0x56) out of the app's assets into getFilesDir() and adds it
 * to the app's AssetManager, so that the bundle's layouts, strings and dimens resolve beside the
 * app's own (package 0x7f). It also hands the base layer its application context.
 */
public class EduApplication extends Application {
    static final String BUNDLE_APK = "bundle_list.apk";
    private static EduApplication instance;

    public static EduApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            File apk = new File(getFilesDir(), BUNDLE_APK);
            try (InputStream in = getAssets().open(BUNDLE_APK); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            getAssets().addAssetPath(apk.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the bundle's resources", e);
        }
    }
}
