/*
 * Checks ClickChecker.canClick throttling: a second click on the same activity less than
 * MIN_INTERVAL_MS after the first is refused, a click on another activity is judged separately,
 * and once the full interval has passed the same activity may click again.
 */
package com.yunos.tv.edu.base.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickCheckerTest {

    @Test
    public void repeatedClickWithinHalfASecondIsDropped() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        Activity other = Robolectric.buildActivity(Activity.class).get();
        assertTrue(ClickChecker.canClick(screen));
        assertTrue(ClickChecker.canClick(other));
        SystemClock.sleep(ClickChecker.MIN_INTERVAL_MS - 1);
        assertFalse(ClickChecker.canClick(screen));
        SystemClock.sleep(1);
        assertTrue(ClickChecker.canClick(screen));
    }
}
