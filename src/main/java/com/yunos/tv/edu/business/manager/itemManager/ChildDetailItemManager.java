/*
 * A holder looks up the image and title views of one item view once, and bindItem writes an item
 * into them. It sets the text, starts a picture load through ImageLoader keyed by the image view,
 * sets alpha 0.4 for black-listed items, and sets the selected state. A null item clears the text
 * and picture and shows the view at full alpha.
 */
package com.yunos.tv.edu.business.manager.itemManager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.edu.base.utils.ResUtils;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.image.ImageLoader;

/**
 * Binds an item to a view of the layout edu_busi_child_recommend_item: its name and its picture
 * (picture-book covers are taller), dimmed once the item is on the black list.
 */
public class ChildDetailItemManager {

    public static class ChildDetailItemHolder {
        final View itemView;
        final ImageView image;
        final TextView name;

        public ChildDetailItemHolder(View itemView) {
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(ResourceIds.IdRes.item_img);
            name = (TextView) itemView.findViewById(ResourceIds.IdRes.item_title);
        }
    }

    private final Context context;
    private boolean picbookMode = false;

    public ChildDetailItemManager(Context context) {
        this.context = context;
    }

    public void setPicbookMode(boolean picbookMode) {
        this.picbookMode = picbookMode;
    }

    public void bindItem(ChildDetailItemHolder holder, RecommendItem item, boolean isSelected) {
        if (picbookMode) {
            // The height is only raised in picbook mode. Turning the mode off does not restore the
            // layout height on views already bound.
            holder.image.getLayoutParams().height = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.picbook_item_img_h);
        }
        holder.name.setText(item == null ? null : item.getName());
        // A null or empty url still clears the old picture. Recycled views therefore do not keep a
        // previous item's image, and a late result for an older url is dropped by ImageLoader's
        // tag check.
        ImageLoader.loadInto(holder.image, item == null ? null : item.getPicUrl());
        holder.itemView.setAlpha(item != null && item.inBlackList ? 0.4f : 1f);
        setItemSelected(holder, isSelected);
    }

    public void setItemSelected(ChildDetailItemHolder holder, boolean isSelected) {
        holder.itemView.setSelected(isSelected);
    }
}
