/*
 * Builds one sub-node's tiles as a scroller layout added to the shared focus root. onCreate
 * creates the layout, then either lays out a recommend list handed in or runs ItemLoadTask, whose
 * result comes back through addRecommends or showItems. When these have tiles to add they end in
 * tilesAdded, which points the layout's first focus at its first tile and schedules a rescroll
 * after layout. The layout's selection reports set each tile's selected state, and its scroll
 * state tells the page host whether keys may be dispatched. onPause and onResume pause and resume
 * image loads and the screen's video; onDestroy cancels loading and removes the layout from the
 * root.
 */
package com.yunos.tv.edu.business.widget.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.utils.EduAsyncTask;
import com.yunos.tv.edu.base.utils.ResUtils;
import com.yunos.tv.edu.base.utils.StringUtils;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.bundle.list.entity.ChannelContentResponseData;
import com.yunos.tv.edu.bundle.list.request.ChannelContentRequest;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResponseData;
import com.yunos.tv.edu.business.activity.ChildBaseTvActivity;
import com.yunos.tv.edu.business.entity.ChannelSubNode;
import com.yunos.tv.edu.business.entity.mtop.ObjectTypeEnum;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.helper.ItemNavigator;
import com.yunos.tv.edu.business.image.ImageLoader;
import com.yunos.tv.edu.business.manager.ItemInfo;
import com.yunos.tv.edu.business.manager.RecommendLayoutManager;
import com.yunos.tv.edu.business.manager.itemManager.ChildDetailItemManager;
import com.yunos.tv.edu.business.mtop.request.ChannelRecommendRequest;
import com.yunos.tv.edu.business.widget.EduFocusPositionManager;
import com.yunos.tv.edu.business.widget.EduFocusScrollerRelativeLayout;
import com.yunos.tv.edu.playvideo.activity.ChildBaseVideoActivity;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.edu.ui.app.widget.style.inflater.StyleLayoutInflater;

import java.util.List;

/**
 * The tiles of one sub-node, in a scroller layout inside the screen's root: the recommend list
 * handed in (OK goes to the OnItemClickCallback), or else loaded from the gateway: the channel's
 * recommend list for the "-2" node, the node's items (OK opens the item) for any other.
 */
public class BaseForm {
    private static final String TAG = "BaseForm";
    private static final int PAGE_SIZE = 60;

    private final FormPageHost host;
    private final Context context;
    private final EduFocusPositionManager root;
    private final int channelId;
    private final ChannelSubNode node;
    private final int index;
    /**
     * Null means the tiles come from ItemLoadTask; addRecommends replaces it with the list it lays
     * out.
     */
    private List<Recommend> recommendList;
    private final OnItemClickCallback callback;
    private final ChildDetailItemManager itemManager;
    private EduFocusScrollerRelativeLayout contentView;
    /**
     * Set only by showItems; while it is non-null, getSelectedData maps the selected tile's child
     * index into it.
     */
    private List<RecommendItem> itemList;
    /**
     * Kept so that onDestroy can cancel a load still running.
     */
    private ItemLoadTask loadTask;
    private String catalogName;

    public BaseForm(FormPageHost host, EduFocusPositionManager root, int channelId, ChannelSubNode node, int index,
            List<Recommend> recommendList, OnItemClickCallback callback) {
        this.host = host;
        this.context = root.getContext();
        this.root = root;
        this.channelId = channelId;
        this.node = node;
        this.index = index;
        this.recommendList = recommendList;
        this.callback = callback;
        // One item manager binds every poster tile and binds the selected one again in
        // refreshSelected.
        itemManager = new ChildDetailItemManager(context);
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public EduFocusScrollerRelativeLayout getContentView() {
        return contentView;
    }

    /**
     * Adds the form's layout to the root, then its tiles (or starts loading them).
     */
    public void onCreate() {
        contentView = new EduFocusScrollerRelativeLayout(context);
        contentView.setScrollable(true);
        // Listeners are set before any tile is added, so the first selection and first scroll
        // already reach them.
        contentView.setItemSelectedListener(selectedListener);
        contentView.setOnScrollListener(scrollListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A dimension resource gives the top margin that offsets the layout from the root's top.
        params.topMargin = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_mtop);
        root.addView(contentView, params);
        if (recommendList != null) {
            addRecommends(recommendList);
        } else {
            loadTask = new ItemLoadTask(this);
            loadTask.execute();
        }
    }

    void addRecommends(List<Recommend> recommends) {
        recommendList = recommends;
        // A null list only logs and adds no tiles, so tilesAdded is not reached.
        if (recommends == null) {
            Logger.w(TAG, "no recommends in channel " + channelId);
            return;
        }
        RecommendLayoutManager layoutManager = new RecommendLayoutManager(context, new StyleLayoutInflater(context));
        for (int i = 0; i < recommendList.size(); i++) {
            final Recommend recommend = recommendList.get(i);
            RecommendItem item = recommend.getSelectItem();
            // Recommends without a selected item or a position are skipped.
            if (item == null || recommend.getPosition() == null) {
                continue;
            }
            recommend.getPosition().px2px();
            // i counts every recommend, skipped ones included, so positions can have gaps: if
            // recommend 1 is skipped, the next tile gets 2.
            item.position = i;
            // Channel and programs items go through the video screen when the context is one;
            // every other item goes to the layout manager.
            if ((ObjectTypeEnum.CHANNEL.getValue().equals(item.getType())
                    || ObjectTypeEnum.PROGRAMS.getValue().equals(item.getType()))
                    && context instanceof ChildBaseVideoActivity) {
                ((ChildBaseVideoActivity) context).addVideoOrImageLayout(contentView, recommend, layoutManager);
            } else {
                layoutManager.addRecommendView(contentView, recommend);
            }
            final ItemInfo info = new ItemInfo();
            info.position = i;
            // The layout's last child is taken as the tile just added for this recommend and gets
            // its click handler.
            contentView.getChildAt(contentView.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK on a handed-in recommend goes to the callback with the recommend and its
                    // position info, not to the navigator.
                    callback.onItemClick(context, contentView, recommend, info);
                }
            });
        }
        // Reached even when every recommend was skipped; tilesAdded then only requests the
        // rescroll.
        tilesAdded();
    }

    /**
     * The items in rows of poster tiles, as many to a row as the screen holds.
     */
    void showItems(List<RecommendItem> items) {
        // Stored even when empty, so getSelectedData keeps using the list.
        itemList = items;
        if (items == null || items.isEmpty()) {
            Logger.w(TAG, "no items in " + catalogName + " form " + index + ", node " + node.getId());
            return;
        }
        int height = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.yingshi_item_h);
        // Posters are three quarters as wide as they are high: a height of 400 gives a width of
        // 300.
        int width = height * 3 / 4;
        int hSpace = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.edu_cat_grid_hspace);
        int vSpace = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.edu_cat_grid_vspace);
        // With hSpace 20 on a 1920-pixel screen, (1920-20)/(300+20) = 5 columns. The max keeps at
        // least one column on a narrow screen, so i % columns never divides by zero.
        int columns = Math.max(1, (context.getResources().getDisplayMetrics().widthPixels - hSpace) / (width + hSpace));
        StyleLayoutInflater inflater = new StyleLayoutInflater(context);
        for (int i = 0; i < items.size(); i++) {
            final RecommendItem item = items.get(i);
            // Inflated without a parent; the layout params are set below when the tile is added.
            View tile = inflater.inflate(ResourceIds.LayoutRes.edu_busi_child_recommend_item, null);
            ChildDetailItemManager.ChildDetailItemHolder holder = new ChildDetailItemManager.ChildDetailItemHolder(tile);
            itemManager.bindItem(holder, item, false);
            // The holder is kept on the tile so that refreshSelected can bind it again.
            tile.setTag(holder);
            // Focusable tiles let Android's focus search move between them, and each move reaches
            // the scroller's requestChildFocus.
            tile.setFocusable(true);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking info is passed only from a ChildBaseTvActivity, otherwise null.
                    ItemNavigator.open(context, item.getType(), item,
                            context instanceof ChildBaseTvActivity ? ((ChildBaseTvActivity) context).getTbsInfo() : null);
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // Item 7 with 5 columns sits in column 2 of row 1: left = 20 + 2*320 = 660 and top =
            // 1*(400 + vSpace).
            params.leftMargin = hSpace + (i % columns) * (width + hSpace);
            params.topMargin = (i / columns) * (height + vSpace);
            contentView.addView(tile, params);
        }
        // Only after every tile is added, so the first child is the first item.
        tilesAdded();
    }

    private void tilesAdded() {
        if (contentView.getChildCount() > 0) {
            // The first child becomes the layout's first focus target, and with auto search off,
            // focus entering the layout goes straight to it.
            contentView.setFirstSelectedView(contentView.getChildAt(0));
            contentView.setAutoSearch(false);
            if (contentView.isFocused()) {
                // the form took the focus before its tiles came: hand it to the first tile
                contentView.requestFocus();
            }
        }
        // Always requested, even with no tiles, so the next layout pass rescrolls to any selected
        // tile.
        contentView.notifyLayoutChanged();
    }

    /**
     * The focused tile's data: its Recommend, or its RecommendItem for a loaded item. Null when no
     * tile is selected.
     */
    public Object getSelectedData() {
        // Null before onCreate has made the layout.
        View view = contentView == null ? null : contentView.getSelectedView();
        if (view == null) {
            return null;
        }
        if (itemList != null) {
            // In item mode showItems added exactly one tile per item in order, so the child index
            // is the item index.
            return itemList.get(contentView.indexOfChild(view));
        }
        // Otherwise the tag that the recommend layout code set on the tile.
        return view.getTag();
    }

    /**
     * Binds the selected item's tile again, e.g. after it was black-listed.
     */
    public void refreshSelected() {
        Object data = getSelectedData();
        // Only loaded item tiles are bound again; a recommend tile is left as it is.
        if (data instanceof RecommendItem) {
            View view = contentView.getSelectedView();
            itemManager.bindItem((ChildDetailItemManager.ChildDetailItemHolder) view.getTag(), (RecommendItem) data, true);
        }
    }

    /**
     * Shown again: its video plays if the screen wants it.
     */
    public void onResume() {
        // Image loads for this layout continue, having been held back by onPause.
        ImageLoader.resumeLoad(contentView);
        if (context instanceof ChildBaseVideoActivity) {
            ((ChildBaseVideoActivity) context).resumePlay();
        }
    }

    /**
     * Left or paused: the screen's video pauses.
     */
    public void onPause() {
        ImageLoader.pauseLoad(contentView);
        if (context instanceof ChildBaseVideoActivity) {
            ((ChildBaseVideoActivity) context).pausePlay();
        }
    }

    public void onDestroy() {
        if (loadTask != null) {
            // If a result still arrives, the isCancelled check in onResult drops it.
            loadTask.cancel(true);
        }
        // The layout and its tiles leave the focus root.
        root.removeView(contentView);
    }

    private final OnItemSelectedListener selectedListener = new OnItemSelectedListener() {
        public void onItemSelected(View view, int position, boolean isSelected, View parent) {
            // A tile is selected while it holds focus and is deselected when focus moves to
            // another tile or leaves the layout.
            view.setSelected(isSelected);
        }
    };

    /**
     * While the tiles scroll, keys that switch forms are held back.
     */
    private final OnScrollListener scrollListener = new OnScrollListener() {
        public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(ViewGroup parent, int scrollState) {
            // Keys are allowed only in state 0; the scroller sends 2 when a scroll starts and 0
            // when the newest one ends.
            host.setCanDispatchKeyEvent(scrollState == 0);
        }
    };

    /**
     * Loads the channel's recommends for the "-2" node, the node's items for any other.
     */
    static class ItemLoadTask extends EduAsyncTask<BaseResponse<?>> {
        private final BaseForm form;

        ItemLoadTask(BaseForm form) {
            super(form.context);
            this.form = form;
        }

        @Override
        public BaseResponse<?> runInBackground() {
            if ("-2".equals(form.node.getId())) {
                // The "-2" node loads the channel's recommends instead of a node's items.
                return new ChannelRecommendRequest(form.channelId).fetchContent();
            }
            return new ChannelContentRequest(form.channelId, StringUtils.parseInt(form.node.getId(), 0), 1, PAGE_SIZE,
                    false).fetchContent();
        }

        @Override
        public void onResult(boolean success, BaseResponse<?> response) {
            // Cancellation, failure or an empty response only logs, and the form stays without
            // tiles.
            if (isCancelled() || !success || response == null || response.getData() == null) {
                Logger.w(TAG, "tiles of node " + form.node.getId() + " not loaded");
            } else if (response.getData() instanceof ChannelRecommendResponseData) {
                ChannelRecommendResponseData data = (ChannelRecommendResponseData) response.getData();
                // A missing result passes null, and addRecommends logs and adds nothing.
                form.addRecommends(data.getResult() == null ? null : data.getResult().getRecommendList());
            } else if (((ChannelContentResponseData) response.getData()).getResult() != null) {
                form.showItems(((ChannelContentResponseData) response.getData()).getResult().getItemList());
            }
        }
    }
}
