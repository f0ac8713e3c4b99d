/*
 * Holds a LayoutInflater taken from the given context and forwards each inflate call to it; a
 * non-null root gets the inflated view attached to it.
 */
package com.yunos.tv.edu.ui.app.widget.style.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts with the context's theme.
 */
public class StyleLayoutInflater {

    private final LayoutInflater mInflater;

    public StyleLayoutInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public View inflate(int layoutId, ViewGroup root) {
        return mInflater.inflate(layoutId, root);
    }
}
