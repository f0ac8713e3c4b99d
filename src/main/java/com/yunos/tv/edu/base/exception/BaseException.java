package com.yunos.tv.edu.base.exception;

/**
 * A failure of a base-layer call.
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
