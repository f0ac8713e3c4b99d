package com.yunos.tv.edu.business.widget.form;

import android.content.Context;

import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.manager.ItemInfo;
import com.yunos.tv.edu.business.widget.EduFocusScrollerRelativeLayout;

/**
 * Called when OK is pressed on a recommend tile of a form.
 */
public interface OnItemClickCallback {
    void onItemClick(Context context, EduFocusScrollerRelativeLayout listView, Recommend recommend, ItemInfo itemInfo);
}
