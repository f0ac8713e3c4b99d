/*
 * Checks that the VIP flag fetched from the gateway follows the token saved in the account
 * preferences: false with no saved token, false for a token the server has not granted, and true
 * once the server grants that same token.
 */
package com.yunos.tv.edu.bundle.list.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipRequestTest {
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    @Test
    public void vipByTheSignedInAccountsToken() {
        assertFalse("no account", new VipRequest().fetchVipInfo().getData().vip);
        // commit() writes before returning, unlike apply(), so the request that follows can
        // already read the token.
        EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AccountInfo.KEY_TOKEN, "tok-1").commit();
        assertFalse("not granted", new VipRequest().fetchVipInfo().getData().vip);
        gateway.server().grantVip("tok-1");
        assertTrue(new VipRequest().fetchVipInfo().getData().vip);
    }
}
