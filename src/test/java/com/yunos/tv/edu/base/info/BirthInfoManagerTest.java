/*
 * Checks BirthInfoManager against values written straight into the preference file under
 * AccountInfo.PREFS: whether a birthday and the over-age flag are seen, how the age in whole years
 * is counted around a birthday, and which preference edits reach registered listeners. The manager
 * is a singleton fetched through getInstance, so each test writes the shared file and then queries
 * the same instance.
 */
package com.yunos.tv.edu.base.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.edu.EduApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BirthInfoManagerTest {

    /**
     * Opens the preference file these tests write, under AccountInfo.PREFS in private mode.
     */
    private static SharedPreferences hostPrefs() {
        return EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Formats today moved back by years and then forward by days as yyyy-MM-dd; for example
     * yearsAgo(4, -1) is the day before the date four years ago, so the fourth birthday was
     * yesterday. Locale.US keeps the digits ASCII.
     */
    private static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void readsTheHostsChildCareSettings() {
        BirthInfoManager manager = BirthInfoManager.getInstance();
        // Before any write, no birthday is stored and the over-age flag reads as false.
        assertFalse(manager.hasBirthInfo());
        assertFalse(manager.isOverAgeEnabled());
        hostPrefs().edit().putString(BirthInfoManager.KEY_BIRTHDAY, yearsAgo(4, -1))
                .putBoolean(BirthInfoManager.KEY_OVER_AGE, true).commit();
        assertTrue(manager.hasBirthInfo());
        assertTrue(manager.isOverAgeEnabled());
        // Born four years and one day ago gives age 4; the next step moves the date one day the
        // other way.
        assertEquals(4, manager.getAge());
        // the fourth birthday is tomorrow
        hostPrefs().edit().putString(BirthInfoManager.KEY_BIRTHDAY, yearsAgo(4, 1)).commit();
        assertEquals(3, manager.getAge());
        // on a birthday, across leap and common years
        for (int years = 1; years <= 4; years++) {
            // With days 0 the date is exactly the given years back, so the birthday falls today
            // and must already count.
            hostPrefs().edit().putString(BirthInfoManager.KEY_BIRTHDAY, yearsAgo(years, 0)).commit();
            assertEquals(years, manager.getAge());
        }
        // A value that does not parse as a date counts as no birth info.
        hostPrefs().edit().putString(BirthInfoManager.KEY_BIRTHDAY, "soon").commit();
        assertFalse(manager.hasBirthInfo());
    }

    @Test
    public void listenersHearEachChangeUntilUnregistered() {
        // A one-element array lets the anonymous listener bump a counter the test can read.
        final int[] heard = new int[1];
        BirthInfoManager.BirthInfoListener listener = new BirthInfoManager.SimpleBirthInfoListener() {
            @Override
            public void onBirthInfoChanged() {
                heard[0]++;
            }
        };
        BirthInfoManager.getInstance().register(listener);
        hostPrefs().edit().putString(BirthInfoManager.KEY_BIRTHDAY, "2020-01-01").commit();
        hostPrefs().edit().putBoolean(BirthInfoManager.KEY_OVER_AGE, true).commit();
        // The token is not one of the two birth keys, so this write must leave the count at 2.
        hostPrefs().edit().putString(AccountInfo.KEY_TOKEN, "t").commit();
        assertEquals(2, heard[0]);
        BirthInfoManager.getInstance().unregister(listener);
        // After unregister, a change to the over-age flag no longer reaches the listener.
        hostPrefs().edit().putBoolean(BirthInfoManager.KEY_OVER_AGE, false).commit();
        assertEquals(2, heard[0]);
    }
}
