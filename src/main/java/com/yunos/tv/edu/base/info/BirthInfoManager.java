package com.yunos.tv.edu.base.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.edu.EduApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The child's birth date and the over-age switch. Both are the host's settings, written by its
 * child-care screen into the SharedPreferences file {@value AccountInfo#PREFS}: the birth date
 * under {@value #KEY_BIRTHDAY} as "yyyy-MM-dd", the switch under {@value #KEY_OVER_AGE} (a
 * boolean; when on, content beyond the child's age is shown too). Listeners hear each change of
 * either.
 */
public class BirthInfoManager {
    public static final String KEY_BIRTHDAY = "child_birthday";
    public static final String KEY_OVER_AGE = "over_age_enabled";
    private static BirthInfoManager instance;

    private final Context context;
    private final List<BirthInfoListener> listeners = new CopyOnWriteArrayList<>();
    // Held here: SharedPreferences keeps its change listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (KEY_BIRTHDAY.equals(key) || KEY_OVER_AGE.equals(key)) {
                        for (BirthInfoListener listener : listeners) {
                            listener.onBirthInfoChanged();
                        }
                    }
                }
            };

    public interface BirthInfoListener {
        void onBirthInfoChanged();
    }

    public static class SimpleBirthInfoListener implements BirthInfoListener {
        @Override
        public void onBirthInfoChanged() {
        }
    }

    private BirthInfoManager(Context context) {
        this.context = context;
        prefs().registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /** One manager per application instance. */
    public static synchronized BirthInfoManager getInstance() {
        if (instance == null || instance.context != EduApplication.getInstance()) {
            instance = new BirthInfoManager(EduApplication.getInstance());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE);
    }

    public boolean isOverAgeEnabled() {
        return prefs().getBoolean(KEY_OVER_AGE, false);
    }

    public boolean hasBirthInfo() {
        return getBirthday() != null;
    }

    /** The child's age in whole years, 0 when no birth date is known. */
    public int getAge() {
        Date birthday = getBirthday();
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    public void register(BirthInfoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(BirthInfoListener listener) {
        listeners.remove(listener);
    }

    private Date getBirthday() {
        String value = prefs().getString(KEY_BIRTHDAY, null);
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
