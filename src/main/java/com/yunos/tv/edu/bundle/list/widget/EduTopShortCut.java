/*
 * A row of four capsule buttons (search, recent, bought, age) at the top of a list screen, which
 * open other screens and report each click. init runs after inflation to find the buttons and wire
 * listeners. Per-button expand and visibility flags then come in arrays indexed in the same order.
 * On each resume, the age button's label and icon are rebuilt from the stored child info. If the
 * age is unknown and the device clock reports a year before 2017, a background task fetches server
 * time and recomputes the age. While the bar has focus, the root view group's focus selector is
 * swapped for capsuleSelector and restored on focus loss.
 */
package com.yunos.tv.edu.bundle.list.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.edu.base.info.KidsInfoManager;
import com.yunos.tv.edu.base.info.NetworkState;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtop.ServerTime;
import com.yunos.tv.edu.base.utils.ResUtils;
import com.yunos.tv.edu.bi.service.nav.TBSInfo;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.bundle.list.track.ListTracker;
import com.yunos.tv.edu.business.manager.JumpManager;
import com.yunos.tv.edu.business.util.NavUtils;
import com.yunos.tv.edu.business.util.TouchUtils;
import com.yunos.tv.edu.business.widget.EduFocusCapsuleLinearLayout;
import com.yunos.tv.edu.ui.app.widget.CapsuleControlLinearLayout;
import com.yunos.tv.edu.ui.app.widget.CapsuleLinearLayout;
import com.yunos.tv.edu.ui.app.widget.focus.selector.FocusSelector;
import com.yunos.tv.edu.ui.app.widget.style.inflater.StyleInflater;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class EduTopShortCut extends CapsuleControlLinearLayout {

    private EduFocusCapsuleLinearLayout searchBtn;
    private EduFocusCapsuleLinearLayout recentBtn;
    private EduFocusCapsuleLinearLayout boughtBtn;
    private EduFocusCapsuleLinearLayout ageBtn;
    /**
     * The order is search, recent, bought, age, and index i here matches expandInfo[i],
     * visibleInfo[i] and the index sent to ListTracker.
     */
    private EduFocusCapsuleLinearLayout[] topButtons = null;

    private String tbsPageName = null;
    private String tbsPageId = null;
    private String trackSource = null;

    private boolean animateCapsules = true;

    /**
     * Holds the root's selector while this bar has focus, so it can be put back on focus loss.
     */
    private FocusSelector savedSelector = null;
    private boolean[] expandInfo = {false, false, false, false};

    public EduTopShortCut(Context context) {
        super(context);
    }

    public EduTopShortCut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduTopShortCut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EduTopShortCut(Context context, AttributeSet attrs, final StyleInflater inflater) {
        super(context, attrs, inflater);
    }

    public EduTopShortCut(Context context, AttributeSet attrs, final StyleInflater inflater, boolean onlyInflateChildren) {
        super(context, attrs, inflater, onlyInflateChildren);
    }


    /**
     * An expandable button starts at the button-height width and grows to the full width
     * (recentBtn) or the short width (the others). A non-expandable button is fixed at that full
     * or short width. The loop covers the shorter of the two arrays.
     */
    private void refreshButtonLayout() {
        if (topButtons == null || expandInfo == null) return;
        for (int i = 0; i < expandInfo.length && i < topButtons.length; i++) {
            // Unlike setVisibleInfo, a null button ends the loop, so later buttons keep their
            // previous layout.
            if (topButtons[i] == null) break;
            if (expandInfo[i]) {
                topButtons[i].setCanExpand(true);
                topButtons[i].setSrcWidth(ResUtils.getDimensionPixelSize(ResourceIds.dimen.child_home_top_btn_height));
                topButtons[i].setCapsuleListener(capsuleListener);
                if (topButtons[i] == recentBtn)
                    topButtons[i].setDstWidth(ResUtils.getDimensionPixelSize(ResourceIds.dimen.child_home_top_btn_width));
                else
                    topButtons[i].setDstWidth(ResUtils.getDimensionPixelSize(ResourceIds.dimen.child_home_top_btn_width_short));
            } else {
                topButtons[i].setCanExpand(false);
                if (topButtons[i] == recentBtn)
                    topButtons[i].setSrcWidth(ResUtils.getDimensionPixelSize(ResourceIds.dimen.child_home_top_btn_width));
                else
                    topButtons[i].setSrcWidth(ResUtils.getDimensionPixelSize(ResourceIds.dimen.child_home_top_btn_width_short));
            }
        }
    }

    /**
     * With no child info, setAge gets 0 and shows the prompt text. A negative month count is
     * passed on to setAge, which shows the under-a-month text, while the server time task, if
     * started, may correct it later.
     */
    private void loadAgeInfo() {
        // get age
        int age = 0;
        int gender = 0;
        if (KidsInfoManager.getInstance().hasKidsInfo()) {
            age = KidsInfoManager.getInstance().getAgeMonth();
            gender = KidsInfoManager.getInstance().gender;
            if (age < 0) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The task holds only weak references, so it does not keep this view or its
                // context alive.
                if (year < 2017) new TimeSyncTask(getContext(), this).execute();
            }
        }
        setAge(gender, age);
    }

    /**
     * Returns the tight pixel width of the text's glyph bounds using the view's own paint, without
     * padding or margins.
     */
    private int measureTextWidth(final TextView textView, final String text) {
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Called on the UI thread from TimeSyncTask.applyTime, only with a positive server time, to
     * recompute the month count against that time instead of the device clock.
     */
    private void applyServerTime(final Long serverTime) {
        int age = 0;
        int gender = 0;
        if (KidsInfoManager.getInstance().hasKidsInfo()) {
            age = KidsInfoManager.getInstance().calcAgeMonth(serverTime);
            gender = KidsInfoManager.getInstance().gender;
        }
        setAge(gender, age);
    }

    /**
     * Runs from onFinishInflate because the buttons are looked up by id. All four ids must be in
     * the inflated layout, since the loop calls methods on every button.
     */
    private void init() {
        searchBtn = (EduFocusCapsuleLinearLayout) this.findViewById(ResourceIds.id.btnSearch);
        recentBtn = (EduFocusCapsuleLinearLayout) this.findViewById(ResourceIds.id.btnRecent);
        boughtBtn = (EduFocusCapsuleLinearLayout) this.findViewById(ResourceIds.id.btnBought);
        ageBtn = (EduFocusCapsuleLinearLayout) this.findViewById(ResourceIds.id.btnAge);
        topButtons = new EduFocusCapsuleLinearLayout[]{searchBtn, recentBtn, boughtBtn, ageBtn};
        for (EduFocusCapsuleLinearLayout btn : topButtons) {
            // Unselected buttons are dimmed to 0.8; onChildFocusStateChanged raises the selected
            // one to full opacity.
            btn.setAlpha(0.8f);
            btn.setOnClickListener(clickListener);
            btn.setOnFocusChangeListener(focusListener);
            btn.setOnTouchListener(touchListener);
        }
        // Applies any expandInfo set before inflation, when topButtons was still null.
        refreshButtonLayout();
    }

    @Override
    protected void onChildFocusStateChanged(View v, boolean isSelected, boolean hasFocus) {
        super.onChildFocusStateChanged(v, isSelected, hasFocus);
        if (v != null) {
            // Every child that reports a focus change is cast to CapsuleLinearLayout.
            CapsuleLinearLayout capsuleLinearLayout = (CapsuleLinearLayout) v;
            capsuleLinearLayout.setAlpha(isSelected ? 1 : 0.8f);
            // Only expandable buttons animate, and only while animateCapsules is true.
            if (capsuleLinearLayout.isCanExpand() && animateCapsules) {
                if (isSelected)
                    capsuleLinearLayout.expand(0);
                else
                    capsuleLinearLayout.collapse(0);
            }
        }
    }

    CapsuleLinearLayout.CapsuleListener capsuleListener = new CapsuleLinearLayout.CapsuleListener() {
        @Override
        public void onCapsuleChanged(boolean expand, CapsuleLinearLayout view, boolean selected) {
            // The label becomes visible only once an expansion ends on a selected button, and is
            // hidden only once a collapse ends on an unselected one. Other combinations leave it
            // unchanged.
            if (expand && selected) {
                ((TextView) view.findViewById(ResourceIds.id.capsule_text)).setVisibility(VISIBLE);
            }
            if (!expand && !selected) {
                ((TextView) view.findViewById(ResourceIds.id.capsule_text)).setVisibility(INVISIBLE);
            }
        }
    };

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.d("EduTopShortCut", "onClick v=" + v);
            // Without a network connection, the click is ignored.
            if (v != null && NetworkState.checkNetwork(v.getContext())) {
                EduFocusCapsuleLinearLayout btn = (EduFocusCapsuleLinearLayout) v;
                // The action is skipped only for a selected, expandable button that is not yet
                // expanded. For example, a first click on a selected collapsed age button does
                // nothing.
                if (!btn.isSelected() || !btn.isCanExpand() || btn.isExpanded()) {
                    // Expandable buttons must also have finished their animation before the click
                    // is acted on.
                    if (!btn.isCanExpand() || btn.isAnimFinished()) {
                        final TBSInfo info = new TBSInfo(tbsPageName, tbsPageId);
                        Context context = getContext();
                        if (v.getId() == ResourceIds.id.btnSearch) {
                            NavUtils.openSearch(context, null, info);
                            // tbsPageId is passed as the page and trackSource as the page name.
                            // The index 0 to 3 matches the button's position in topButtons.
                            ListTracker.trackClick(context, tbsPageId, trackSource, 0, "search");
                        } else if (v.getId() == ResourceIds.id.btnRecent) {
                            NavUtils.openHistory(context, info);
                            ListTracker.trackClick(context, tbsPageId, trackSource, 1, "history");
                        } else if (v.getId() == ResourceIds.id.btnBought) {
                            JumpManager.openBought(context, info);
                            ListTracker.trackClick(context, tbsPageId, trackSource, 2, "bought");
                        } else if (v.getId() == ResourceIds.id.btnAge) {
                            JumpManager.openChildCare(context, info);
                            ListTracker.trackClick(context, tbsPageId, trackSource, 3, "child_care");
                        }
                    }
                }
            }
        }
    };

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                Logger.d("EduTopShortCut", "onFocusChange " + hasFocus + " v=" + v);
                if (hasFocus) {
                    // The focused button gets top_btn_bg and the unfocused one top_btn_bg_unfocus,
                    // independent of the alpha set on selection.
                    v.setBackgroundResource(ResourceIds.drawable.top_btn_bg);
                } else {
                    v.setBackgroundResource(ResourceIds.drawable.top_btn_bg_unfocus);
                }
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return TouchUtils.handleTouch(v, event);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            // The current root selector is saved before capsuleSelector replaces it, so the else
            // branch can restore it.
            savedSelector = getRootViewGroup().getSelector();
            getRootViewGroup().setSelector(capsuleSelector);
        } else {
            getRootViewGroup().setSelector(savedSelector);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The age is rebuilt on every resume, so changes to the child info made elsewhere show
        // when the screen returns.
        loadAgeInfo();
    }

    @Override
    protected void setCurFocus(View v) {
        // capsuleSelector is installed on the root only when the view, the selector and the root
        // are all non-null, before the superclass moves focus.
        if (v != null && capsuleSelector != null && getRootViewGroup() != null)
            getRootViewGroup().setSelector(capsuleSelector);
        super.setCurFocus(v);
    }

    public void setExpandInfo(boolean[] expandInfo) {
        // The array is kept by reference and applied at once. Before inflation,
        // refreshButtonLayout returns early and init applies it later.
        this.expandInfo = expandInfo;
        refreshButtonLayout();
    }

    @Override
    public void setSelector(FocusSelector drawable) {
        super.setSelector(drawable);
        // The new selector reaches the root only while this bar has focus; otherwise
        // onFocusChanged installs capsuleSelector later.
        if (getRootViewGroup() != null && drawable != null && hasFocus()) {
            getRootViewGroup().setSelector(drawable);
        }
    }

    public void setVisibleInfo(boolean[] visibleInfo) {
        // Before init this does nothing and, unlike expandInfo, the flags are not stored. Buttons
        // beyond the array's length keep their visibility.
        if (topButtons == null) return;
        for (int i = 0; i < visibleInfo.length && i < topButtons.length; i++) {
            if (topButtons[i] == null) continue;
            topButtons[i].setVisibility(visibleInfo[i] ? VISIBLE : GONE);
        }
    }

    public void setAge(final int gender, final int ageMonth) {
        Logger.d("EduTopShortCut", "setAge gender=" + gender + " age=" + ageMonth);
        if (ageBtn == null) return;
        ImageView capsuleIcon = (ImageView) ageBtn.findViewById(ResourceIds.id.capsule_icon);
        TextView capsuleText = (TextView) ageBtn.findViewById(ResourceIds.id.capsule_text);
        String ageStr = null;
        // Months are split into years and months. For example, 27 gives 2 and 3, and both strings
        // are joined; 24 gives only the year string; 5 gives only the month string.
        if (ageMonth > 0) {
            int year = ageMonth / 12;
            int month = ageMonth % 12;
            if (year == 0) {
                ageStr = ResUtils.getString(ResourceIds.string.age_month, month);
            } else if (month == 0) {
                ageStr = ResUtils.getString(ResourceIds.string.age_year, year);
            } else {
                ageStr = ResUtils.getString(ResourceIds.string.age_year, year) + ResUtils.getString(ResourceIds.string.age_month, month);
            }
        } else {
            if (KidsInfoManager.getInstance().hasKidsInfo()) {
                ageStr = ResUtils.getString(ResourceIds.string.birthday_less_than_a_month);
            } else {
                ageStr = ResUtils.getString(ResourceIds.string.edu_base_kidsinfo_manager);
            }
        }
        capsuleText.setText(ageStr);
        // The collapsed width is the label's text width plus a fixed delta. It replaces the width
        // set by refreshButtonLayout, and a later setExpandInfo call overwrites it again.
        final int newWidth = measureTextWidth(capsuleText, ageStr) + ResUtils.getDimensionPixelSize(ResourceIds.dimen.top_short_cut_btn_age_delta);
        ageBtn.setSrcWidth(newWidth);
        ageBtn.requestLayout();
        ageBtn.postInvalidate();
        if (KidsInfoManager.getInstance().hasKidsInfo()) {
            // A gender of 1 selects the girl icon; any other value, and the case with no child
            // info, use icon_birthday.
            if (gender == 1) {
                capsuleIcon.setImageResource(ResourceIds.drawable.icon_birthday_girl);
            } else {
                capsuleIcon.setImageResource(ResourceIds.drawable.icon_birthday);
            }
        } else {
            capsuleIcon.setImageResource(ResourceIds.drawable.icon_birthday);
        }
    }

    /**
     * Started only from loadAgeInfo. Its result is delivered to applyServerTime on the UI thread.
     */
    static class TimeSyncTask extends AsyncTask {
        private WeakReference<Context> contextRef;
        private WeakReference<EduTopShortCut> cutRef;

        TimeSyncTask(final Context context, final EduTopShortCut cut) {
            contextRef = new WeakReference<Context>(context);
            cutRef = new WeakReference<EduTopShortCut>(cut);
        }

        /**
         * Returns null when cancelled, or when the context is still alive and there is no
         * connection. Otherwise it returns ServerTime.getTime() from the background thread.
         */
        protected Long computeTime(final Object[] params) {
            if (isCancelled()) return null;
            final Context context = contextRef.get();
            if (context != null && !NetworkState.isConnected()) {
                return null;
            }
            return ServerTime.getTime();
        }

        protected void applyTime(Long serverTime) {
            super.onPostExecute(serverTime);
            if (isCancelled()) return;
            EduTopShortCut cut = cutRef.get();
            // A null or non-positive time, or a view that has already been collected, leaves the
            // age as shown.
            if (cut != null && serverTime != null && serverTime > 0) {
                cut.applyServerTime(serverTime);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return computeTime(params);
        }

        @Override
        protected void onPostExecute(Object object) {
            applyTime((Long) object);
        }
    }
}
