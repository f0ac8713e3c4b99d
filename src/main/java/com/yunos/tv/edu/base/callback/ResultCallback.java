package com.yunos.tv.edu.base.callback;

import com.yunos.tv.edu.base.exception.BaseException;

/**
 * Result of an asynchronous call: data on success, the error otherwise.
 */
public interface ResultCallback<D, C> {
    void onResult(boolean isSuccess, D data, C code, BaseException e);
}
