/*
 * Checks that FocusFlipGridView passes its events to the toolkit listeners: selection changes (the
 * old item's deselect reported before the new select), item clicks through AdapterView's listener,
 * and scroll-state changes around a smooth scroll. The grid shows single letters in two columns in
 * a 200 by 150 px window.
 */
package com.yunos.tv.edu.ui.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FocusFlipGridViewTest {

    @Test
    public void reportsSelectionClicksAndScrollStateToTheToolkitListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FocusFlipGridView grid = new FocusFlipGridView(activity);
        final List<String> events = new ArrayList<String>();
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                "abcdefghij".split("")));
        grid.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(View itemView, int position, boolean isSelected, View parent) {
                assertEquals(grid, parent);
                events.add(position + " " + isSelected);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                assertEquals(grid, parent);
                events.add("click " + position);
            }
        });
        grid.setOnScrollListener(new OnScrollListener() {
            public void onScroll(android.view.ViewGroup parent, int first, int visible, int total) {
            }

            public void onScrollStateChanged(android.view.ViewGroup parent, int scrollState) {
                events.add("scroll " + scrollState);
            }
        });
        activity.setContentView(grid, new FrameLayout.LayoutParams(200, 150));
        grid.requestFocus();
        ShadowLooper.idleMainLooper();
        // Focus entering the grid ends with item 0 selected.
        assertEquals("0 true", events.get(events.size() - 1));

        events.clear();
        // Down moves one row of 2, from position 0 to 2.
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ShadowLooper.idleMainLooper();
        assertEquals("[0 false, 2 true]", events.toString());

        events.clear();
        // performItemClick reaches the AdapterView listener, giving exactly one click event and no
        // selection change.
        grid.performItemClick(grid.getSelectedView(), 2, 2);
        assertEquals("[click 2]", events.toString());

        events.clear();
        // A 40 px scroll over 100 ms; idling 1 s lets it both start (state 2) and end (state 0).
        grid.smoothScrollBy(40, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("scroll 2", events.get(0));
        assertEquals("scroll 0", events.get(events.size() - 1));
    }
}
