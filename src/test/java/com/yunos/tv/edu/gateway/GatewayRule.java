package com.yunos.tv.edu.gateway;

import com.yunos.tv.edu.base.request.BaseMtopRequest;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/**
 * The gateway's stand-in around each test: started on a free port, with the app pointed at it.
 */
public class GatewayRule extends ExternalResource {
    private GatewayServer server;

    public GatewayServer server() {
        return server;
    }

    /** Starts a new server (its data directory read again) and points the app at it. */
    public GatewayServer start() throws IOException {
        server = GatewayServer.start(0);
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, server.getBaseUrl());
        return server;
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(BaseMtopRequest.GATEWAY_PROPERTY);
    }
}
