/*
 * Drives an EduFocusFlipGridView of 12 fixed-height cells in a 300 by 200 px window under
 * Robolectric. It checks the long-press flag set from a key's repeat count, and that vertical keys
 * are swallowed while a flip scroll runs in the last or first row. It also checks that
 * setDisableFlip blocks only moving down, that the interrupt callback fires during a flip, and
 * that the focus clip rect is widened.
 */
package com.yunos.tv.edu.bundle.list.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.tv.edu.EduConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EduFocusFlipGridViewTest {

    private EduFocusFlipGridView grid;
    /**
     * Counts layoutChildrenInteruptByFlip calls; the test that reads it zeroes it first.
     */
    private int interrupts;

    @Before
    public void setUp() {
        // Static switch read by the grid, set again before each test because one test turns it off
        // for a moment.
        EduConfig.flipgrid_fastscroll_handle = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new EduFocusFlipGridView(activity);
        grid.setNumColumns(3);
        // 12 items of 100 px in 3 columns: 4 rows, 2 of them visible in 200 px.
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, new String[12]) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return view;
            }
        });
        grid.setLayoutChildrenInteruptListener(new EduFocusFlipGridView.LayoutChildrenInteruptListener() {
            public void layoutChildrenInteruptByFlip() {
                interrupts++;
            }
        });
        activity.setContentView(grid, new FrameLayout.LayoutParams(300, 200));
        grid.requestFocus();
        // Runs the posted layout so the grid has children and a selection before any test starts.
        ShadowLooper.idleMainLooper();
    }

    private void select(int position) {
        grid.setSelection(position);
        ShadowLooper.idleMainLooper();
        assertEquals(position, grid.getSelectedItemPosition());
    }

    private boolean key(int keyCode, int repeat) {
        // The fifth constructor argument is the repeat count; above zero it marks an
        // auto-repeated, held key.
        return grid.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
    }

    /** A flip that runs until the looper is idled. */
    private void startFlip(int distance) {
        // The 10 s duration keeps the scroll running until a test advances the looper clock, so
        // isFlipFinished stays false in between.
        grid.smoothScrollBy(distance, 10000);
        assertFalse(grid.isFlipFinished());
    }

    @Test
    public void repeatCountSetsTheLongPressFlag() {
        select(4);
        key(KeyEvent.KEYCODE_DPAD_LEFT, 2);
        assertTrue(grid.keyLongPressed);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertFalse(grid.keyLongPressed);
    }

    @Test
    public void verticalKeysAreSwallowedWhileFlippingAtAnEdge() {
        select(10);
        startFlip(-50);
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        // Position 10 is in the last row (items 9 to 11), so the swallowed key leaves the
        // selection unchanged.
        assertEquals(10, grid.getSelectedItemPosition());

        // Without the switch the key reaches GridView, which cannot move down.
        EduConfig.flipgrid_fastscroll_handle = false;
        assertFalse(key(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        EduConfig.flipgrid_fastscroll_handle = true;

        // Advancing 20 s lets the 10 s scroll end; after that the down key is no longer swallowed,
        // and GridView returns false because the last row cannot move down.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(grid.isFlipFinished());
        assertFalse(key(KeyEvent.KEYCODE_DPAD_DOWN, 0));

        select(1);
        startFlip(50);
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, 0));
        assertEquals(1, grid.getSelectedItemPosition());
    }

    @Test
    public void disableFlipBlocksDownOnly() {
        select(4);
        grid.setDisableFlip(true);
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN, 0));
        assertEquals(4, grid.getSelectedItemPosition());
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, 0));
        // Up from 4 still moves one row of 3, to position 1.
        assertEquals(1, grid.getSelectedItemPosition());
    }

    @Test
    public void interruptListenerHearsLayoutsDuringAFlip() {
        interrupts = 0;
        grid.layoutChildren();
        assertEquals(0, interrupts);
        startFlip(50);
        grid.layoutChildren();
        assertEquals(1, interrupts);
    }

    @Test
    public void clipFocusRectIsWidenedLeftBy100() {
        // The grid's own rect is its bounds; each call widens a copy of it.
        assertEquals(-100, grid.getClipFocusRect().left);
        assertEquals(-100, grid.getClipFocusRect().left);
        assertEquals(300, grid.getClipFocusRect().right);
    }
}
