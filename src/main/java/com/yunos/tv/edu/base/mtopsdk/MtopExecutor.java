/*
 * Built fluently with create, then bind, showError and callback, then execute. execute sends the
 * request and parses the reply on a pool thread, then posts deliver to the main looper. deliver
 * checks the bound activity, then calls onSuccess, or logs, optionally toasts and calls onFailure.
 * The callback must be set before execute, since both threads call it.
 */
package com.yunos.tv.edu.base.mtopsdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.bundle.list.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * Runs a request off the main thread and hands the reply's data.result, parsed as the callback's
 * result class, to the callback on the main thread. A reply for a bound activity that is finishing
 * or destroyed is dropped.
 */
public class MtopExecutor {
    private static final String TAG = "MtopExecutor";

    private final BaseMtopRequest<?> request;
    /**
     * Null when bind was never called; then deliver never drops a reply.
     */
    private WeakReference<Activity> activityRef;
    private boolean showError;
    private MtopCallback callback;

    private MtopExecutor(BaseMtopRequest<?> request) {
        this.request = request;
    }

    public static MtopExecutor create(BaseMtopRequest<?> request) {
        return new MtopExecutor(request);
    }

    public MtopExecutor bind(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public MtopExecutor showError(boolean showError) {
        this.showError = showError;
        return this;
    }

    public MtopExecutor callback(MtopCallback<?> callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    String raw = request.request();
                    // Parses the text as an object and takes data.result; a reply that is not an
                    // object, or has no data object, throws and becomes the error, while a data
                    // without result gives Gson a null element and so a null result for onSuccess.
                    JsonElement json = JsonParser.parseString(raw).getAsJsonObject().getAsJsonObject("data").get("result");
                    result = new Gson().fromJson(json, callback.getResultClass());
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the posted Runnable can capture them.
                final Object res = result;
                final Exception err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(res, err);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, Exception error) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // Only a bound executor is checked: a cleared reference, or a finishing or destroyed
        // activity, drops both success and failure, with no toast.
        if (activityRef != null && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            Logger.d(TAG, request.getApiName() + " reply dropped: activity gone");
            return;
        }
        if (error == null) {
            callback.onSuccess(request.getApiName(), result, null);
            return;
        }
        Logger.e(TAG, request.getApiName() + " failed", error);
        if (showError) {
            // Only an unbound executor reaches here without an activity, so it toasts through the
            // application context.
            Context context = activity != null ? activity : EduApplication.getInstance();
            Toast.makeText(context, context.getString(ResourceIds.StringRes.edu_base_fail_get_server_data), Toast.LENGTH_SHORT).show();
        }
        callback.onFailure(request.getApiName(), error);
    }
}
