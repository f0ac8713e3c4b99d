/*
 * Fixes BaseResponse's data type to ChannelContentData and adds nothing else.
 */
package com.yunos.tv.edu.bundle.list.response;

import com.yunos.tv.edu.base.mtopresponse.BaseResponse;

public class ChannelContentResponse extends BaseResponse<ChannelContentData>{

}
