/*
 * Data part of the channel content reply: it holds one result object, which is read and written
 * only through its getter and setter.
 */
package com.yunos.tv.edu.bundle.list.entity;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;

public class ChannelContentResponseData implements IMTopDataObject {

    private ChannelContentResponseDataResult result;

    public ChannelContentResponseDataResult getResult() {
        return result;
    }

    public void setResult(ChannelContentResponseDataResult result) {
        this.result = result;
    }

}
