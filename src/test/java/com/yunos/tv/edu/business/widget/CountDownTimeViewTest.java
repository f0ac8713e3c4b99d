/*
 * Checks CountDownTimeView's text: the prefix followed by the time left until a "yyyy-MM-dd
 * HH:mm:ss" end time, with a day count when a day or more is left. The text updates each second,
 * stops at 00:00:00, and stays there after an unparseable end time.
 */
package com.yunos.tv.edu.business.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimeViewTest {

    private static String at(long millisFromNow) {
        // Builds the end time from the current clock, so the remaining time is relative to when
        // the test runs.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + millisFromNow));
    }

    @Test
    public void showsThePrefixAndTheTimeLeftTickingDown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownTimeView view = new CountDownTimeView(activity);
        activity.setContentView(view);
        view.setPrefix("Ends in ");

        // (24 + 2) h 3 min 4 s ahead: 26 hours show as 1d plus 02 hours.
        view.setCountDown(at(((24 + 2) * 3600 + 3 * 60 + 4) * 1000L));
        assertEquals("Ends in 1d 02:03:04", view.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Ends in 1d 02:03:03", view.getText().toString());

        view.setCountDown(at(2000));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Ends in 00:00:00", view.getText().toString());

        view.setCountDown("not a time");
        assertEquals("Ends in 00:00:00", view.getText().toString());
    }
}
