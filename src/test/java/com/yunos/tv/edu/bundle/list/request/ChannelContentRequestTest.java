/*
 * Calls ChannelContentRequest against the gateway server of a class-wide GatewayRule and checks
 * paging by page number and size, the over-age list, the whole-channel calls and the error an
 * unknown channel raises.
 */
package com.yunos.tv.edu.bundle.list.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yunos.tv.edu.base.exception.BaseException;
import com.yunos.tv.edu.bundle.list.entity.ChannelContentResponseDataResult;
import com.yunos.tv.edu.bundle.list.response.ChannelContentResponse;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelContentRequestTest {
    /**
     * One server is started once for the whole class; the tests here only read from it.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    private static ChannelContentResponseDataResult fetch(int channelId, int nodeId, int pageNo, int pageSize, boolean overAge) {
        // fetchContent returns the parsed response, whose data result holds the page's items and
        // paging fields.
        return new ChannelContentRequest(channelId, nodeId, pageNo, pageSize, overAge).fetchContent().getData().getResult();
    }

    @Test
    public void pagesOfANodeEndWithTheLastPage() {
        // node 101 holds 5 items and 2 over-age items
        ChannelContentResponseDataResult first = fetch(101, 101, 1, 2, false);
        // Page 1 of size 2 holds items 1 and 2, and more pages follow.
        assertEquals(2, first.getItemList().size());
        assertEquals("p1011", first.getItemList().get(0).getProgramId());
        assertTrue(first.isHasNext());
        // The over-age count is reported even on a normal page.
        assertEquals(2, first.getOverAgeCount());
        assertEquals("Songs", first.getName());
        // The background picture comes back as an absolute URL on the server's base address.
        assertEquals(gateway.server().getBaseUrl() + "/images/bg_age.png", first.getBackgroundPic());

        // Five items in pages of 2 leave only the fifth on page 3, which reports no next page.
        ChannelContentResponseDataResult last = fetch(101, 101, 3, 2, false);
        assertEquals(1, last.getItemList().size());
        assertEquals("Song 5", last.getItemList().get(0).getName());
        assertFalse(last.isHasNext());
    }

    @Test
    public void overAgeListComesWithIsOverAge() {
        // With overAge on, the reply holds the 2 over-age items instead of the normal ones, all on
        // one page of 200.
        ChannelContentResponseDataResult over = fetch(101, 101, 1, 200, true);
        assertEquals(2, over.getItemList().size());
        assertEquals("Big Song 1", over.getItemList().get(0).getName());
        assertFalse(over.isHasNext());
    }

    @Test
    public void wholeChannelAsBothScreensAskIt() {
        // CT with no node id: channelContentAll, channel in "channelId", -1 in "nodeId"
        ChannelContentRequest all = new ChannelContentRequest(100, -1, 1, 200, false);
        // The API name is switched to the whole-channel call, which lists all 8 items of channel
        // 100.
        all.setApiName("mtop.yunos.alitv.child.channelContentAll");
        assertEquals(8, all.fetchContent().getData().getResult().getItemList().size());
        // AL counts the channel's items through syncRequest
        ChannelContentResponse response = new ChannelContentRequest(100, -1, 1, 1, false).syncRequest();
        // Even with a page size of 1 the outer count is 8, the size of the whole channel.
        assertEquals(8, response.getData().getResult().getOuterCount());
    }

    @Test
    public void unknownChannelThrows() {
        try {
            fetch(999, 999, 1, 20, false);
            // fail() throws an AssertionError, an Error rather than an Exception, so the catch
            // below does not swallow it.
            fail();
        } catch (Exception e) {
            // The server's failure reaches the caller as a BaseException thrown from fetchContent.
            assertTrue(e instanceof BaseException);
        }
    }
}
