package com.yunos.tv.edu.ui.app.widget.focus.listener;

import android.view.ViewGroup;

public interface OnScrollListener {
    void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * @param scrollState 0 when idle, non-zero while scrolling
     */
    void onScrollStateChanged(ViewGroup parent, int scrollState);
}
