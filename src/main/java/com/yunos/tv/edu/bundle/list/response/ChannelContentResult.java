package com.yunos.tv.edu.bundle.list.response;

/**
 * Gson target for the result of a channel content reply, as ChannelContentData holds it.
 * outerCount is the size of the channel's normal (not over-age) list.
 */
public class ChannelContentResult {
    private int outerCount;

    public int getOuterCount() {
        return outerCount;
    }
}
