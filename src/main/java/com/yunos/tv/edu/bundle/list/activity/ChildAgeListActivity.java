/*
 * Shows one channel's catalog on a TV screen. init reads the channel id, catalog name, starting
 * sub-node index and category type from the launch URI, then requests the channel's recommend
 * data. RecommendCallback applies the background and, through loadCatalog, builds a FormManager
 * around the chosen sub-node. Topic channels (response type 2) show a package panel with days
 * left, a promotion countdown and a buy button, and re-request the channel on every resume to
 * refresh it; other channels show a title whose count comes from ChannelContentTask.
 * dispatchKeyEvent handles BACK, full-screen video, the forms and the MENU blacklist action.
 */
package com.yunos.tv.edu.bundle.list.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.edu.EduConfig;
import com.yunos.tv.edu.base.callback.ResultCallback;
import com.yunos.tv.edu.base.exception.BaseException;
import com.yunos.tv.edu.base.info.BirthInfoManager;
import com.yunos.tv.edu.base.info.DeviceInfo;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.mtopsdk.MtopCallback;
import com.yunos.tv.edu.base.mtopsdk.MtopExecutor;
import com.yunos.tv.edu.base.ut.UtReporter;
import com.yunos.tv.edu.base.utils.AppMonitorUtil;
import com.yunos.tv.edu.base.utils.EduAsyncTask;
import com.yunos.tv.edu.base.utils.ImageUrlUtils;
import com.yunos.tv.edu.base.utils.ResUtils;
import com.yunos.tv.edu.base.utils.StringUtils;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.bundle.list.request.VipRequest;
import com.yunos.tv.edu.business.entity.ChannelSubNode;
import com.yunos.tv.edu.business.entity.mtop.ObjectTypeEnum;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.image.LoadedImage;
import com.yunos.tv.edu.business.image.ImageLoader;
import com.yunos.tv.edu.business.manager.BlackListManager;
import com.yunos.tv.edu.business.manager.ItemInfo;
import com.yunos.tv.edu.bundle.list.request.ChannelContentRequest;
import com.yunos.tv.edu.business.mtop.request.ChannelRecommendRequest;
import com.yunos.tv.edu.bundle.list.response.ChannelContentResponse;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResult;
import com.yunos.tv.edu.bundle.list.response.PkgCharge;
import com.yunos.tv.edu.business.mtop.response.VipResponseData;
import com.yunos.tv.edu.business.pay.PayUtils;
import com.yunos.tv.edu.business.widget.CountDownTimeView;
import com.yunos.tv.edu.business.widget.EduFocusPositionManager;
import com.yunos.tv.edu.business.widget.EduFocusScrollerRelativeLayout;
import com.yunos.tv.edu.business.widget.form.BaseForm;
import com.yunos.tv.edu.business.widget.form.FormHost;
import com.yunos.tv.edu.business.widget.form.FormManager;
import com.yunos.tv.edu.business.widget.form.FormPageHost;
import com.yunos.tv.edu.business.widget.form.FormSelectListener;
import com.yunos.tv.edu.business.widget.form.OnItemClickCallback;
import com.yunos.tv.edu.playvideo.activity.ChildBaseVideoActivity;
import com.yunos.tv.edu.playvideo.manager.VideoPlayManager;
import com.yunos.tv.edu.playvideo.player.VideoManager;
import com.yunos.tv.edu.ui.app.widget.LinearLayout;
import com.yunos.tv.edu.ui.app.widget.RelativeLayout;
import com.yunos.tv.edu.ui.app.widget.focus.StaticFocusDrawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChildAgeListActivity extends ChildBaseVideoActivity implements FormHost, FormPageHost {
    protected LoadedImage bgImage;
    EduFocusPositionManager rootView;
    private String backgroundPic;
    private String catalogName;
    private int channelId;
    private LinearLayout chargeLayout;
    private TextView chargeText;
    private String className;
    private String clickEventName;
    protected boolean dataLoaded = false;
    FormManager formManager;
    protected boolean keyHandled = false;
    private int layoutType;
    /**
     * Last URL passed to the image loader, quality suffix included, so repeated applyBackground
     * calls for the same picture start no second load.
     */
    private String lastBgUrl;
    private TextView leftDaysText;
    private Handler mHandler = new Handler();
    private View noDataLayout;
    private ImageView packageDivider;
    private RelativeLayout pkgRootView;
    /**
     * Package price and rights from the latest channel response. Null hides the package panel;
     * non-null together with isTopic makes later responses refresh only the package.
     */
    private PkgCharge pkgCharge;
    /**
     * Background for the recommend view; RecommendCallback sets it to backgroundPic unless the
     * response carries its own rec background.
     */
    private String recBg;
    private String pageName;
    private String categoryType;
    /**
     * First sub-node to open, taken from the firstSelectIndex query parameter; 0 when that
     * parameter is absent or not all digits.
     */
    private int selectIndex = 0;
    /**
     * Set from the response type (2 means true). It picks the package panel and media-focus path
     * in loadCatalog instead of the title and count path.
     */
    private boolean isTopic = false;
    private ImageView promoLine;
    private CountDownTimeView promoCountDown;
    private TextView titleText;
    /**
     * Set on BACK down and cleared on its up, so a BACK release only goes further when this
     * activity also saw the press.
     */
    boolean backKeyDown = false;
    boolean menuKeyDown = false;
    /**
     * When false, dispatchKeyEvent swallows DPAD left and right; other keys still go through.
     */
    private boolean canDispatchKeyEvent = true;

    View.OnClickListener chargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buy button only acts once a package is known; it opens the purchase for that
			// package id and then records the click.
			if (pkgCharge != null) {
				PayUtils.startPackagePurchase(mContext, String.valueOf(pkgCharge.getPkgId()), getFromSource());
				reportBuyClick();
			}
		}
	};

    private void loadChannelContent() {
        // The task's result rewrites titleText, so this is only started from loadCatalog's
        // non-topic branch, after titleText has been bound.
        executeTask(new ChannelContentTask(this));
    }

    private void reportBuyClick() {
        // Builds on the page's tracking map so the buy event carries the class, screen and scm id,
        // plus package id and price.
        if (UtReporter.enabled && pkgCharge != null) {
            Map<String, String> properties = getTrackParams();
            properties.put("controlname", "buy");
            properties.put("the_topic_id", channelId + "");
            properties.put("pkg_id", String.valueOf(pkgCharge.getPkgId()));
            properties.put("amt", String.valueOf(pkgCharge.getPrice()));

            UtReporter.sendCustomEvent(getPageName(), "click_topic_page", properties);
        }
    }

    /**
     * Adds the focused item's program to the blacklist on MENU. Every path returns false, so
     * dispatchKeyEvent still hands MENU on to super afterwards.
     */
    private boolean toggleBlackList() {
        if (formManager != null) {
            final BaseForm form = formManager.getCurrentFormListener().getForm();
            final Object obj = form.getSelectedData();
            // Only recommend items whose type is not PROGRAMS qualify; anything else falls through
            // to the warning.
            if (obj instanceof RecommendItem
                    && !ObjectTypeEnum.PROGRAMS.getValue().equals(((RecommendItem) obj).getType())) {
                final RecommendItem item = (RecommendItem) obj;
                String programId = item.getProgramId();
                String programName = item.getProgramName();
                // Without a program id there is nothing to block, so only the failure toast is
                // shown.
                if (TextUtils.isEmpty(programId)) {
                    BlackListManager.showAddFailedToast(this);
                } else {
                    BlackListManager.getInstance().addToBlackList(this, programId, programName,
                            new ResultCallback<String, Integer>() {
                                @Override
                                public void onResult(boolean isSuccess, String data, Integer code,
                                        BaseException e) {
                                    // The item is flagged and its form redrawn only after the
                                    // manager reports success, so a failed add leaves the display
                                    // unchanged.
                                    if (isSuccess) {
                                        item.inBlackList = true;
                                        form.refreshSelected();
                                    }
                                }
                            });
                }
                return false;
            }
            Logger.w("ChildAgeListActivity", "on menu but item not instanceof RecommendItem");
        }
        return false;
    }

    /**
     * Looks up a query parameter by name regardless of case. paramMap maps lower-case names to the
     * URI's own spelling, so with a URI containing channelid=5, the key channelId becomes
     * channelid and returns 5. Null is returned for a null map or URI, an empty key or an absent
     * name.
     */
    private String getQueryParam(HashMap<String, String> paramMap, Uri uri, String key) {
        String value = null;
        if (paramMap != null && uri != null && !TextUtils.isEmpty(key)) {
            String uriKey = paramMap.get(key.toLowerCase());
            if (!TextUtils.isEmpty(uriKey)) {
                value = uri.getQueryParameter(uriKey);
            }
        }
        return value;
    }

    /**
     * Shows or hides the promotion countdown first, then picks the button text based on whether a
     * promotion is really showing.
     */
    private void setChargeText(long price, boolean hasCharged, String promoText,
            String limittedTime) {
        boolean hasPromo = showPromoCountdown(promoText, limittedTime);
        setChargeText(price, hasCharged, hasPromo);
    }

    /**
     * Picks one of four strings: renewal or first purchase (hasCharged), each with or without the
     * promotion wording (hasPromo).
     */
    private void setChargeText(long price, boolean hasCharged, boolean hasPromo) {
        String chargeMsg = "";
        if (hasCharged) {
            chargeMsg = hasPromo ? ResUtils
                    .getString(ResourceIds.StringRes.continue_buy_with_promo) : ResUtils
                    .getString(ResourceIds.StringRes.continue_buy2);
        } else {
            chargeMsg = hasPromo ? ResUtils.getString(ResourceIds.StringRes.click_to_buy_with_promo) : ResUtils
                    .getString(ResourceIds.StringRes.click_to_buy);
        }
        chargeText.setText(chargeMsg);
    }


    /**
     * Builds the page from a successful channel response. An empty name or sub-node list shows the
     * no-data view and reports an empty page. Otherwise any previous FormManager is torn down and
     * a new one is built for the selected node. The rest of the setup then splits between topic
     * and non-topic channels.
     */
    private void loadCatalog(String name, int selectIndex, List<ChannelSubNode> list,
            List<Recommend> recommendList) {
        if (name == null || name.isEmpty() || list == null || list.isEmpty()) {
            showNoData();
            AppMonitorUtil.reportEmptyPage(getPageName(), null);
        } else {
            // Marks the catalog as shown; init and onResume clear this flag before each request.
            dataLoaded = true;
            reset();

            if (EduConfig.DEBUG) {
                Logger.i("ChildAgeListActivity",
                        "init mCatalogName:" + catalogName + "mChannelId: " + channelId
                                + " list:" + list.toString());
            }

            // The URI's catalog name wins. The response name is used only when the URI gave none,
            // and the tracking names are rebuilt from the result.
            if (catalogName == null || catalogName.isEmpty()) {
                catalogName = name;
            }
            pageName = "Exposure_Class_" + catalogName;
            clickEventName = "Click_Class_"+catalogName;

            initVideoOrImgView();
            OnItemClickCallback formCallback = new OnItemClickCallback() {

                @Override
                public void onItemClick(Context context, EduFocusScrollerRelativeLayout listView, Recommend recommend, ItemInfo itemInfo) {
                    ((ChildBaseVideoActivity) context).onRecommendItemClick(listView, recommend, itemInfo);
                    VideoManager vm = getVideoManager();
                    if (vm instanceof VideoPlayManager) {
                        VideoPlayManager.PlayInfo vi = new VideoPlayManager.PlayInfo();
                        vi.from = "topic_category";
                        ((VideoPlayManager) vm).setPlayInfo(vi);
                    }
                }
           };

            // Built with isTopic and layoutType from the response, so RecommendCallback must set
            // those before calling here.
            formManager = new FormManager(this, rootView, isTopic, layoutType, formCallback);
            formManager.setAutoSelect(true);
            formManager.setChannelId(channelId);
            BaseForm form;

            // An index past the list, like any invalid one, selects the first sub-node.
            if (selectIndex >= list.size()) {
                selectIndex = 0;
            }
            ChannelSubNode node = list.get(selectIndex);
            className = node.getName();

            // A node with id "-2" gets its form built from the response's recommend list; any
            // other node goes through the plain createForm.
            if ("-2".equals(node.getId())) {
                form = formManager.createForm(this, rootView, channelId, node, selectIndex,
                        recommendList, formCallback);
            } else {
                form = formManager.createForm(this, rootView, channelId, node, selectIndex);
            }
            // The form is created before the manager is set up, and the manager is then given the
            // index, sub-nodes and a listener for that same index, so both point at the same form.
            form.setCatalogName(catalogName);
            form.onCreate();
            FormSelectListener listener = new FormSelectListener(form);
            formManager.setSelectedIndex(selectIndex);
            formManager.onCreate();
            formManager.setSubNodes(list);
            formManager.setFormListener(selectIndex, listener);
            formManager.setCatalogName(catalogName);
            // Non-topic pages show the catalog name as the title and then fetch the content count,
            // which may add an age suffix to that title.
            if (!isTopic) {
                titleText = (TextView) findViewById(ResourceIds.IdRes.agelist_title);
                titleText.setText(catalogName);
                titleText.setVisibility(View.VISIBLE);
                rootView.setFocusFinderMode(3);
                loadChannelContent();
            } else {
                // Topic pages hide the title and show the package panel built from pkgCharge.
                TextView titleText = ((TextView)findViewById(ResourceIds.IdRes.agelist_title));
                titleText.setText(null);
                titleText.setVisibility(View.GONE);
                showPackageViews();

                // Focus goes to the video/image area when present, otherwise to the form content.
                // The focus selector drawable is only set when that request actually takes focus.
                if (mVideoOrImageLayout != null ? mVideoOrImageLayout.requestFocus() : form.getContentView().requestFocus()) {
                    rootView.setSelector(new StaticFocusDrawable(getThemeResources()
                            .getDrawable(ResourceIds.DrawableRes.edu_busi_global_focus_gao)));
                }
                // Only the diamond_vip category checks VIP status; the result appears as a toast.
                if ("diamond_vip".equals(categoryType)) {
                    executeTask(new DiamondVipTask(this));
                }
            }
        }
    }

    /**
     * Fills the days-left template with leftDays and colors part of the text yellow.
     */
    private SpannableStringBuilder formatLeftDays(long leftDays) {
       String timeLeft= String.format(getResources().getString(ResourceIds.StringRes.time_left),leftDays);

        Logger.d("ChildAgeListActivity", "@getPackageLeftDays " + timeLeft);

        // 用于提亮显示
        SpannableStringBuilder style = new SpannableStringBuilder(timeLeft);

        // The span covers index 5 up to 5 plus the digit count of leftDays. For example, 12 days
        // gives 5 to 7 and 3 days gives 5 to 6.
        style.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5
                + String.valueOf(leftDays).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return style;
    }

    /**
     * 显示促销倒计时
     */
    private boolean showPromoCountdown(String promoText, String timeStr) {
        // Returns true only when both strings are non-empty and the end time parses and lies in
        // the future. In that case the countdown and its line show, with the promotion text and a
        // label above the remaining time; otherwise both are hidden.
        boolean hasPromo = false;

        if (!StringUtils.isEmpty(promoText) && !StringUtils.isEmpty(timeStr) && isPromoActive(timeStr)) {
            hasPromo = true;
            promoCountDown.setVisibility(View.VISIBLE);
            promoLine.setVisibility(View.VISIBLE);
            promoCountDown
                    .setPrefix(promoText + "\n" + getString(ResourceIds.StringRes.promo_left_time));
            promoCountDown.setCountDown(timeStr);
        } else {
            promoLine.setVisibility(View.GONE);
            promoCountDown.setVisibility(View.GONE);
        }

        return hasPromo;
    }


    private void requestChannelInfo(boolean isOnResume) {
        // A resume-triggered request shows the loading view and suppresses error display; the
        // other request shows errors. isOnResume is also passed to the callback, where true skips
        // loadCatalog.
        if (isOnResume) {
            showLoading();
        }
        // bind(this) ties the request to this activity; the callback also checks isDestroyed
        // itself before touching views.
        MtopExecutor.create(new ChannelRecommendRequest(channelId)).bind(this)
                .showError(!isOnResume).callback(new RecommendCallback(isOnResume)).execute();
    }


    private void init() {
        // Binds the layout's views and the buy button listeners, reads the launch parameters and
        // starts the first channel request. It runs once, from onCreate.
        setContentView(ResourceIds.LayoutRes.child_activity_age_list);

        rootView = (EduFocusPositionManager) findViewById(ResourceIds.IdRes.root_view);
        // The base class works with mRootView, so it must point at this layout's root.
        mRootView = rootView;

        pkgRootView = (RelativeLayout) findViewById(ResourceIds.IdRes.pkg_root_view);
        leftDaysText = (TextView) findViewById(ResourceIds.IdRes.tv_custom_topic_template_left_days);

        chargeLayout = ((LinearLayout) findViewById(ResourceIds.IdRes.tv_layout_charge));

		chargeText = (TextView) findViewById(ResourceIds.IdRes.tv_custom_topic_template_charge);
		promoLine = (ImageView) findViewById(ResourceIds.IdRes.tv_custom_topic_promotion_line);
		packageDivider = (ImageView) findViewById(ResourceIds.IdRes.package_divider);
		promoCountDown = (CountDownTimeView) findViewById(ResourceIds.IdRes.tv_custom_topic_promotion);

		chargeLayout.setOnClickListener(chargeClickListener);
		// Focus on the buy button swaps the root selector to the button focus drawable;
		// loadCatalog sets the other selector for the media area.
		chargeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rootView.setSelector(new StaticFocusDrawable(getThemeResources().getDrawable(ResourceIds.DrawableRes.list_button_focused)));
				}
			}
		});

        noDataLayout = findViewById(ResourceIds.IdRes.agelist_nodata_lay);

        Intent intentData = getIntent();
        // Without URI data, channelId stays 0 and the page goes straight to the no-data view.
        if (intentData.getData() != null) {
            Uri data = intentData.getData();
            Set<String> paramSet = data.getQueryParameterNames();
            HashMap<String, String> keyMap = new HashMap<String, String>();
            // Lower-case names are keyed to their original spelling so getQueryParam can match
            // parameters case-insensitively.
            for (String key : paramSet) {
                keyMap.put(key.toLowerCase(), key);
            }
            catalogName = getQueryParam(keyMap, data, "ageGroupName");
            // A missing or unparsable channelId becomes -1, which the check below treats as no
            // data.
            channelId = StringUtils.parseInt(getQueryParam(keyMap, data, "channelId"), -1);
            String index = getQueryParam(keyMap, data, "firstSelectIndex");
            // Only all-digit values are parsed, so the index is never negative; loadCatalog maps
            // values past the list to 0.
            if (!TextUtils.isEmpty(index) && TextUtils.isDigitsOnly(index)) {
                selectIndex = Integer.parseInt(index);
            } else {
                selectIndex = 0;
            }
            categoryType = getQueryParam(keyMap, data, "category_type");
        }
        Logger.d("ChildAgeListActivity", "mChannelId=" + channelId + " mCatalogName=" + catalogName);
        // Any id of 0 or less shows the no-data view and makes no request.
        if (channelId <= 0) {
            showNoData();
        } else {
            dataLoaded = false;
            pageName = "Exposure_Class_" + catalogName;
            clickEventName = "Click_Class_" + catalogName;

            requestChannelInfo(false);
        }
    }

    /**
     * Called with the content count. A count of 0 or less, which is also what a failed fetch
     * yields, leaves the title as it is.
     */
    private void updateTitleCount(int count) {
        if (count > 0) {
            String newTitle = catalogName;

            // The age suffix is added only when birth info exists and over-age content is not
            // enabled.
            if (!BirthInfoManager.getInstance().isOverAgeEnabled() && BirthInfoManager.getInstance().hasBirthInfo()) {
                newTitle = newTitle + ResUtils.getString(ResourceIds.StringRes.edu_base_channel_name_fit_age,
                        BirthInfoManager.getInstance().getAge());
            }

            titleText.setText(newTitle);
        }
    }

    /**
     * Parses the end time as yyyy-MM-dd HH:mm:ss. A parse failure, or an end time at or before
     * now, returns false; only a strictly future time returns true.
     */
    private boolean isPromoActive(String promoEndtime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;

        try {
            date = df.parse(promoEndtime);
        } catch (ParseException e) {
            Logger.e("ChildAgeListActivity", String.format("hasPromo %s", e.toString()));
        }

        long timeDiff = 0;

        if (date != null) {
            timeDiff = date.getTime() - System.currentTimeMillis();
            if (timeDiff <= 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void logLifecycle(String msg) {
        Logger.i("ChildAgeListActivity", msg);
    }

    @Override
    public Map<String, String> getTrackParams() {
        Map<String, String> properties = super.getTrackParams();
        properties.put("class", className);
        properties.put("screen", catalogName);
        properties.put("isTopic", String.valueOf(isTopic));
        properties.put("the_topic_id", String.valueOf(channelId));
        properties.put("the_topic_name", catalogName);
        if (formManager != null) {
            ChannelSubNode node = formManager.getCurrentSubNode();
            if (node != null) {
                properties.put("class_scm_id", node.getScm());
                Logger.d("ChildAgeListActivity", "class_scm_id === " + node.getScm());
            }
        }

        return properties;
    }


    protected int getPageBgRes() {
        return ResourceIds.DrawableRes.kids_activity_bg;
    }

    public void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether video should resume. It returns false when the activity is paused, stopped
     * or destroyed, and true in full screen. On a topic page it returns true only on the first
     * form with a video/image area present; on any other page it returns false.
     */
    protected boolean needResumePlay() {
        if (mState == STATE_PAUSED || mState == STATE_STOPPED || mState == STATE_DESTROYED) {// activity退到后台
            Logger.d("ChildAgeListActivity", "needPlayVideo activity in background");
            return false;
        }
        if (mVideoManager != null && mVideoManager.isFullScreen()) {
            Logger.d("ChildAgeListActivity", "needResumePlay is fullscreen");
            return true;
        }
        if (isTopic) {
            if (formManager.getCurrentIndex() == 0) {
                if (mVideoOrImageLayout != null) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    @Override
    public void requestVideoFocus() {
        mNeedFocusVideo = false;
        if (mRootView != null) {
            mRootView.resetFocus();
            if (mVideoOrImageLayout != null) {
                mVideoOrImageLayout.setCanDispatchKeyEvent(false);
                mVideoOrImageLayout.requestFocus();
            }
        }
    }

    public boolean getCanDispatchKeyEvent() {
        return canDispatchKeyEvent;
    }

    public String getClickEventName() {
        return clickEventName;
    }

    /**
     * Loads the page background. useRec picks the recommend background, except on low-end devices,
     * which keep backgroundPic. Supported URLs get a high or normal quality suffix based on
     * ResUtils.
     */
    public void applyBackground(boolean useRec) {
        String url = backgroundPic;
        if (useRec && !DeviceInfo.isLowEndDevice()) {
            url = recBg;
        }

        if (!TextUtils.isEmpty(url)) {
			if (ImageUrlUtils.supportsSuffix(url)) {
				if (ResUtils.isHighQuality()) {
					url = url + ImageUrlUtils.SUFFIX_HIGH_QUALITY;
				} else {
					url = url + ImageUrlUtils.SUFFIX_NORMAL_QUALITY;
				}
			}

			if (!url.equals(lastBgUrl)) {
				lastBgUrl = url;
				ImageLoader.loadImage(url, new ImageLoader.Callback<LoadedImage>() {
					@Override
					public void onLoaded(boolean success, LoadedImage data) {
						// An image that arrives after onDestroy released the held one is released
						// at once.
						if (isDestroyed()) {
							// Otherwise the new drawable becomes the window background, and the
							// previously held image is released only after it has been replaced.
							LoadedImage.release(data);
						} else if (success && data != null && data.getDrawable() != null && getWindow() != null) {
							getWindow().setBackgroundDrawable(data.getDrawable());
							LoadedImage.release(bgImage);
							bgImage = data;
						}
					}
				});
			}
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

        if (EduConfig.DEBUG) {
            Logger.d("ChildAgeListActivity", "dispatchKeyEvent keyCode:" + keyCode + ", down:" + isDown + ", up:"
                    + isUp + ", isBackDown:" + backKeyDown + ", currentFocus:"
                    + getCurrentFocus());
        }
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // ESC is re-created as a BACK event with the same action; later handlers receive this
            // new event.
            event = new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, BACK only exits full screen on release, and both down and up are
            // consumed so the page is not closed.
            if (mVideoManager != null && mVideoManager.isFullScreen()) {
                // 小全屏状态
                if (isUp) {
                    mVideoManager.exitFullScreen();
                }
                return true;
            } else if (isDown) {
                backKeyDown = true;
            } else if (isUp) {
				// With the buy button focused, BACK release goes straight to super, skipping the
				// press check and the form manager.
				if (chargeLayout.isFocused()) {
					return super.dispatchKeyEvent(event);
				}
                // A release whose press was not seen here is consumed.
                if (!backKeyDown) {
                    return true;
                }
                backKeyDown = false;
            }
        }
        // Forms get the first chance at every key that reaches this point, including BACK
        // releases.
        if (formManager != null && formManager.dispatchKeyEvent(event)) {
            return true;
        }
        // While canDispatchKeyEvent is false, left and right are swallowed; every other key still
        // goes on.
        if (getCanDispatchKeyEvent() || (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // toggleBlackList returns false on every path, so MENU up adds to the blacklist
                // and still reaches super.
                if (isUp && toggleBlackList()) {
                    return true;
                }
            }

            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public void setCanDispatchKeyEvent(boolean canDispatchKeyEvent) {
        Logger.d("ChildAgeListActivity", "setCanDispatchKeyEvent :" + this.canDispatchKeyEvent);
        this.canDispatchKeyEvent = canDispatchKeyEvent;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Released before super so the held background is freed. Images that finish loading after
        // this are released in applyBackground's callback.
        LoadedImage.release(bgImage);
        super.onDestroy();
        logLifecycle("onDestroy mCatalogName=" + catalogName);
        if (formManager != null) {
            formManager.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifecycle("onPause mCatalogName=" + catalogName);
        if (formManager != null) {
            formManager.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        logLifecycle("onResume mCatalogName" + catalogName + ", mPkgCharge = " + pkgCharge
                + "mIsTopic = " + isTopic);
        if (formManager != null) {
            formManager.onResume();
        }
        if (pkgCharge != null && isTopic) {
            dataLoaded = false;
            requestChannelInfo(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifecycle("onStop mCatalogName=" + catalogName);
        if (formManager != null) {
            formManager.onStop();
        }
    }

    /**
     * Tears down the current FormManager in pause, stop, destroy order and drops it. loadCatalog
     * calls it before building a new one, so a repeated response leaves no old manager running.
     */
    void reset() {
        if (formManager != null) {
            formManager.onPause();
            formManager.onStop();
            formManager.onDestroy();
            formManager = null;
        }
    }

    /**
     * Fills the package panel from pkgCharge. Without a package, the panel and divider are hidden.
     * With rights, days left are shown, plus a renew button when 25 days or fewer remain. Without
     * rights, a purchase button is shown.
     */
    void showPackageViews() {
		Logger.i("ChildAgeListActivity", "showPackageViews: " + pkgCharge);

		if (pkgCharge == null) {
			pkgRootView.setVisibility(View.GONE);
			packageDivider.setVisibility(View.GONE);
		} else {
			pkgRootView.setVisibility(View.VISIBLE);
			packageDivider.setVisibility(View.VISIBLE);

			if (pkgCharge.isRights()) {
				long leftDays = pkgCharge.getLeftDays();
				leftDaysText.setText(formatLeftDays(leftDays));
				leftDaysText.setVisibility(View.VISIBLE);

				// At 25 days or fewer, for example 20, the button reads as a renewal (hasCharged
				// true); at 26 or more it is hidden.
				if (leftDays <= 25) {
					chargeText.setVisibility(View.VISIBLE);
					setChargeText(pkgCharge.getPrice(), true, pkgCharge.getPromoTitle(), pkgCharge.getPromoEndtime());
					chargeLayout.setVisibility(View.VISIBLE);
					chargeLayout.setFocusable(true);
				} else {
					chargeText.setVisibility(View.GONE);
					promoLine.setVisibility(View.GONE);
					promoCountDown.setVisibility(View.GONE);
					chargeLayout.setVisibility(View.GONE);
					chargeLayout.setFocusable(false);
					// With no button below, the days-left text is enlarged to 24sp and its layout
					// params are replaced with a zero bottom margin.
					leftDaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.bottomMargin = 0;
					leftDaysText.setLayoutParams(p);
				}
			} else {
				leftDaysText.setVisibility(View.GONE);
				chargeText.setVisibility(View.VISIBLE);
				chargeText.setFocusable(true);
				setChargeText(pkgCharge.getPrice(), false, pkgCharge.getPromoTitle(), pkgCharge.getPromoEndtime());
				chargeLayout.setFocusable(true);
				chargeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Handles the channel recommend response. The first response sets up the background, page
     * type, package and catalog; later ones on a topic page with a package only refresh the
     * package panel.
     */
    class RecommendCallback extends MtopCallback<ChannelRecommendResult> {
        private boolean backGround;

        public RecommendCallback(boolean backGround) {
            this.backGround = backGround;
        }

        @Override
        public Class getResultClass() {
            return ChannelRecommendResult.class;
        }

        @Override
        public void onSuccess(String apiName, ChannelRecommendResult result, Object nothing) {
            boolean destroyed = isDestroyed();

            Logger.d("ChildAgeListActivity", "RecommendCallBack onSuccess,isDestroyed=" + destroyed);

            // A response arriving after the activity is destroyed is dropped.
            if (!destroyed) {
                // Package-only refresh: background, type and forms stay as they are, and
                // dataLoaded is set again here because loadCatalog is skipped.
                if (pkgCharge != null && isTopic) {
                    Logger.v("ChildAgeListActivity", "requestChannelInfo onPost only update package charge");
                    pkgCharge = result.getPkgCharge();
                    showPackageViews();
                    dataLoaded = true;
                } else {
                    // Both backgrounds start from backgroundPic; a non-empty rec background from
                    // the response then replaces recBg.
                    recBg = backgroundPic = result.getBackgroundPic();
                    if (!TextUtils.isEmpty(result.getRecBg())) {
                        recBg = result.getRecBg();
                    }
                    applyBackground(true);

                    // isTopic, layoutType and pkgCharge must be set before loadCatalog, which
                    // reads all three.
                    isTopic = result.getType() == 2;
                    layoutType = result.getLayout();
                    pkgCharge = result.getPkgCharge();
                    // A request made with isOnResume true updates the fields above but does not
                    // rebuild the catalog.
                    if (!backGround) {
                        loadCatalog(result.getName(), selectIndex, result.getSubNodeList(),
                                result.getRecommendList());
                    }
                }
            }
        }
    }

    /**
     * Fetches VIP status in the background and shows a long toast saying whether the user is a
     * diamond VIP.
     */
    static class DiamondVipTask extends EduAsyncTask<BaseResponse<VipResponseData>> {
        public DiamondVipTask(Context context) {
            super(context);
        }

        @Override
        public BaseResponse<VipResponseData> runInBackground() {
            return fetchVipStatus();
        }

        public BaseResponse<VipResponseData> fetchVipStatus() {
            // A task cancelled before it runs makes no request and returns null.
            return isCancelled() ? null : new VipRequest().fetchVipInfo();
        }

        @Override
        public void onResult(boolean success, BaseResponse<VipResponseData> baseResponse) {
            super.onResult(success, baseResponse);
            // Cancelled tasks show nothing. A failed call, missing data or missing context also
            // shows no toast.
            if (isCancelled()) {
                return;
            }
            if (success && baseResponse != null && baseResponse.getData() != null
                    && getContext() != null) {
                if (baseResponse.getData().vip) {
                    Toast.makeText(getContext(), getContext().getString(ResourceIds.StringRes.have_diamond_vip), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(ResourceIds.StringRes.have_not_diamond_vip), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Requests the channel's content with the activity's channelId and passes the outer count to
     * updateTitleCount.
     */
    static class ChannelContentTask extends EduAsyncTask<ChannelContentResponse> {
        public ChannelContentTask(Context context) {
            super(context);
        }

        @Override
        public ChannelContentResponse runInBackground() {
            return fetchChannelContent();
        }

        public ChannelContentResponse fetchChannelContent() {
            ChannelContentResponse response = null;
            // The channel id is read from the context, so a context that is not this activity
            // produces no request and a null response.
            if (getContext() instanceof ChildAgeListActivity) {
                ChildAgeListActivity activity = (ChildAgeListActivity) getContext();
                response = new ChannelContentRequest(activity.channelId, -1, 1,
                        1, false).syncRequest();
            }
            return response;
        }

        @Override
        public void onResult(boolean success, ChannelContentResponse response) {
            if (getContext() instanceof ChildAgeListActivity) {
                ChildAgeListActivity activity = (ChildAgeListActivity) getContext();
                // A destroyed activity gets no title update.
                if (activity.isDestroyed()) {
                    return;
                }
                int outerCount = 0;
                // Any failure or missing layer in the response leaves outerCount at 0, which
                // updateTitleCount ignores.
                if (success && response != null && response.getData() != null && response.getData().getResult() != null) {
                    outerCount = response.getData().getResult().getOuterCount();
                }
                activity.updateTitleCount(outerCount);
            }
        }
    }

}
