/*
 * Holds the ChannelContentResult carried by a channel content response.
 */
package com.yunos.tv.edu.bundle.list.response;

public class ChannelContentData {
    
    ChannelContentResult result;

	public ChannelContentResult getResult() {
		return result;
	}

	public void setResult(ChannelContentResult result) {
		this.result = result;
	}
}
