/*
 * Shows a catalog page that reads a node id and channel id from the launching intent, fetches
 * recommend tiles and paged age-filtered content in two separate async tasks, and lays both out in
 * one scrollable focus layout with the tiles above a content grid. The first screen is built only
 * after both tasks have reported (each clears its need-load flag), through onLoadDataComplete and
 * showLoadedContent. Later pages are requested when the last grid row is selected and go straight
 * to adapter refreshes. When no pages remain and over-age items exist, paging continues in
 * over-age mode. Delayed handler messages restore focus and re-enable key dispatch, and birth-info
 * changes rerun init to reload the page from scratch.
 */
package com.yunos.tv.edu.bundle.list.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.tv.edu.base.info.BirthInfoManager;
import com.yunos.tv.edu.base.info.ClickChecker;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.utils.AppMonitorUtil;
import com.yunos.tv.edu.base.utils.EduAsyncTask;
import com.yunos.tv.edu.base.utils.ImageUrlUtils;
import com.yunos.tv.edu.base.utils.ResUtils;
import com.yunos.tv.edu.bi.service.nav.TBSInfo;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.bundle.list.entity.ChannelContentResponseData;
import com.yunos.tv.edu.bundle.list.request.ChannelContentRequest;
import com.yunos.tv.edu.bundle.list.track.ListTracker;
import com.yunos.tv.edu.business.activity.ChildBaseTvActivity;
import com.yunos.tv.edu.business.activity.ResourceDownloadActivity;
import com.yunos.tv.edu.business.entity.mtop.ObjectTypeEnum;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.entity.mtop.RecommendPosition;
import com.yunos.tv.edu.business.helper.ItemNavigator;
import com.yunos.tv.edu.business.helper.TouchHelper;
import com.yunos.tv.edu.business.image.ImageLoader;
import com.yunos.tv.edu.business.image.LoadedImage;
import com.yunos.tv.edu.business.manager.MenuManager;
import com.yunos.tv.edu.business.manager.RecommendLayoutManager;
import com.yunos.tv.edu.business.manager.itemManager.ChildDetailItemManager;
import com.yunos.tv.edu.business.mtop.request.ChannelRecommendRequest;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResponseData;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResult;
import com.yunos.tv.edu.bundle.list.view.EduFocusFlipGridView;
import com.yunos.tv.edu.business.widget.EduFocusPositionManager;
import com.yunos.tv.edu.business.widget.EduFocusScrollerRelativeLayout;
import com.yunos.tv.edu.business.widget.ItemRelativeLayout;
import com.yunos.tv.edu.config.UiConfig;
import com.yunos.tv.edu.playvideo.activity.ChildBaseVideoActivity;
import com.yunos.tv.edu.playvideo.manager.VideoPlayManager;
import com.yunos.tv.edu.ui.app.widget.AbsBaseListView;
import com.yunos.tv.edu.ui.app.widget.AdapterView;
import com.yunos.tv.edu.ui.app.widget.FlipGridView;
import com.yunos.tv.edu.ui.app.widget.RelativeLayout;
import com.yunos.tv.edu.ui.app.widget.dialog.NetworkDialog;
import com.yunos.tv.edu.ui.app.widget.focus.StaticFocusDrawable;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.edu.ui.app.widget.style.inflater.StyleLayoutInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Key and touch input stay blocked from init until message 1000 arrives or the failure view is
 * shown, so a half-built layout never receives navigation.
 */
public class ChildCatalogTemplateActivity extends ChildBaseVideoActivity {
    private static String TAG = "ChildCatalogTemplateActivity";
    /**
     * Grid column count: 6 by default, 4 for picbook pages (set in parseIntent). It drives the
     * grid's columns, the one-line or two-line grid height, the last-row test that triggers
     * paging, and centerSparseGrid.
     */
    private int columnCount = 6;

    private Context mContext;
    private boolean isLayoutPending = false;

    private String pageTitle;
    private String contentType;
    private TextView titleView;
    protected LoadedImage backgroundImage;
    private EduFocusScrollerRelativeLayout dynamicLayout;
    private EduFocusFlipGridView contentGrid;
    private ContentAdapter contentAdapter;
    private StyleLayoutInflater styleInflater = null;

    /**
     * 背景 URL
     */
    private String backgroundUrl;
    /**
     * Makes loadBackground request the image at most once per init; init resets it to false.
     */
    private boolean backgroundRequested = false;


    /**
     * 节点数据
     */
    private List<RecommendItem> itemList = new ArrayList<RecommendItem>();
    /**
     * Null until a recommend result arrives, and null again after a failed or empty result.
     * layoutRecommendItems clears it when no tile fits inside the allowed area.
     */
    private List<Recommend> recommendList;


    /**
     * Message 1000 refreshes focus and re-enables key dispatch, 1001 resets focus onto the dynamic
     * layout, and 1002 applies a birth-info change. onDestroy sets this to null, which is why
     * every use checks it first.
     */
    private ChildBaseTvActivity.WeakHandler messageHandler = new ChildBaseTvActivity.WeakHandler(this);

    private View noDataView;

    /**
     * The locks cover the check-and-set of the loading flags in loadRecommendData and loadAgeData,
     * and the clearing of those flags in the task callbacks and cancelTasks.
     */
    private Object recommendLock = new Object();
    private Object ageLock = new Object();
    private EduAsyncTask<BaseResponse<ChannelRecommendResponseData>> recommendTask;
    private EduAsyncTask<BaseResponse<ChannelContentResponseData>> ageTask;
    private boolean recommendLoading = false; // 是否正在加载显示运营位数据
    private boolean ageLoading = false;  // 是否正在加载显示年龄数据
    /**
     * onLoadDataComplete does nothing until both need-load flags are false, so the first layout
     * waits for both requests.
     */
    private boolean needLoadRecommend = true;  // 是否需要加载运营位数据
    private boolean needLoadAge = true;  // 是否需要加载年龄数据
    /**
     * Index of the last age page that added items (or 1 after switching to over-age mode); the
     * next page requested is this plus one.
     */
    private int agePageIndex = 0;
    private boolean hasNextPage = false;
    private boolean layoutSetup = false; // 页面是否已经初始化完成

    /**
     * Set once the normal pages run out and over-age items exist. From then on every next-page
     * request passes over-age mode.
     */
    private boolean overageLoad = false; // 是否加载超龄数据
    private int overAgeCount = 0; // 超龄数据
    private int nodeId = 0;
    private int channelId = 0;


    /**
     * Static task that reaches the activity only through getContext(). Each callback checks the
     * context is this activity and not destroyed before touching its fields, so a result that
     * arrives after onDestroy is dropped.
     */
    private static class RecommendLoadTask extends EduAsyncTask<BaseResponse<ChannelRecommendResponseData>> {

        public RecommendLoadTask(Context context) {
            super(context);
        }

        @Override
        public void onPreRun() {
            Logger.d(TAG, "mRecomTask onPre");
            super.onPreRun();
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            activity.setNoDataVisible(false);
            activity.showLoading();
        }

        /**
         * Returns null when the context is not this activity or the activity is destroyed.
         */
        public BaseResponse<ChannelRecommendResponseData> runInBackground() {
            return requestRecommendData();
        }

        public BaseResponse<ChannelRecommendResponseData> requestRecommendData() {
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return null;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return null;
            }
            // Requests recommend data by node id; loadFirstPage starts this task only when nodeId
            // is not 0.
            return new ChannelRecommendRequest(activity.nodeId).fetchContent();
        }

        /**
         * Sets recommendList from the result, or leaves it null on any failure, then clears the
         * loading flag and needLoadRecommend and calls onLoadDataComplete(0). That call returns
         * early while the age load is still pending, so whichever task finishes last builds the
         * page.
         */
        public void handleRecommendResult(boolean success, BaseResponse<ChannelRecommendResponseData> response) {
            Logger.d(TAG, "mRecomTask onPost " + success);
            super.onResult(success, response);
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            // Cleared first so every failure branch below leaves the list null.
            activity.recommendList = null;
            if (success) {
                ChannelRecommendResponseData data = null;
                if (response != null && response.getData() != null) {
                    data = response.getData();
                    ChannelRecommendResult result = data.getResult();
                    if (result != null) {
                        activity.recommendList = result.getRecommendList();
                        // Keeps a background URL that is already set. An age result overwrites the
                        // URL whatever its value.
                        if (TextUtils.isEmpty(activity.backgroundUrl)) {
                            activity.backgroundUrl = result.getBackgroundPic();
                        }
                    } else {
                        Logger.e(TAG, "loadRecommendData api success but result is null");
                    }
                    // An empty list is still stored; onLoadDataComplete treats it like a missing
                    // one.
                    if (!activity.isListEmpty(activity.recommendList)) {
                        Logger.d(TAG, "loadRecommendData success");
                    } else {
                        Logger.e(TAG, "loadRecommendData api success, but list empty");
                    }
                } else {
                    Logger.e(TAG, "loadRecommendData api success but data is null");
                }
            } else {
                Logger.e(TAG, "loadRecommendData api fail");
                activity.recommendList = null;
            }
            synchronized (activity.recommendLock) {
                activity.recommendLoading = false;
            }
            activity.needLoadRecommend = false;
            activity.onLoadDataComplete(0);
        }

        @Override
        public void onError(Exception exception) {
            Logger.e(TAG, "mRecomTask onError ", exception);
            super.onError(exception);
        }

        @Override
        public void onResult(boolean success, BaseResponse<ChannelRecommendResponseData> data) {
            handleRecommendResult(success, data);
        }

        /**
         * Only releases the loading flag. needLoadRecommend stays true, so this task never
         * completes the first layout after a cancel.
         */
        @Override
        public void onCancelled(boolean result) {
            super.onCancelled(result);
            Logger.d(TAG, "mRecomTask onCancel " + result);
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            synchronized (activity.recommendLock) {
                activity.recommendLoading = false;
            }
        }

    }

    /**
     * Starts one page-1 age load in normal mode and, when nodeId is not 0, a recommend load. With
     * nodeId 0, needLoadRecommend is set false at once, so the age result alone completes the
     * page.
     */
    private void loadFirstPage() {
        AppMonitorUtil.pageLoadStart(getPageName());
        needLoadAge = true;
        if (nodeId != 0) {
            needLoadRecommend = true;
            loadRecommendData();
        } else {
            needLoadRecommend = false;
        }
        loadAgeData(1, false);
    }

    /**
     * Fetches the background once per init, adding the high or normal quality suffix when
     * ImageUrlUtils says the URL supports one. showLoadedContent calls it after the results have
     * set backgroundUrl.
     */
    private void loadBackground(){
        if(!TextUtils.isEmpty(backgroundUrl) && !backgroundRequested){
            backgroundRequested=true;
            String imageUrl=backgroundUrl;
            if (ImageUrlUtils.supportsSuffix(imageUrl)) {
                if (ResUtils.isHighQuality()) {
                    imageUrl += ImageUrlUtils.SUFFIX_HIGH_QUALITY;
                } else {
                    imageUrl += ImageUrlUtils.SUFFIX_NORMAL_QUALITY;
                }
            }
            ImageLoader.loadImage(imageUrl, new ImageLoader.Callback<LoadedImage>() {
                public void onLoaded(boolean success, LoadedImage image) {
                    // The previous background image is released only after the new one is in
                    // place. It is also released in onDestroy, and an image that arrives after
                    // that is released at once.
                    if (isDestroyed()) {
                        LoadedImage.release(image);
                    } else if (success && image != null && image.getDrawable() != null && getWindow() != null) {
                        getWindow().setBackgroundDrawable(image.getDrawable());
                        LoadedImage.release(backgroundImage);
                        backgroundImage = image;
                    }
                }
            });
        }
    }

    /**
     * Age-content task fixed to one page index and one mode at construction; loadAgeData creates a
     * new one for each page.
     */
    private static class AgeLoadTask extends EduAsyncTask<BaseResponse<ChannelContentResponseData>> {
        private int agePage;
        private boolean overageMode;

        public AgeLoadTask(Context context, int pageIndex, boolean isOverage) {
            super(context);
            agePage = pageIndex;
            overageMode = isOverage;
        }

        @Override
        public void onPreRun() {
            Logger.d(TAG, "mAgeTask onPre");
            super.onPreRun();
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            activity.setNoDataVisible(false);
            activity.showLoading();
        }

        public BaseResponse<ChannelContentResponseData> runInBackground() {
            return requestAgeData();
        }

        /**
         * Returns null when the context is not this activity or the activity is destroyed.
         */
        public BaseResponse<ChannelContentResponseData> requestAgeData() {
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return null;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return null;
            }
            // With nodeId 0 the channel id moves into the node slot and channel becomes -1, which
            // also switches the API name below. Example: nodeId 0, channelId 12 gives
            // ChannelContentRequest(-1, 12, page, 200, mode) on the channelContentAll API.
            int nodeId = activity.nodeId;
            int channelId = activity.channelId;
            if (activity.nodeId == 0) {
                nodeId = activity.channelId;
                channelId = -1;
            }
            ChannelContentRequest req = new ChannelContentRequest(channelId, nodeId, agePage, 200, overageMode);
            if(channelId==-1){
            	req.setApiName("mtop.yunos.alitv.child.channelContentAll");
            }
            return req.fetchContent();
        }

        /**
         * Appends the page's items to itemList and records background URL, over-age count and
         * hasNextPage from the result. It either chains into the over-age list or hands off to the
         * first-layout path or, once the layout exists, the grid refresh path.
         */
        public void handleAgeResult(boolean success, BaseResponse<ChannelContentResponseData> response) {
            Logger.d(TAG, "mAgeTask onPost " + success);
            super.onResult(success, response);
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            // The loading flag is cleared before the branch below, because the chained over-age
            // load goes through loadAgeData, which would return at once while the flag is set.
            synchronized (activity.ageLock) {
                activity.ageLoading = false;
            }
            List<RecommendItem> dataList = null;
            if (success) {
                ChannelContentResponseData data;
                if (response != null && response.getData() != null) {
                    data = response.getData();
                    if (data != null && data.getResult() != null) {
                        dataList = data.getResult().getItemList();
                        activity.backgroundUrl = data.getResult().getBackgroundPic();
                        activity.overAgeCount = data.getResult().getOverAgeCount();
                        activity.hasNextPage = data.getResult().isHasNext();
                        // Switches to over-age mode when it is enabled, this is a normal-mode
                        // page, no normal page follows and the count is positive. Example: page 2
                        // returns 5 items, hasNext false, overAgeCount 8; the 5 items are appended
                        // and over-age page 1 starts. needLoadAge stays true, so completion waits
                        // for that over-age page.
                        if (BirthInfoManager.getInstance().isOverAgeEnabled() && !overageMode && !activity.hasNextPage && activity.overAgeCount > 0) {
                            //需要加载超龄数据
                            Logger.d(TAG, "loadAgeData start to load overage data pageIndex=" + agePage);
                            activity.agePageIndex = 1;
                            activity.overageLoad = true;
                            if (!activity.isListEmpty(dataList)) {
                                activity.itemList.addAll(dataList);
                            }
                            activity.loadAgeData(1, true);
                            return;
                        }
                    } else {
                        dataList = null;
                    }
                    // agePageIndex moves forward only when the page added items; an empty page
                    // leaves it as it was.
                    if (!activity.isListEmpty(dataList)) {
                        Logger.d(TAG, "loadAgeData success pageIndex=" + agePage);
                        activity.itemList.addAll(dataList);
                        activity.agePageIndex = agePage;
                    } else {
                        Logger.d(TAG, "loadAgeData api success, but data==null");
                    }
                } else {
                    Logger.e(TAG, "loadAgeData api success but data is null");
                }
            } else {
                Logger.e(TAG, "loadAgeData api fail");
            }
            activity.needLoadAge = false;
            // Once the layout is set up, pages (the next ones, or the over-age list's first) go
            // straight to the grid refresh paths and never through onLoadDataComplete.
            if (activity.layoutSetup) {
                // An empty page ends paging through onEmptyAgeLoaded; a non-empty one only
                // refreshes the adapter.
                if (activity.isListEmpty(dataList)) {
                    activity.onEmptyAgeLoaded(1);
                } else {
                    activity.refreshAgeContent(1);
                }
            } else {
                activity.onLoadDataComplete(1);
            }
        }

        @Override
        public void onError(Exception exception) {
            Logger.e(TAG, "mAgeTask onError ", exception);
            super.onError(exception);
        }

        @Override
        public void onResult(boolean success, BaseResponse<ChannelContentResponseData> data) {
            handleAgeResult(success, data);
        }

        /**
         * Only releases the loading flag; needLoadAge stays true, so the first layout does not
         * complete after a cancel.
         */
        @Override
        public void onCancelled(boolean result) {
            super.onCancelled(result);
            Logger.d(TAG, "mAgeTask onCancel " + result);
            if (!(getContext() instanceof ChildCatalogTemplateActivity)) {
                return;
            }
            ChildCatalogTemplateActivity activity = (ChildCatalogTemplateActivity) getContext();
            if (activity.isDestroyed()) {
                return;
            }
            synchronized (activity.ageLock) {
                activity.ageLoading = false;
            }
        }

    }

    /**
     * Must run after setContentView, since every view is looked up in the new content. Focus
     * starts on the dynamic layout.
     */
    private void initViews() {
        mRootView = (EduFocusPositionManager) findViewById(ResourceIds.IdRes.rootview);
        mRootView.setSelector(new StaticFocusDrawable(getThemeResources().getDrawable(ResourceIds.DrawableRes.edu_busi_global_focus_gao)));

        titleView = (TextView) findViewById(ResourceIds.IdRes.title);
        titleView.setText(pageTitle);
        noDataView = findViewById(ResourceIds.IdRes.nodata_lay);
        initVideoOrImgView();
        initDynamicLayout();
        initContentGrid();
        mRootView.setFirstSelectedView(dynamicLayout);
        mRootView.focusStart();
    }

    private int maxRecommendWidth;
    private int maxRecommendHeight;
    private int recommendPaddingLeft;
    private int recommendPaddingTop;
    private int gridMarginTop;
    private int gridHeightOneLine;
    private int gridHeightTwoLine;

    /**
     * Reads the recommend and grid sizes used by layoutRecommendItems and layoutItemGrid, and sets
     * the scroll center and area from screen width. Example: width 1920 gives height ceil(1920 /
     * 1.7778) = 1080; with mtop 100, centerY is (1080 - 100) / 2 = 490. The layout stays invisible
     * until showLoadedContent.
     */
    private void initDynamicLayout() {
        maxRecommendWidth = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_recommend_max_width);
        maxRecommendHeight = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_recommend_max_height);
        recommendPaddingTop = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_recommend_padding_top);
        recommendPaddingLeft = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_recommend_padding_left);
        gridMarginTop = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_margin_top);
        gridHeightOneLine = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_height_one_line);
        gridHeightTwoLine = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_height_two_line);

        int mtop = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_mtop);
        int centerX = getResources().getDisplayMetrics().widthPixels;
        int height = (int) Math.ceil(centerX / 1.7778);
        int centerY = (height - mtop) / 2;

        dynamicLayout = (EduFocusScrollerRelativeLayout) findViewById(ResourceIds.IdRes.template_container);
        Logger.d(TAG, "setCenter. centerX:" + centerX + " centerY:" + centerY);
        dynamicLayout.setCenter(centerX, centerY);
        dynamicLayout.setAutoSearch(false);
        dynamicLayout.setItemSelectedListener(dynamicItemSelectedListener);
        dynamicLayout.setOnScrollListener(dynamicScrollListener);
        dynamicLayout.setScrollable(true);
        dynamicLayout.setChildCenterMode(true);
        dynamicLayout.setScrollArea(centerX, (height - (int) getResources().getDimension(ResourceIds.DimenRes.child_template_mtop)));

        dynamicLayout.getParams().getScaleParams().setFrameRate(UiConfig.SCALE_FRAME_RATE);
        dynamicLayout.getParams().getFocusParams().setFrameRate(UiConfig.FOCUS_FRAME_RATE);
        dynamicLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the grid in code without attaching it; layoutItemGrid adds it to the dynamic layout
     * on each rebuild. The adapter reads itemList directly, so appended pages show after
     * notifyDataSetChanged.
     */
    private void initContentGrid() {
        contentGrid = new EduFocusFlipGridView(mContext);
        int plr = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_pleft_right);
        int ptop = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_ptop);
        int pbottom = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.child_template_grid_pbottom);
        contentGrid.setPadding(plr, ptop, plr, pbottom);
        contentGrid.setFocusable(true);
        contentGrid.setVerticalScrollBarEnabled(false);
        contentGrid.setHorizontalScrollBarEnabled(false);
        contentGrid.setNumColumns(columnCount);
        contentGrid.setVerticalSpacing(ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.edu_cat_grid_vspace));
        contentGrid.setHorizontalSpacing(ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.edu_cat_grid_hspace));
        contentAdapter = new ContentAdapter(false);
        contentGrid.setAdapter(contentAdapter);

        contentGrid.setOnItemClickListener(gridItemClickListener);
        contentGrid.setOnItemSelectedListener(gridItemSelectedListener);
        contentGrid.setLayoutChildrenInteruptListener(gridLayoutInterruptListener);
        contentGrid.setViewGroupStateListener(new com.yunos.tv.edu.ui.app.widget.ViewGroup.StateListener() {
            public void afterLayout() {
                Logger.d(TAG, "afterLayout");
            }
        });
        contentGrid.setOnScrollListener(new OnScrollListener() {
            public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            public void onScrollStateChanged(ViewGroup parent, int scrollState) {
                Logger.d(TAG, "onScrollStateChanged, state:" + scrollState);
                // At idle, the selected grid item is marked selected again and image loading
                // resumes. A fling pauses image loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    final View view = contentGrid.getSelectedView();
                    if (view != null) {
                        updateItemSelection(view, true);
                    }
                    ImageLoader.resumeLoad(contentGrid);
                } else {
                    // 快速滑动时暂停加载图片
                    if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                        ImageLoader.pauseLoad(contentGrid);
                    }
                }
            }
        });
        contentGrid.setTag("first");
    }

    // 处理下菜单键
    private void handleMenuKey() {
        if (null != getFocusRoot()) {
            com.yunos.tv.edu.ui.app.widget.ViewGroup viewGroup = (com.yunos.tv.edu.ui.app.widget.ViewGroup) getFocusRoot().getFocused();
            if (null != viewGroup && viewGroup.getTag() != null) {
                final Object obj = viewGroup.getTag();
                String programId = null;
                String programName = null;
                if (obj instanceof Recommend) {
                    final Recommend data = (Recommend) obj;
                    RecommendItem item = data.getSelectItem();
                    programId = item.getProgramId();
                    programName = item.getProgramName();
                } else if (obj instanceof ChildDetailItemManager.ChildDetailItemHolder) {
                    if (null != contentGrid && contentAdapter != null) {
                        RecommendItem item = contentAdapter.getItemAt(contentGrid.getSelectedItemPosition());
                        item.position = contentGrid.getSelectedItemPosition();
                        programId = item.getProgramId();
                        programName = item.getProgramName();
                    }
                }
                if (!TextUtils.isEmpty(programId)) {
                    MenuManager.getInstance().showProgramMenu(this, programId, programName, null);
                } else {
                    MenuManager.showMenu(this);
                }
            }
        }
        Logger.w(TAG, "on menu but not dispatched!");
    }

    private void cancelTasks() {
        // Only tasks still pending or running are cancelled and dropped. A finished task keeps its
        // reference. The matching loading flag is cleared at once, so a new load can start before
        // the cancelled task ends.
        if (recommendTask != null && !recommendTask.isCancelled() && recommendTask.getStatus() != AsyncTask.Status.FINISHED) {
            recommendTask.cancel(true);
            recommendTask = null;
            synchronized (recommendLock) {
                recommendLoading = false;
            }
        }
        if (ageTask != null && !ageTask.isCancelled() && ageTask.getStatus() != AsyncTask.Status.FINISHED) {
            ageTask.cancel(true);
            ageTask = null;
            synchronized (ageLock) {
                ageLoading = false;
            }
        }
    }

    /**
     * Skips the request when one is already running or recommend data is already present; the flag
     * is set under the lock so two callers cannot both start a task.
     */
    private void loadRecommendData() {
        synchronized (recommendLock) {
            if (recommendLoading) {
                Logger.d(TAG, "loadRecommendData -- mIsLoading return!");
                return;
            }
            if (!isListEmpty(recommendList)) {
                Logger.d(TAG, "loadRecommendData is not empty, ignore");
                return;
            }
            recommendLoading = true;
        }
        Logger.d(TAG, "loadRecommendData...");

        recommendTask=new RecommendLoadTask(this);
        executeTask(recommendTask);
    }

    /**
     * Runs once per init: layoutSetup returns early on later calls and sends later pages to the
     * refresh paths. It shows the layout, loads the background, rebuilds the children and, 200 ms
     * later, resets focus (1001) and re-enables keys (1000).
     */
    private void showLoadedContent() {
        Logger.d(TAG, "onLoadDataSuccess");
        if (layoutSetup) {
            Logger.w(TAG, "onLoadDataSuccess hasSetupLayout");
            return;
        }
        setNoDataVisible(false);
        dynamicLayout.setVisibility(View.VISIBLE);

        loadBackground();
        rebuildLayout();
        mRootView.setFirstSelectedView(dynamicLayout);
        if (null != messageHandler) {
            // Each message is removed before it is sent again, so repeated calls leave a single
            // pending copy.
            messageHandler.removeMessages(1001);
            messageHandler.sendEmptyMessageDelayed(1001, 200);
            messageHandler.removeMessages(1000);
            messageHandler.sendEmptyMessageDelayed(1000, 200);
        }
        layoutSetup = true;
        AppMonitorUtil.pageRendered(getPageName());
        // When items exist, the title gains the child's age after 200 ms, but only if over-age is
        // disabled and birth info is set.
        if (null != messageHandler && !isListEmpty(itemList)) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String title = pageTitle;
                    if (!BirthInfoManager.getInstance().isOverAgeEnabled() && BirthInfoManager.getInstance().hasBirthInfo()) {
                        title = title + ResUtils.getString(ResourceIds.StringRes.edu_base_channel_name_fit_age, BirthInfoManager.getInstance().getAge());
                    }
                    titleView.setText(title);
                }
            }, 200);
        }
    }

    /**
     * Shows the no-data view and enables key dispatch here, because no 1000 message is sent on
     * this path.
     */
    private void showLoadFailure() {
        Logger.d(TAG, "onLoadDataFail");
        setNoDataVisible(true);
        setCanDispatchKeyEvent(true);
        dynamicLayout.setVisibility(View.INVISIBLE);
        mRootView.refreshFocus();
        mRootView.clearFocusState();
        AppMonitorUtil.pageLoadFail(getPageName(), null);

    }
    private int recommendItemHeight;
    private int totalDynamicHeight;

    /**
     * Recommend tiles are laid out before the grid, because the grid's top margin uses
     * recommendItemHeight set by layoutRecommendItems.
     */
    private void rebuildLayout() {
        dynamicLayout.removeAllViews();
        recommendItemHeight = 0;
        totalDynamicHeight = 0;
        layoutRecommendItems();
        layoutItemGrid();
        Logger.d(TAG, "notifyLayoutChanged mTotalDynamicLayoutHeight="
                + totalDynamicHeight);
        dynamicLayout.notifyLayoutChanged();
    }

    private RecommendLayoutManager layoutManager;
    private RecommendLayoutManager.PageStatInfo statInfo;

    /**
     * Converts each tile's position, offsets it by the padding and skips tiles that have no
     * selected item or whose right or bottom edge passes the maximum. It grows a bounding rect
     * from all placed tiles. The rect starts at (0,0,0,0), so its height is measured from 0: a
     * tile at starty 60 with height 300 gives a height of 360.
     */
    private void layoutRecommendItems() {
        if (recommendList != null && recommendList.size() > 0) {
            Logger.d(TAG, "mRecommendList size=" + recommendList.size());
            Rect rect = new Rect(0, 0, 0, 0);
            for (int i = 0; i < recommendList.size(); i++) {
                final Recommend recommend = recommendList.get(i);
                if (recommend.getSelectItem() == null) {
                    Logger.e(TAG, "recommend items empty, layoutId=" + recommend.getLayoutId());
                    continue;
                }
                RecommendPosition pos = recommend.getPosition();
                if (pos != null) {
                    // px2px and the padding offsets change the position object itself.
                    pos.px2px();
                    pos.startx += recommendPaddingLeft;
                    pos.starty += recommendPaddingTop;
                    int right = pos.startx + pos.width;
                    int bottom = pos.starty + pos.height;

                    if (right > maxRecommendWidth || bottom > maxRecommendHeight) {
                        Logger.w(TAG, "recommend item outside limit width");
                        continue;
                    }
                    if (pos.startx < rect.left) {
                        rect.left = pos.startx;
                    }
                    if (pos.starty < rect.top) {
                        rect.top = pos.starty;
                    }
                    if (right > rect.right) {
                        rect.right = right;
                    }
                    if (bottom > rect.bottom) {
                        rect.bottom = bottom;
                    }
                    RecommendItem item = recommend.getSelectItem();
                    // Index in recommendList, not among placed tiles.
                    item.position = i;
                    // Channel and program items go to the video-or-image tile; every other type
                    // goes through the layout manager.
                    if (ObjectTypeEnum.CHANNEL.getValue().equals(item.getType()) || ObjectTypeEnum.PROGRAMS.getValue().equals(item.getType())) {
                        addVideoOrImageLayout(dynamicLayout, recommend, layoutManager);
                    } else {
                        layoutManager.addRecommendView(dynamicLayout, recommend);
                    }
                }
            }
            // No tile was placed, so the list is cleared; layoutItemGrid then sees it as empty and
            // gives first focus to the grid.
            if (rect.height() <= 0) {
                Logger.d(TAG, "mRecommendList is empty");
                recommendList.clear();
                recommendItemHeight = 0;
                totalDynamicHeight = 0;
            } else {
                // The video tile is preferred for first focus, otherwise the first child.
                if (null != mVideoOrImageLayout) {
                    dynamicLayout.setFirstSelectedView(mVideoOrImageLayout);
                } else if (dynamicLayout.getChildCount() > 0) {
                    dynamicLayout.setFirstSelectedView(dynamicLayout.getChildAt(0));
                }
                Logger.i(TAG, "dynamic layout rect:" + rect + " mMaxRecommendWidth=" + maxRecommendWidth
                        + " mMaxRecommendHeight=" + maxRecommendHeight);
                recommendItemHeight = rect.height();
                totalDynamicHeight = recommendItemHeight;
                Logger.d(TAG, "dynamic layout mRecommendItemHeight=" + recommendItemHeight);

            }
        } else {
            Logger.d(TAG, "mRecommendList is empty");
            recommendItemHeight = 0;
            totalDynamicHeight = 0;
        }
    }

    /**
     * 更新gridview的高度和margin-top
     */
    private void layoutItemGrid() {
        if (!isListEmpty(itemList)) {
            Logger.d(TAG, "mItemList size=" + itemList.size());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (itemList.size() <= columnCount) {
                params.height = gridHeightOneLine;
            } else {
                params.height = gridHeightTwoLine;
            }
            if (totalDynamicHeight > 0) {
                params.topMargin = recommendItemHeight + gridMarginTop;
                Logger.d(TAG, "updateGridView topMargin=" + params.topMargin);
                totalDynamicHeight += gridMarginTop + params.height;
            } else {
                totalDynamicHeight += params.height;
            }

            dynamicLayout.addView(contentGrid, params);

            contentGrid.setFocusable(true);
            contentGrid.setVisibility(View.VISIBLE);
            // Without recommend tiles the grid is the first focus target.
            if (isListEmpty(recommendList)) {
                dynamicLayout.setFirstSelectedView(contentGrid);
                contentGrid.requestFocus();
            }
        } else {
            Logger.d(TAG, "mItemList is empty");
            // An empty list hides the grid and makes it unfocusable so focus cannot land on it.
            contentGrid.setFocusable(false);
            contentGrid.setVisibility(View.GONE);
        }
        Logger.d(TAG, "updateGridView mTotalDynamicLayoutHeight="
                + totalDynamicHeight);
    }

    /**
     * Called from each getView. When the adapter holds at most one row of items, it sets a fixed
     * center on the dynamic layout in place of the one from initDynamicLayout.
     */
    private void centerSparseGrid() {
        if (dynamicLayout != null && contentAdapter != null && contentAdapter.getCount() > 0) {
            if (contentAdapter.getCount() <= columnCount) {
                int centerX = 0;
                int centerY = 10000007;
                Logger.d(TAG, "setCenter. centerX:" + centerX + " centerY:" + centerY);
                dynamicLayout.setCenter(centerX, centerY);
            }
        }
    }

    protected boolean needResumePlay() {
        // Never resumes while paused, stopped or destroyed. Outside fullscreen, it resumes only when
        // the dynamic layout has focus with the video tile selected.
        if (mState == STATE_PAUSED || mState == STATE_STOPPED || mState == STATE_DESTROYED) {
            Logger.d(TAG, "needPlayVideo activity in background");
            return false;
        }
        if (mVideoManager != null && mVideoManager.isFullScreen()) {
            Logger.d(TAG, "needResumePlay is fullscreen");
            return true;
        } else {
            return null != dynamicLayout && null != mVideoOrImageLayout && dynamicLayout.hasFocus() && dynamicLayout.getSelectedView()==mVideoOrImageLayout;
        }
    }

    /**
     * Clears the pending flag, releases the player, blocks keys and reruns init, which cancels
     * loads and rebuilds the page for the new birth info.
     */
    private void handleBirthInfoChange() {
        Logger.d(TAG, "handleBirthInfoChange");
        birthInfoChanged = false;
        releasePlayer();
        setCanDispatchKeyEvent(false);
        init();
    }

    private boolean isListEmpty(List list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Compares the 1-based row of pos with the row count, both rounded up. Example with 6 columns
     * and 14 items: 3 rows; pos 12 gives 13/6 = 2 plus one for the remainder = row 3, the last;
     * pos 11 gives 12/6 = 2, not last. pos at or past count returns true.
     */
    private boolean isLastRow(int pos, int count) {
        if (pos >= count) {
            Logger.e(TAG, "isLastRow invalid parameter: pos=" + pos + " count=" + count);
            return true;
        }

        int rowIndex = (pos + 1) / columnCount;
        if ((pos + 1) % columnCount != 0) {
            rowIndex = rowIndex + 1;
        }
        int rowCount = count / columnCount;
        if (count % columnCount != 0) {
            rowCount = rowCount + 1;
        }
        return rowIndex == rowCount;
    }

    /**
     * Hiding uses INVISIBLE, so the no-data view keeps its space in the layout.
     */
    private void setNoDataVisible(boolean visible) {
        if (visible) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when a page after layout comes back empty. Clearing hasNextPage stops last-row
     * selection from requesting more pages, and message 1000 re-enables the keys blocked when the
     * page was requested.
     */
    private void onEmptyAgeLoaded(int type) {
        hideLoading();
        if (null != messageHandler) {
            messageHandler.removeMessages(1000);
            messageHandler.sendEmptyMessageDelayed(1000, 200);
        }
        if (type == 1) {
            hasNextPage = false;
        }
    }

    /**
     * Adapter over the activity's itemList, read live, with no copy of its own. The picbook sizing
     * in getView follows the activity's isPicbook field.
     */
    class ContentAdapter extends BaseAdapter {
        private boolean picbookMode = false;

        public ContentAdapter(boolean picbookMode) {
            this.picbookMode = picbookMode;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for any position outside itemList.
         */
        public RecommendItem getItemAt(int pos) {
            if (itemList == null || pos < 0 || pos >= itemList.size()) {
                return null;
            }
            return itemList.get(pos);
        }

        /**
         * Reuses the holder stored as the view's tag. Picbook sizing is applied only when a view
         * is inflated, so recycled views keep the sizing they were created with. Touch goes
         * through TouchHelper, and a click reaches gridItemClickListener from here only in touch
         * mode.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            centerSparseGrid();
            ChildDetailItemManager.ChildDetailItemHolder holder;
            if (convertView == null) {
                convertView = styleInflater.inflate(ResourceIds.LayoutRes.edu_busi_child_recommend_item, null);
                holder = new ChildDetailItemManager.ChildDetailItemHolder(convertView);
                if (isPicbook) {
                    int newHeight = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.yingshi_item_h);
                    int width = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.picbook_item_w);
                    convertView.setLayoutParams(new AbsBaseListView.LayoutParams(width, newHeight));
                    int paddingX = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.shadow2_pad_left);
                    // Top padding is the item height minus the picbook image height, which pushes
                    // the content to the bottom.
                    convertView.setPadding(paddingX, ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.yingshi_item_h)- ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.picbook_item_img_h), paddingX, 0);
                    if (convertView instanceof ItemRelativeLayout) {
                        int manualPaddingLeft = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.picbook_item_manual_pleft);
                        int manualPaddingTop = ResUtils.getDimensionPixelSize(ResourceIds.DimenRes.picbook_item_manual_ptop);
                        ((ItemRelativeLayout) convertView).setManualPadding(new Rect(manualPaddingLeft, manualPaddingTop, -manualPaddingLeft, 0));
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildDetailItemManager.ChildDetailItemHolder) convertView.getTag();
            }
            RecommendItem itemData = getItemAt(position);
            itemManager.bindItem(holder, itemData, false);
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return TouchHelper.onTouch(v, event);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent == null || v == null || !v.isInTouchMode()) {
                        return;
                    }
                    FlipGridView gridview = (FlipGridView) parent;
                    gridItemClickListener.onItemClick(gridview, v, position, v.getId());
                }
            });
            return convertView;
        }

    }


    /**
     * Selection on the dynamic layout's own children. Touch-mode and grid selections are ignored;
     * grid items use gridItemSelectedListener. Selecting a non-video tile pauses playback unless
     * fullscreen. The video tile plays when selected or focused and pauses otherwise, unless
     * fullscreen.
     */
    private OnItemSelectedListener dynamicItemSelectedListener = new OnItemSelectedListener() {

        public void onItemSelected(View itemView, int position, boolean isSelected, View parent) {
            if (itemView == null) {
                return;
            }
            Logger.d(TAG, "mDynamicLayout onItemSelected position=" + position + " isSelected=" + isSelected);
            if(itemView.isInTouchMode()){
                Logger.d(TAG,"onItemSelected inTouchMode, ignore");
                return;
            }
            if (itemView instanceof GridView) {
                return;
            }
            if(itemView!=mVideoOrImageLayout) {
                layoutManager.onItemSelected(itemView, isSelected);
                if (null != mVideoManager && !mVideoManager.isFullScreen()) {
                    pausePlay();
                }
            }else{
                Logger.d(TAG,"#ItemSelectedListener, isSelected="+isSelected+" isFullScreen="+mVideoManager.isFullScreen()+" hasFocus="+itemView.hasFocus());
                if(isSelected || itemView.hasFocus()){
                    startPlay();
                }else {
                    if (null != mVideoManager && !mVideoManager.isFullScreen()) {
                        pausePlay();
                    }
                }
            }
        }
    };
    /**
     * State 0 means the scroll stopped: keys and grid flipping are enabled again. While scrolling,
     * flipping is disabled, and key dispatch too when the selected child is a grid, so keys do not
     * reach the grid mid-scroll.
     */
    private OnScrollListener dynamicScrollListener = new OnScrollListener() {
        public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(ViewGroup parent, int scrollState) {
            Logger.d(TAG, "onScrollStateChanged scrollState=" + scrollState);
            if (scrollState == 0) {
                setCanDispatchKeyEvent(true);
                if (contentGrid != null) {
                    contentGrid.setDisableFlip(false);
                }
            } else {
                if (contentGrid != null) {
                    contentGrid.setDisableFlip(true);
                }
                View view = dynamicLayout.getSelectedView();
                if (view != null && view instanceof FlipGridView) {
                    setCanDispatchKeyEvent(false);
                }
            }
        }
    };

    /**
     * Marks the grid item selected and, when a selected item sits in the last row and another page
     * exists, requests it. Keys are blocked and any pending 1000 is dropped; the refresh path
     * sends 1000 when the page arrives.
     */
    private OnItemSelectedListener gridItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(View v, int position, boolean isSelected, View parent) {
            Logger.d(TAG, "gridview onItemSelected pos=" + position + " isSelected=" + isSelected + " v:" + v);
            if (position >= 0) {
                updateItemSelection(v, isSelected);
            }
            if (isSelected) {
                if (parent == contentGrid) {
                    boolean isLastRow = isLastRow(position, itemList.size());
                    // 选中最后一行时加载下一页
                    if (hasNextPage && !isListEmpty(itemList) && isLastRow) {
                        if (null != messageHandler) {
                            messageHandler.removeMessages(1000);
                        }
                        setCanDispatchKeyEvent(false);
                        loadAgeData(agePageIndex + 1, overageLoad);
                    }
                } else {
                    Logger.e(TAG, "onItemSelected unkown gridview");
                }
            }
        }
    };
    /**
     * Opens the clicked grid item only when ClickChecker.canClick allows it. When the context is a
     * ResourceDownloadActivity the spm is page spm, click name and item name joined by dots; it is
     * stored in statInfo and the click is tracked with a 1-based position.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
            if(null==itemView || !ClickChecker.canClick(itemView.getContext()))
                return ;
            if (gridView == contentGrid) {
                Logger.d(TAG, "gridview onItemClick pos=" + position);
                if (position >= 0 && position < itemList.size()) {
                    RecommendItem item = itemList.get(position);
                    TBSInfo info = getTbsInfo();
                    if (mContext instanceof ResourceDownloadActivity) {
                        info.tbsSpm = ((ResourceDownloadActivity) mContext).getPageSpm() + "." + statInfo.clickName + "." + item.getName();
                    }
                    ItemNavigator.open(mContext, item.getType(), item, info);
                    statInfo.spm = info.tbsSpm;
                    ListTracker.trackItemClick(ChildCatalogTemplateActivity.this, statInfo, item, -1, position + 1);
                }
            } else {
                Logger.e(TAG, "unkown parent onItemClick pos=" + position);
            }
        }
    };

    /**
     * Set true when the grid reports, through its listener, that child layout was interrupted by a
     * flip.
     */
    private boolean gridLayoutInterrupted = false;
    EduFocusFlipGridView.LayoutChildrenInteruptListener gridLayoutInterruptListener = new EduFocusFlipGridView.LayoutChildrenInteruptListener() {
        public void layoutChildrenInteruptByFlip() {
            gridLayoutInterrupted = true;
        }
    };

    private boolean gridFlipInterrupted = false;
    EduFocusFlipGridView.LayoutChildrenInteruptListener gridFlipInterruptListener = new EduFocusFlipGridView.LayoutChildrenInteruptListener() {
        public void layoutChildrenInteruptByFlip() {
            gridFlipInterrupted = true;
        }
    };

    private BirthInfoManager.BirthInfoListener birthInfoListener = new BirthInfoManager.SimpleBirthInfoListener() {
        public void onBirthInfoChanged() {
            Logger.d(TAG, "mState=" + mState);
            // While paused or stopped the change is only flagged and is handled in onResume.
            // Otherwise it is posted as message 1002.
            if (mState == STATE_PAUSED || mState == STATE_STOPPED) {
                birthInfoChanged = true;
            } else if (null != messageHandler) {
                messageHandler.removeMessages(1002);
                messageHandler.sendEmptyMessage(1002);
            }
        }
    };

    /**
     * setContentView must come before initViews, and parseIntent before it too, because the title,
     * column count and picbook mode read by the views come from the intent. Key dispatch stays
     * blocked until message 1000 or the failure view.
     */
    private void init() {
        setContentView(ResourceIds.LayoutRes.child_template_layout_activity);
        setCanDispatchKeyEvent(false);
        mPageInited=true;
        parseIntent(getIntent());
        // Cancels the loads still running for the previous page. reset() then clears both lists,
        // stops and drops the video manager, and restores both need-load flags, so this init
        // reloads from scratch.
        cancelTasks();
        reset();
        backgroundRequested=false;
        initViews();
        loadFirstPage();
    }

    /**
     * The type is 0 for recommend and 1 for age. Until both need-load flags are false it returns,
     * so the first finisher only records its data. With both lists empty the failure view is
     * shown. An age result after page 1 only refreshes the adapter; otherwise the page is built.
     */
    private void onLoadDataComplete(int type) {
        Logger.d(TAG, "onLoadDataComplete type=" + type);
        if (needLoadRecommend || needLoadAge) {
            Logger.d(TAG, "onLoadDataComplete mNeedLoadRecommend=" + needLoadRecommend + " mNeedLoadAge=" + needLoadAge);
            return;
        }
        hideLoading();
        if (isListEmpty(recommendList) && isListEmpty(itemList)) {
            showLoadFailure();
        } else {
            Logger.d(TAG, "onLoadDataComplete mAgePageIndex=" + agePageIndex);
            if (type == 1 && agePageIndex > 1) {
                if (contentAdapter != null) {
                    Logger.d(TAG, "mContentAdapter notifyDataSetChanged");
                    contentAdapter.notifyDataSetChanged();
                }
                if (null != messageHandler) {
                    messageHandler.removeMessages(1000);
                    messageHandler.sendEmptyMessageDelayed(1000, 200);
                }
            } else {
                showLoadedContent();
            }
            AppMonitorUtil.pageLoadSuccess(getPageName());
        }
    }

    /**
     * Refreshes the grid for an appended page (type 1) and schedules message 1000 to restore focus
     * and the keys blocked when the page was requested.
     */
    private void refreshAgeContent(int type) {
        hideLoading();
        if (type == 1 && contentAdapter != null) {
            Logger.d(TAG, "mContentAdapter notifyDataSetChanged");
            contentAdapter.notifyDataSetChanged();
        }
        if (null != messageHandler) {
            messageHandler.removeMessages(1000);
            messageHandler.sendEmptyMessageDelayed(1000, 200);
        }
    }

    /**
     * Reads a URI's query parameters when present, otherwise the extras. The title falls back from
     * name to ageGroupName to a fixed string, and picbook type switches to 4 columns.
     */
    private void parseIntent(Intent intent) {
        Uri uri = intent.getData();
        // The ids of a previous intent are not kept: a missing or unparsable id stays 0.
        nodeId = 0;
        channelId = 0;
        if (uri != null) {
            Logger.d(TAG, "uri=" + uri);
            pageTitle = uri.getQueryParameter("name");
            if(TextUtils.isEmpty(pageTitle)) {
                pageTitle = uri.getQueryParameter("ageGroupName");
            }
            contentType = uri.getQueryParameter("type");
            String id = uri.getQueryParameter("nodeId");
            String channelIdTemp = uri.getQueryParameter("channelId");
            Logger.d(TAG, "parse uri title=" + pageTitle + " id=" + id + " isBackEduHome=" + mIsBackEduHome);
            // isDigitsOnly filters signs and letters, but long digit strings can still overflow
            // int. The catch leaves nodeId 0 in that case.
            if (!TextUtils.isEmpty(id) && (TextUtils.isDigitsOnly(id))) {
                try {
                    nodeId = Integer.parseInt(id);
                } catch (Exception ex) {
                    Logger.d(TAG, "nodeId parse fail:" + id);
                }
            }
            // A missing or non-numeric channelId throws and is caught.
            try {
                channelId = Integer.parseInt(channelIdTemp);
            } catch (Exception ex) {
                Logger.d(TAG, "nodeId parse fail:" + channelIdTemp);
            }
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // This default applies only when the extra is absent; an empty title is replaced
                // below.
                pageTitle = bundle.getString("name", getString(ResourceIds.StringRes.child_hot_recommend));
                contentType = bundle.getString("type");
                nodeId = bundle.getInt("nodeId", 0);
                channelId = bundle.getInt("channelId", 0);
                mIsBackEduHome = bundle.getBoolean("isBackEduHome", false);
            }
        }
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getString(ResourceIds.StringRes.child_hot_recommend);
        }

        if ("picbook".equalsIgnoreCase(contentType)) {
            isPicbook = true;
            columnCount = 4;
        } else {
            isPicbook = false;
            columnCount = 6;
        }
        itemManager.setPicbookMode(isPicbook);
        // Tracking names are built from the final title, so an untitled page uses the fixed
        // fallback title.
        clickClassName = "Click_Class_" + pageTitle;
        pageName = "Exposure_Class_" + pageTitle;

        updateSpm(getPageSpm());
    }

    /**
     * Returns the loading state to a fresh page: lists cleared, video manager stopped and dropped,
     * layout marked not set up, and both need-load flags back on.
     */
    private void reset() {
        recommendList = null;
        itemList.clear();
        if (null != mVideoManager) {
            mVideoManager.onStop();
            mVideoManager = null;
        }
        mVideoOrImageLayout = null;
        layoutSetup = false;
        needLoadRecommend = true;
        needLoadAge = true;
        agePageIndex = 0;
        hasNextPage = false;
        overageLoad = false;
    }

    /**
     * Only a running age load blocks a new one; unlike the recommend load, existing items do not,
     * because pages append. The page and mode are fixed in the new task.
     */
    private void loadAgeData(int pageIndex, boolean overageMode) {
        synchronized (ageLock) {
            if (ageLoading) {
                Logger.d(TAG, "loadAgeData -- mIsLoading return!");
                return;
            }
            ageLoading = true;
        }
        Logger.d(TAG, "loadAgeData pageIndex=" + pageIndex);
        ageTask = new AgeLoadTask(this, pageIndex, overageMode);
        executeTask(ageTask);

    }

    private boolean birthInfoChanged = false;
    private String clickClassName = "Click_Class_";

    /**
     * Adds channel and node ids and the title to the base tracking parameters.
     */
    @Override
    public Map<String, String> getTrackParams() {
        Map<String, String> params = super.getTrackParams();
        params.put("channel_id", String.valueOf(channelId));
        params.put("node_id", String.valueOf(nodeId));
        params.put("channel_name", pageTitle);
        params.put("screen", pageTitle);
        params.put("class", "home");

        return params;
    }

    private String pageName = "Exposure_Class";

    protected int getPageBgRes() {
        return ResourceIds.DrawableRes.kids_activity_bg;
    }

    /**
     * Marks playback as coming from a category page named by the title; the manager is cast to
     * VideoPlayManager.
     */
    @Override
    protected void attachVideoInfo() {
        super.attachVideoInfo();
        if (null != mVideoManager) {
            VideoPlayManager playManager = (VideoPlayManager) mVideoManager;
            VideoPlayManager.PlayInfo videoInfo = new VideoPlayManager.PlayInfo();
            videoInfo.from = "category";
            videoInfo.fromName = pageTitle;
            playManager.setPlayInfo(videoInfo);
        }
    }

    /**
     * Returns focus to the dynamic layout, then to the video tile when it can take focus.
     */
    @Override
    public void onExitFullscreen() {
        super.onExitFullscreen();
        Logger.d(TAG, "#onUnFullscreen");
        if (null != dynamicLayout && dynamicLayout.isFocusable()) {
            dynamicLayout.requestFocus();
            Logger.d(TAG, "#onUnFullscreen, mDynamicItemLayout requestFocus");
            if (null != mVideoOrImageLayout && mVideoOrImageLayout.isFocusable()) {
                mVideoOrImageLayout.requestFocus();
                Logger.d(TAG, "#onUnFullscreen, mVideoOrImageLayout requestFocus");
            }
        }

    }

    public String getClickClassName() {
        return clickClassName;
    }

    /**
     * Back, escape and home always reach super. Other keys are consumed while dispatch is
     * disabled, sent to the media controller in fullscreen, and consumed while the dynamic layout
     * still needs layout. Menu is handled on ACTION_UP, and both of its down and up events are
     * consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_HOME) {
            if (!isCanDispatchKeyEvent()) {
                Logger.i(TAG, "isCanDispatchKeyEvent=" + isCanDispatchKeyEvent());
                return true;
            }
            if (mVideoManager != null && mVideoManager.isFullScreen() && mVideoManager.getMediaController() != null) {
                boolean handled = mVideoManager.getMediaController().dispatchKeyEvent(event);
                Logger.i(TAG, "video fullscreen, dispatchKeyEvent to MediaController");
                return handled;
            }

            if (dynamicLayout != null && dynamicLayout.isFocusable()
                    && (dynamicLayout.isNeedInitNode() || !dynamicLayout.isLayouted())) {
                Logger.w(TAG, "dispatchKeyEvent isNeedInitNode=" + dynamicLayout.isNeedInitNode() + " layouted=" + dynamicLayout.isLayouted());
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    handleMenuKey();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same gating as key events, without key exemptions: a fullscreen touch always goes to the
     * media controller and is reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isCanDispatchKeyEvent()) {
            Logger.i(TAG, "isCanDispatchKeyEvent=" + isCanDispatchKeyEvent());
            return true;
        }
        if (mVideoManager != null && mVideoManager.isFullScreen() && mVideoManager.getMediaController() != null) {
            mVideoManager.getMediaController().dispatchTouchEvent(ev);
            Logger.i(TAG, "video fullscreen, dispatchTouchEvent to MediaController");
            return true;
        }

        if (dynamicLayout != null && dynamicLayout.isFocusable()
                && (dynamicLayout.isNeedInitNode() || !dynamicLayout.isLayouted())) {
            Logger.w(TAG, "dispatchTouchEvent isNeedInitNode=" + dynamicLayout.isNeedInitNode() + " layouted=" + dynamicLayout.isLayouted());
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Losing the network cancels pending loads and stops playback. On reconnect after a
     * disconnect, a page with no data reloads from page 1; otherwise playback restarts when it is
     * neither playing nor paused.
     */
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
        Logger.d(TAG, "onNetworkChanged isConnected:" + isConnected + ", lastIsConnected:" + lastIsConnected);
        if (isConnected) {
            NetworkDialog.dismissDialog();
        } else {
            cancelTasks();
            if (mVideoManager != null) {
                mVideoManager.stopPlayback(TAG + " onNetworkChanged isConnected:" + isConnected);
            }
        }
        if (isConnected && !lastIsConnected) { //从断网变为联网自动刷新
            if (isListEmpty(recommendList) && isListEmpty(itemList)) {
                loadFirstPage();
            } else{
                if(mVideoManager != null && !mVideoManager.isPlaying() && !mVideoManager.isPaused()) {
                    startPlay();
                }
            }
        }
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * The base handler runs first. dynamicLayout gets focus on 1001 only when visible, that is,
     * after showLoadedContent.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1000:
                mRootView.refreshFocus();
                setCanDispatchKeyEvent(true);
                break;
            case 1001:
                mRootView.resetFocus();
                if (dynamicLayout.getVisibility() == View.VISIBLE) {
                    mRootView.setSelector(new StaticFocusDrawable(getThemeResources().getDrawable(ResourceIds.DrawableRes.edu_busi_global_focus_gao)));
                    dynamicLayout.requestFocus();
                }
                break;
            case 1002:
                handleBirthInfoChange();
                break;
            default:
                break;
        }

    }

    // 更新view是否处在选中状态
    public void updateItemSelection(View v, boolean isSelected) {
        Logger.d(TAG, " v=" + v + " isSelected=" + isSelected);
        if (null == v) {
            Logger.d(TAG, "onSelected v==null");
            return;
        }
        Object tag = v.getTag();
        if (null != tag && tag instanceof ChildDetailItemManager.ChildDetailItemHolder) {
            ChildDetailItemManager.ChildDetailItemHolder holder = (ChildDetailItemManager.ChildDetailItemHolder) tag;
            itemManager.setItemSelected(holder, isSelected);
        } else {
            Logger.d(TAG, "onSelected invalid tag=" + tag + " isSelected=" + isSelected + " v=" + v);
        }
    }

    /**
     * In fullscreen, back leaves fullscreen instead of closing the page.
     */
    @Override
    public void onBackPressed() {
        Logger.i(TAG, "onBackPressed");
        if (mVideoManager != null && mVideoManager.isFullScreen()) {
            mVideoManager.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    private ChildDetailItemManager itemManager;
    private boolean isPicbook = false;


    /**
     * itemManager and styleInflater must exist before init, since parseIntent sets picbook mode on
     * itemManager and the adapter inflates with styleInflater. statInfo is filled after init so it
     * gets the names parseIntent built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BirthInfoManager.getInstance().register(birthInfoListener);
        mContext = this;
        itemManager = new ChildDetailItemManager(mContext);
        styleInflater = getStyleLayoutInflater();
        init();
        layoutManager = new RecommendLayoutManager(mContext,getStyleLayoutInflater());
        statInfo = new RecommendLayoutManager.PageStatInfo();

        statInfo.pageName = pageName;
        statInfo.catalogName = pageTitle;
        statInfo.className = "home";
        statInfo.clickName = clickClassName;
        statInfo.from = mFrom;
        statInfo.fromSpm = mFromSpm;
        layoutManager.setStatInfo(statInfo);
    }

    /**
     * Releases the background, cancels loads and removes all handler messages. Setting the handler
     * to null makes later send and post calls skip on their null checks.
     */
    @Override
    protected void onDestroy() {
        BirthInfoManager.getInstance().unregister(birthInfoListener);
        LoadedImage.release(backgroundImage);
        super.onDestroy();
        if (dynamicLayout != null) {
            dynamicLayout.removeAllViews();
        }
        cancelTasks();
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

    }

    /**
     * setIntent first, so parseIntent in init reads the new intent's ids and title.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        // A birth-info change that arrived while paused or stopped is applied here.
        if (birthInfoChanged) {
            handleBirthInfoChange();
        }
        super.onResume();
    }

}
