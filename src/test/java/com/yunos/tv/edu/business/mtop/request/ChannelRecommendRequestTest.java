/*
 * Fetches the recommend reply for channel 100 from the local gateway server and checks how its
 * fields land in ChannelRecommendResult: name, type, background URL, sub-nodes, recommend layout
 * and position, and the selected program.
 */
package com.yunos.tv.edu.business.mtop.request;

import static org.junit.Assert.assertEquals;

import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResult;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelRecommendRequestTest {
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    @Test
    public void recommendReplyOfAnAgeChannel() {
        ChannelRecommendResult result = new ChannelRecommendRequest(100).fetchContent().getData().getResult();
        assertEquals("Age 2-3", result.getName());
        assertEquals(1, result.getType());
        // The server rewrites every string starting with /images/ into a URL on its own base, so
        // the expected value is built from the running server's address.
        assertEquals(gateway.server().getBaseUrl() + "/images/bg_rec.png", result.getRecBg());
        assertEquals("-2", result.getSubNodeList().get(0).getId());
        assertEquals(3, result.getSubNodeList().size());
        Recommend second = result.getRecommendList().get(1);
        assertEquals(2, second.getLayoutId());
        assertEquals(620, second.getPosition().startx);
        assertEquals(340, second.getPosition().height);
        assertEquals("p1011", second.getSelectItem().getProgramId());
        // The server adds pkgCharge only when the channel's data has one, so null expects channel
        // 100 to have none.
        assertEquals(null, result.getPkgCharge());
    }
}
