/*
 * Holds a parsed gateway reply; only data has a getter, api and ret have none here.
 */
package com.yunos.tv.edu.base.mtopresponse;

/**
 * A gateway reply: {"api":name,"ret":["SUCCESS::..."],"data":{...}}.
 */
public class BaseResponse<T> {
    private String api;
    private String[] ret;
    private T data;

    public T getData() {
        return data;
    }
}
