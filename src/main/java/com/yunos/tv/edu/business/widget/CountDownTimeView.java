package com.yunos.tv.edu.business.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.bundle.list.ResourceIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows its prefix followed by the time left to an end time ("2d 05:04:03", or "05:04:03" under a
 * day), updated each second until it reaches 00:00:00.
 */
public class CountDownTimeView extends TextView {

    private static final String TAG = "CountDownTimeView";

    private String mPrefix = "";
    private long mEndTime;
    private final Runnable mTick = new Runnable() {
        public void run() {
            updateText();
        }
    };

    public CountDownTimeView(Context context) {
        super(context);
    }

    public CountDownTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
    }

    /**
     * @param endTime "yyyy-MM-dd HH:mm:ss" in the device's time zone; one that does not parse
     *                counts as passed. The time left is then counted on the elapsed-time clock.
     */
    public void setCountDown(String endTime) {
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime).getTime();
            mEndTime = SystemClock.elapsedRealtime() + end - System.currentTimeMillis();
        } catch (ParseException e) {
            Logger.e(TAG, "setCountDown bad time " + endTime);
            mEndTime = 0;
        }
        updateText();
    }

    private void updateText() {
        removeCallbacks(mTick);
        long left = Math.max(0, mEndTime - SystemClock.elapsedRealtime());
        long seconds = (left + 999) / 1000;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        if (seconds >= 24 * 3600) {
            time = seconds / (24 * 3600) + getResources().getString(ResourceIds.StringRes.business_day_uint) + time;
        }
        setText(mPrefix + time);
        if (left > 0) {
            postDelayed(mTick, left % 1000 == 0 ? 1000 : left % 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEndTime > 0) {
            updateText();
        }
    }
}
