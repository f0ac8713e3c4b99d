package com.yunos.tv.edu.base.mtopsdk;

/**
 * Receives, on the main thread, the data.result of a reply that MtopExecutor fetched.
 */
public abstract class MtopCallback<T> {
    /** The class that data.result is parsed as. */
    public abstract Class<T> getResultClass();

    public abstract void onSuccess(String apiName, T result, Object extra);

    /** Called when the request throws or its result cannot be parsed. */
    public void onFailure(String apiName, Exception e) {
    }
}
