/*
 * Builds a position manager holding a scroller that contains one focusable tile above a two-item
 * FocusFlipGridView. It checks that focusStart puts focus on the tile, that getFocused follows the
 * grid's selected item once the grid takes focus, and that resetFocus returns focus to the tile.
 */
package com.yunos.tv.edu.business.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.yunos.tv.edu.ui.app.widget.FocusFlipGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EduFocusPositionManagerTest {

    @Test
    public void startsFocusOnItsFirstViewAndReportsTheFocusedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EduFocusPositionManager root = new EduFocusPositionManager(activity);
        EduFocusScrollerRelativeLayout scroller = new EduFocusScrollerRelativeLayout(activity);
        ItemRelativeLayout tile = new ItemRelativeLayout(activity);
        tile.setFocusable(true);
        scroller.addView(tile, new RelativeLayout.LayoutParams(100, 100));
        FocusFlipGridView grid = new FocusFlipGridView(activity);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 100);
        // Places the grid 120 px down, below the 100 px tile, so the two do not overlap.
        params.topMargin = 120;
        scroller.addView(grid, params);
        root.addView(scroller, new RelativeLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        // The scroller, not the tile, is named as the first selected view; the assertion below
        // expects focus to end on the tile inside it.
        root.setFirstSelectedView(scroller);
        root.focusStart();
        ShadowLooper.idleMainLooper();
        assertEquals(tile, root.getFocused());

        grid.requestFocus();
        ShadowLooper.idleMainLooper();
        assertEquals(grid.getSelectedView(), root.getFocused());

        root.resetFocus();
        assertEquals(tile, root.getFocused());
    }
}
