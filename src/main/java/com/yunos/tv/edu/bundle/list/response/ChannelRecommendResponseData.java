/*
 * Wraps a ChannelRecommendResult as an IMTopDataObject, so the result can be handed to code that
 * expects that interface.
 */
package com.yunos.tv.edu.bundle.list.response;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;

public class ChannelRecommendResponseData implements IMTopDataObject {

    private ChannelRecommendResult result;

    public ChannelRecommendResult getResult() {
        return result;
    }

    public void setResult(ChannelRecommendResult result) {
        this.result = result;
    }
}
