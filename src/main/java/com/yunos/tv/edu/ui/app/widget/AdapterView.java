package com.yunos.tv.edu.ui.app.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * The toolkit's adapter-backed view type, implemented by its list and grid views.
 */
public interface AdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
