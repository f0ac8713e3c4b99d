/*
 * Lays out a scrollable EduFocusScrollerRelativeLayout holding two 200 px high focusable children
 * at y 0 and y 400, beside a focusable view outside it, and records selection and scroll-state
 * callbacks as strings. One test follows focus entering, moving between the children and leaving,
 * and checks the scroll position reached. The other checks that notifyLayoutChanged asks for a
 * node refresh that the next layout pass clears.
 */
package com.yunos.tv.edu.business.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.yunos.tv.edu.ui.app.widget.focus.listener.OnItemSelectedListener;
import com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EduFocusScrollerRelativeLayoutTest {

    /**
     * Shared by both listeners so the order of their calls can be checked in one string.
     */
    private final List<String> events = new ArrayList<String>();
    private EduFocusScrollerRelativeLayout layout;
    private View top;
    private View bottom;
    private View outside;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        layout = new EduFocusScrollerRelativeLayout(activity);
        top = focusable(activity, 0);
        bottom = focusable(activity, 400);
        outside = new View(activity);
        // Gives focus somewhere to go outside the layout, so that focusing the layout afterwards
        // counts as focus entering it.
        outside.setFocusable(true);
        root.addView(outside, new FrameLayout.LayoutParams(10, 10));
        root.addView(layout, new FrameLayout.LayoutParams(400, 300));
        // Content 600 px high in a 300 px area centred at y 150.
        layout.setScrollable(true);
        layout.setChildCenterMode(true);
        layout.setCenter(400, 150);
        layout.setScrollArea(400, 300);
        layout.setAutoSearch(false);
        layout.setFirstSelectedView(top);
        layout.setItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(View itemView, int position, boolean isSelected, View parent) {
                assertEquals(layout, parent);
                // position is the child's index in the layout: 0 for top and 1 for bottom.
                events.add((itemView == top ? "top" : "bottom") + " " + position + " " + isSelected);
            }
        });
        layout.setOnScrollListener(new OnScrollListener() {
            public void onScroll(android.view.ViewGroup parent, int first, int visible, int total) {
            }

            public void onScrollStateChanged(android.view.ViewGroup parent, int scrollState) {
                events.add("scroll " + scrollState);
            }
        });
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    private View focusable(Activity activity, int topMargin) {
        View view = new View(activity);
        view.setFocusable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 200);
        params.topMargin = topMargin;
        layout.addView(view, params);
        return view;
    }

    @Test
    public void reportsSelectionAndScrollsTheSelectedChildIntoTheArea() {
        outside.requestFocus();
        // Moving focus out first and dropping the events from setup makes the next request a fresh
        // entry into the layout.
        events.clear();
        layout.requestFocus();
        assertEquals("[top 0 true]", events.toString());
        assertEquals(top, layout.getSelectedView());

        events.clear();
        bottom.requestFocus();
        // Centring would need scrollY 350; the content ends at 600, so 300.
        assertEquals("[top 0 false, bottom 1 true, scroll 2]", events.toString());
        // The scroll state went to 2 as the scroll started; advancing 1 s lets it reach 300 and
        // report state 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(300, layout.getScrollY());
        assertEquals("scroll 0", events.get(events.size() - 1));

        events.clear();
        outside.requestFocus();
        // Leaving the layout deselects bottom without selecting anything else.
        assertEquals("[bottom 1 false]", events.toString());
    }

    @Test
    public void waitsForALayoutAfterItsChildrenChange() {
        assertTrue(layout.isLayouted());
        // isLayouted is already true after setUp idled the looper; the refresh flag set here is
        // cleared only by the layout pass that idling runs.
        layout.notifyLayoutChanged();
        assertTrue(layout.isNeedInitNode());
        ShadowLooper.idleMainLooper();
        assertFalse(layout.isNeedInitNode());
    }
}
