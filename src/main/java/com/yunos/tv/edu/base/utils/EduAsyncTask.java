package com.yunos.tv.edu.base.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A background task bound to a context. Start it with {@link #execute()}: onPreRun runs on the main
 * thread, then runInBackground on a pool thread, then onResult on the main thread with success
 * true and its value, or, when runInBackground throws, onError and onResult(false, null). A
 * cancelled task gets onCancelled instead of onResult.
 */
public abstract class EduAsyncTask<T> {
    private final WeakReference<Context> contextRef;
    private volatile Exception error;

    private final AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
        @Override
        protected void onPreExecute() {
            onPreRun();
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                return runInBackground();
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            if (error != null) {
                onError(error);
                onResult(false, null);
            } else {
                onResult(true, result);
            }
        }

        @Override
        protected void onCancelled(T result) {
            EduAsyncTask.this.onCancelled(error == null);
        }
    };

    public EduAsyncTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /** The context, null once it is gone. */
    public Context getContext() {
        return contextRef.get();
    }

    public void onPreRun() {
    }

    public abstract T runInBackground() throws Exception;

    public void onResult(boolean success, T result) {
    }

    public void onError(Exception e) {
    }

    /** success: runInBackground did not throw. */
    public void onCancelled(boolean success) {
    }

    /** Starts the task on AsyncTask's thread pool. */
    public EduAsyncTask<T> execute() {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public AsyncTask.Status getStatus() {
        return task.getStatus();
    }
}
