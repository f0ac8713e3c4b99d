package com.yunos.tv.edu.business.mtop.request;

import static org.junit.Assert.assertEquals;

import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResult;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelRecommendRequestTest {
    private GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayServer.start(0);
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, gateway.getBaseUrl());
    }

    @After
    public void stopGateway() {
        gateway.stop();
        System.clearProperty(BaseMtopRequest.GATEWAY_PROPERTY);
    }

    @Test
    public void recommendReplyOfAnAgeChannel() {
        ChannelRecommendResult result = new ChannelRecommendRequest(100).fetchContent().getData().getResult();
        assertEquals("Age 2-3", result.getName());
        assertEquals(1, result.getType());
        assertEquals(gateway.getBaseUrl() + "/images/bg_rec.png", result.getRecBg());
        assertEquals("-2", result.getSubNodeList().get(0).getId());
        assertEquals(3, result.getSubNodeList().size());
        Recommend second = result.getRecommendList().get(1);
        assertEquals(2, second.getLayoutId());
        assertEquals(620, second.getPosition().startx);
        assertEquals(340, second.getPosition().height);
        assertEquals("p1011", second.getSelectItem().getProgramId());
        assertEquals(null, result.getPkgCharge());
    }
}
