/*
 * Checks BaseMtopRequest.doRequest against a GatewayServer whose base URL is passed through the
 * system property GATEWAY_PROPERTY. It throws for an unknown API (message containing 404), for a
 * business error status, and with an IOException when nothing listens; on success it returns the
 * reply body as text. The After step stops the server and clears the property so later tests start
 * fresh.
 */
package com.yunos.tv.edu.base.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yunos.tv.edu.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BaseMtopRequestTest {
    private GatewayServer gateway;

    /**
     * Minimal subclass that only sets the API name, so doRequest runs as the base class defines
     * it.
     */
    private static class Request extends BaseMtopRequest<Object> {
        Request(String api) {
            setApiName(api);
        }
    }

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
        System.clearProperty(BaseMtopRequest.GATEWAY_PROPERTY);
    }

    /**
     * Returns the exception doRequest throws; fail throws when the call returns normally, so the
     * trailing return null is never reached.
     */
    private static Exception failure(String api, JSONObject params) {
        try {
            new Request(api).doRequest(params);
        } catch (Exception e) {
            return e;
        }
        fail("no failure");
        return null;
    }

    @Test
    public void doRequestThrowsOnStatusRetAndUnreachableServer() throws Exception {
        // Port 0 lets the server pick a free port.
        gateway = GatewayServer.start(0);
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, gateway.getBaseUrl());
        JSONObject noProgram = new JSONObject().put("token", "t");
        assertTrue(failure("mtop.yunos.alitv.child.nope", noProgram).getMessage().contains("404"));
        assertTrue(failure(GatewayServer.API_BLACKLIST_ADD, noProgram).getMessage().contains("FAIL_BIZ_PARAM_ERROR"));
        // the same api with its param succeeds and returns the reply's text
        String reply = new Request(GatewayServer.API_BLACKLIST_ADD).doRequest(noProgram.put("programId", "p7"));
        assertEquals("p7", new JSONObject(reply).getJSONObject("data").getString("result"));
        assertTrue(gateway.isBlackListed("p7"));

        String url = gateway.getBaseUrl();
        gateway.stop();
        gateway = null;
        // The property still holds the old URL after stop, so the request targets a port with no
        // listener.
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, url);
        assertTrue(failure(GatewayServer.API_VIP, new JSONObject()) instanceof IOException);
    }

}
