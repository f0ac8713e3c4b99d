/*
 * Parses JSON to the given type with one shared Gson; callers cast the result.
 */
package com.yunos.tv.edu.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
