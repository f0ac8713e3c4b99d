/*
 * Checks PageLoad's bookkeeping: the page count init derives from a total with or without the
 * extension, per-page loaded flags, a last-in-first-out queue of waiting pages, and counted
 * loading marks that init clears.
 */
package com.yunos.tv.edu.bundle.list.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoadTest {

    /**
     * Returns the totalPage that init computed.
     */
    private static int pages(int totalCount, boolean extension) {
        PageLoad load = new PageLoad();
        load.init(totalCount, extension);
        return load.totalPage;
    }

    @Test
    public void pageCountWithAndWithoutExtension() {
        // 40 items fit one page and 41 need two; with the extension 38 still fit one page but 39
        // need two.
        assertEquals(0, pages(0, false));
        assertEquals(1, pages(40, false));
        assertEquals(2, pages(41, false));
        assertEquals(1, pages(38, true));
        assertEquals(2, pages(39, true));
    }

    @Test
    public void loadedFlagsAndOutOfRangePages() {
        PageLoad load = new PageLoad();
        // 81 items give a four-entry loadflag whose entry 0 starts as true.
        load.init(81, false);
        assertTrue(load.isCurrentPageLoaded(0));
        assertFalse(load.isCurrentPageLoaded(2));
        // Pages 4 and -1 fall outside the flags and change nothing.
        load.setPageLoaded(2);
        load.setPageLoaded(4);
        load.setPageLoaded(-1);
        assertTrue(load.isCurrentPageLoaded(2));
        assertFalse(load.isCurrentPageLoaded(4));
        assertFalse(load.isCurrentPageLoaded(-1));
        assertArrayEquals(new boolean[]{true, false, true, false}, load.loadflag);
    }

    @Test
    public void waitQueueGivesTheLatestPageFirstAndSkipsNonPositivePages() {
        PageLoad load = new PageLoad();
        // Polls return 3 first, then -1 for the pushed 0, then 1, then -1 once the queue is empty.
        load.push(1);
        load.push(0);
        load.push(3);
        assertEquals(3, load.poll());
        assertEquals(-1, load.poll());
        assertEquals(1, load.poll());
        assertEquals(-1, load.poll());
        load.push(2);
        // clear() drops the queued 2.
        load.clear();
        assertEquals(-1, load.poll());
    }

    @Test
    public void loadingMarksAreCountedAndClearedByInit() {
        PageLoad load = new PageLoad();
        // Marks are counted: two adds need two removes before isLoading turns false.
        load.addLoading(2);
        load.addLoading(2);
        load.removeLoading(2);
        assertTrue(load.isLoading(2));
        load.removeLoading(2);
        assertFalse(load.isLoading(2));
        load.addLoading(5);
        // init drops all loading marks.
        load.init(10, false);
        assertFalse(load.isLoading(5));
    }
}
