package com.yunos.tv.edu.bundle.list.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipRequestTest {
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
    public void vipByTheSignedInAccountsToken() {
        assertFalse("no account", new VipRequest().fetchVipInfo().getData().vip);
        EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AccountInfo.KEY_TOKEN, "tok-1").commit();
        assertFalse("not granted", new VipRequest().fetchVipInfo().getData().vip);
        gateway.grantVip("tok-1");
        assertTrue(new VipRequest().fetchVipInfo().getData().vip);
    }
}
