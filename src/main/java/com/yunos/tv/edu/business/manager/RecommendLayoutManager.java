/*
 * Each addRecommendView call inflates the item layout into a tile and reshapes it so the picture
 * fills the tile. It binds the item through a ChildDetailItemManager, then places the tile in the
 * parent with RelativeLayout params built from the recommend's position. The click listener keeps
 * the recommend and calls openItem, which builds the tracking spm, navigates through ItemNavigator
 * and reports the click to BaseTracker. All tiles share statInfo, so setStatInfo belongs before
 * any click, and openItem writes each click's spm back into it.
 */
package com.yunos.tv.edu.business.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yunos.tv.edu.bi.service.nav.TBSInfo;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.activity.ChildBaseTvActivity;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.entity.mtop.RecommendPosition;
import com.yunos.tv.edu.business.helper.ItemNavigator;
import com.yunos.tv.edu.business.manager.itemManager.ChildDetailItemManager;
import com.yunos.tv.edu.playvideo.track.BaseTracker;
import com.yunos.tv.edu.ui.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.business.widget.ItemRelativeLayout;

/**
 * Builds the recommend tiles: each one at its recommend's position (in the layout's pixels), showing
 * its item's picture and name, tagged with the Recommend. OK or a click opens the item and tracks
 * the click.
 */
public class RecommendLayoutManager {

    /**
     * The page's tracking names, and the spm of the last click.
     */
    public static class PageStatInfo {
        public String pageName;
        public String catalogName;
        public String className;
        public String clickName;
        public String from;
        public String fromSpm;
        public String spm;
    }

    private final Context context;
    private final StyleLayoutInflater inflater;
    private final ChildDetailItemManager itemManager;
    /**
     * Starts as an empty PageStatInfo, so openItem works before setStatInfo is called. Its fields
     * are then null and show up as "null" in the spm.
     */
    private PageStatInfo statInfo = new PageStatInfo();

    public RecommendLayoutManager(Context context, StyleLayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        itemManager = new ChildDetailItemManager(context);
    }

    public void setStatInfo(PageStatInfo statInfo) {
        this.statInfo = statInfo;
    }

    public ItemRelativeLayout addRecommendView(ViewGroup layout, Recommend recommend) {
        // Same as the method below, with a fresh tile from this manager's context.
        return addRecommendView(layout, recommend, new ItemRelativeLayout(context));
    }

    /**
     * Fills the given tile with the recommend's item and adds it to the layout at its position.
     */
    public ItemRelativeLayout addRecommendView(ViewGroup layout, final Recommend recommend, ItemRelativeLayout tile) {
        inflater.inflate(ResourceIds.LayoutRes.edu_busi_child_recommend_item, tile);
        // Taking the last child, not the first, finds the newly inflated content even if the tile
        // already held children.
        View content = tile.getChildAt(tile.getChildCount() - 1);
        // The tile's size comes from the recommend, so the content stretches to it instead of
        // keeping the layout's own height.
        content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ChildDetailItemManager.ChildDetailItemHolder holder = new ChildDetailItemManager.ChildDetailItemHolder(content);
        // The picture fills the tile; the name lies over its foot.
        View image = content.findViewById(ResourceIds.IdRes.item_img);
        image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) content.findViewById(ResourceIds.IdRes.item_title).getLayoutParams();
        // removeRule needs API 17. It drops the title's rule of sitting below the picture, which
        // with a full-height picture would push the name out of the tile.
        nameParams.removeRule(RelativeLayout.BELOW);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Tiles are bound unselected; their selected state later comes only through
        // onItemSelected.
        itemManager.bindItem(holder, recommend.getSelectItem(), false);

        tile.setTag(recommend);
        tile.setFocusable(true);
        tile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openItem(recommend.getSelectItem());
            }
        });
        RecommendPosition pos = recommend.getPosition();
        // Position values are used as pixels directly, so a design-space position needs px2px
        // first. For example, startx 960 on a 1280-wide screen becomes 960 × 1280 / 1920 = 640.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pos.width, pos.height);
        params.leftMargin = pos.startx;
        params.topMargin = pos.starty;
        layout.addView(tile, params);
        return tile;
    }

    public void onItemSelected(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }

    private void openItem(RecommendItem item) {
        TBSInfo info = new TBSInfo();
        if (context instanceof ChildBaseTvActivity) {
            // The spm joins the page spm, the click name and the item name, so a page spm P, click
            // name banner and item Tom give P.banner.Tom. Any other context leaves tbsSpm null.
            info.tbsSpm = ((ChildBaseTvActivity) context).getPageSpm() + "." + statInfo.clickName + "." + item.getName();
        }
        // The result of open is ignored, so the click is tracked and the spm stored even when no
        // screen opened.
        ItemNavigator.open(context, item.getType(), item, info);
        statInfo.spm = info.tbsSpm;
        // The tracker gets a one-based position: an item at position 0 is reported as 1.
        BaseTracker.trackItemClick(context, statInfo, item, -1, item.position + 1);
    }
}
