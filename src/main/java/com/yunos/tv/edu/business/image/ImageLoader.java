package com.yunos.tv.edu.business.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.bundle.list.ResourceIds;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fetches images over HTTP off the main thread, decodes them and calls back on the main thread.
 * Images loaded into an ImageView wait while a view holding it is paused (pauseLoad, e.g. while
 * its list flings) and start on resumeLoad.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 15000;
    /** The view tag key of the url an image view shows. */
    private static final int URL_KEY = ResourceIds.IdRes.item_img;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<View> paused = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    /** Image views waiting for a resume, with their url. */
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public interface Callback<T> {
        void onLoaded(boolean success, T data);
    }

    public static void loadImage(final String url, final Callback<LoadedImage> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "load failed: " + url, e);
                }
                final LoadedImage image = bitmap == null ? null
                        : new LoadedImage(new BitmapDrawable(EduApplication.getInstance().getResources(), bitmap));
                MAIN.post(new Runnable() {
                    public void run() {
                        callback.onLoaded(image != null, image);
                    }
                });
            }
        });
    }

    /**
     * Shows the image at url in the view, unless the view has asked for another url meanwhile.
     */
    public static void loadInto(final ImageView view, final String url) {
        view.setTag(URL_KEY, url);
        view.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        if (isPaused(view)) {
            pending.put(view, url);
            return;
        }
        pending.remove(view);
        loadImage(url, new Callback<LoadedImage>() {
            public void onLoaded(boolean success, LoadedImage image) {
                if (success && url.equals(view.getTag(URL_KEY))) {
                    view.setImageDrawable(image.getDrawable());
                }
            }
        });
    }

    private static boolean isPaused(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (paused.contains(v)) {
                return true;
            }
        }
        return false;
    }

    public static void pauseLoad(View view) {
        paused.add(view);
    }

    public static void resumeLoad(View view) {
        paused.remove(view);
        List<ImageView> waiting = new ArrayList<ImageView>(pending.keySet());
        for (ImageView v : waiting) {
            if (!isPaused(v)) {
                loadInto(v, pending.remove(v));
            }
        }
    }
}
