package com.yunos.tv.edu.business.entity;

/**
 * A sub-node (tab) of a channel. The id "-2" names the channel's own recommend page.
 */
public class ChannelSubNode {
    private String id;
    private String name;
    private String scm;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScm() {
        return scm;
    }
}
