package com.yunos.tv.edu.ui.app.widget.focus.listener;

import android.view.View;

public interface OnItemSelectedListener {
    /**
     * @param parent the container that holds the item
     */
    void onItemSelected(View itemView, int position, boolean isSelected, View parent);
}
