/*
 * Tracks the lifecycle in mState and reads from, from_spm and isBackEduHome from the intent's
 * hierarchical URI, else from its extras. It watches connectivity through a receiver registered in
 * onCreate and unregistered in onDestroy. The receiver compares each broadcast with lastConnected,
 * shows or dismisses the network dialog, then calls onNetworkChanged. Subclasses override
 * handleMessage for a WeakHandler and onNetworkChanged. They read tracking info through getTbsInfo
 * and getTrackParams, which fall back to getPageSpm when updateSpm was never called.
 */
package com.yunos.tv.edu.business.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.utils.EduAsyncTask;
import com.yunos.tv.edu.bi.service.nav.TBSInfo;
import com.yunos.tv.edu.business.widget.EduFocusPositionManager;
import com.yunos.tv.edu.ui.app.widget.dialog.NetworkDialog;
import com.yunos.tv.edu.ui.app.widget.style.inflater.StyleLayoutInflater;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the TV screens: the key gate, a loading view, the focus root, tracking info from the
 * intent, the lifecycle state and the network watch.
 * <p>
 * mState: 1 created, 2 started, 3 resumed, 10 paused, 12 stopped, 14 destroyed; 10, 12 and 14 mean
 * the screen is not in front.
 */
public class ChildBaseTvActivity extends ResourceDownloadActivity {
    private static final String TAG = "ChildBaseTvActivity";
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    public static final int STATE_PAUSED = 10;
    public static final int STATE_STOPPED = 12;
    public static final int STATE_DESTROYED = 14;

    /**
     * Hands its messages to the activity's handleMessage while the activity lives.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<ChildBaseTvActivity> activityRef;

        public WeakHandler(ChildBaseTvActivity activity) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // builds or posts to it.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<ChildBaseTvActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected; messages still queued once it is
            // gone or destroyed are dropped.
            ChildBaseTvActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.handleMessage(msg);
            }
        }
    }

    protected Context mContext;
    protected EduFocusPositionManager mRootView;
    protected String mFrom;
    protected String mFromSpm;
    /**
     * 0 before onCreate; each lifecycle callback sets it after its super call.
     */
    protected int mState = 0;
    protected boolean mIsBackEduHome = false;
    private boolean canDispatchKeyEvent = true;
    private String spm;
    private View loadingView;
    private StyleLayoutInflater styleLayoutInflater;
    /**
     * The last connectivity seen, so a broadcast that reports the same state does nothing.
     */
    private boolean lastConnected;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = isNetworkConnected();
            if (connected == lastConnected) {
                return;
            }
            // wasConnected keeps the old value because lastConnected is overwritten before the
            // dialog and callback run.
            boolean wasConnected = lastConnected;
            lastConnected = connected;
            if (connected) {
                NetworkDialog.dismissDialog();
            } else {
                NetworkDialog.showDialog(ChildBaseTvActivity.this);
            }
            onNetworkChanged(connected, wasConnected);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mState = STATE_CREATED;
        mContext = this;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // getQueryParameter throws on opaque URIs, so only hierarchical ones are read; extras are
        // read only when no such URI is present.
        if (uri != null && uri.isHierarchical()) {
            mFrom = uri.getQueryParameter("from");
            mFromSpm = uri.getQueryParameter("from_spm");
            // Any case of "true" turns it on; a missing parameter leaves it false.
            mIsBackEduHome = "true".equalsIgnoreCase(uri.getQueryParameter("isBackEduHome"));
        } else if (intent.getExtras() != null) {
            mFrom = intent.getStringExtra("from");
            mFromSpm = intent.getStringExtra("from_spm");
            mIsBackEduHome = intent.getBooleanExtra("isBackEduHome", false);
        }
        // Read before registering to give the receiver a baseline; the sticky connectivity
        // broadcast delivered on registration then acts only if the state has changed.
        lastConnected = isNetworkConnected();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mState = STATE_STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mState = STATE_RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = STATE_PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mState = STATE_STOPPED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mState = STATE_DESTROYED;
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        // Closes a network dialog left open while offline.
        NetworkDialog.dismissDialog();
    }

    /**
     * Started with isBackEduHome, BACK returns to the app's home screen (the host's) too.
     */
    @Override
    public void onBackPressed() {
        // The home intent is started before super.onBackPressed, so the host's home comes forward
        // with CLEAR_TOP and this activity then finishes; when no activity handles the action,
        // only a warning is logged.
        if (mIsBackEduHome) {
            try {
                startActivity(new Intent("com.yunos.tv.edu.action.HOME").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (ActivityNotFoundException e) {
                Logger.w(TAG, "no home screen", e);
            }
        }
        super.onBackPressed();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Called on a connectivity change, after the network dialog was shown (offline) or dismissed.
     */
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
    }

    /**
     * Messages of a WeakHandler built on this activity.
     */
    public void handleMessage(Message msg) {
    }

    public void setCanDispatchKeyEvent(boolean canDispatchKeyEvent) {
        this.canDispatchKeyEvent = canDispatchKeyEvent;
    }

    public boolean isCanDispatchKeyEvent() {
        return canDispatchKeyEvent;
    }

    /**
     * A progress view over the content, centred.
     */
    public void showLoading() {
        // Created once and reused; added to the content only when it has no parent, so repeated
        // calls never stack views.
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
        }
        if (loadingView.getParent() == null) {
            addContentView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            // GONE keeps the view attached, so showLoading can reveal it again without adding it
            // again.
            loadingView.setVisibility(View.GONE);
        }
    }

    public Resources getThemeResources() {
        return getResources();
    }

    public EduFocusPositionManager getFocusRoot() {
        return mRootView;
    }

    public StyleLayoutInflater getStyleLayoutInflater() {
        // Created lazily on first use and kept for the activity's life.
        if (styleLayoutInflater == null) {
            styleLayoutInflater = new StyleLayoutInflater(this);
        }
        return styleLayoutInflater;
    }

    public void updateSpm(String spm) {
        this.spm = spm;
    }

    /**
     * Tracking info for the next screen: this page's spm.
     */
    public TBSInfo getTbsInfo() {
        TBSInfo info = new TBSInfo();
        // An spm from updateSpm overrides getPageSpm, e.g. after updateSpm("a.b") tbsSpm is "a.b"
        // whatever getPageSpm returns.
        info.tbsSpm = spm != null ? spm : getPageSpm();
        return info;
    }

    public String getFromSource() {
        return mFrom;
    }

    /**
     * The page's tracking properties, a new map on each call.
     */
    public Map<String, String> getTrackParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Missing from and from_spm values become empty strings, so those two keys never map to
        // null.
        params.put("from", mFrom == null ? "" : mFrom);
        params.put("from_spm", mFromSpm == null ? "" : mFromSpm);
        params.put("spm", spm != null ? spm : getPageSpm());
        return params;
    }

    public void executeTask(EduAsyncTask<?> task) {
        // The task is not tracked here, so nothing cancels it in onDestroy.
        task.execute();
    }
}
