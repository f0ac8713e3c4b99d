/*
 * Requests one page of a channel's content from the mtop API and turns the JSON reply into a typed
 * object. fetchContent builds the parameters from the fields set in the constructor, sends them
 * through doRequest and parses the reply with Gson. syncRequest sends the same request but first
 * sets responseType, so Gson builds a ChannelContentResponse instead of the default generic
 * BaseResponse. Any failure during the request or parsing is rethrown unchanged to the caller
 * rather than returned as null.
 */
package com.yunos.tv.edu.bundle.list.request;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.EduConfig;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.base.utils.GsonUtils;
import com.yunos.tv.edu.bundle.list.entity.ChannelContentResponseData;
import com.yunos.tv.edu.bundle.list.response.ChannelContentResponse;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class ChannelContentRequest extends BaseMtopRequest<BaseResponse<ChannelContentResponseData>> {

    int channelId = 0;
    int nodeId = 0;
    int pageNo = 0;
    int pageSize = 200;
    boolean isOverAge = false;
    // Set by syncRequest, which parses the same reply as a ChannelContentResponse.
    private Type responseType;

    public ChannelContentRequest(int channelId, int nodeId, int pageNo, int pageSize, boolean isOverAge) {
        this.channelId = channelId;
        this.nodeId = nodeId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.isOverAge = isOverAge;
        setApiName("mtop.yunos.alitv.child.channelContent");
    }

    @SuppressWarnings("unchecked")
    public BaseResponse<ChannelContentResponseData> fetchContent() {
        BaseResponse<ChannelContentResponseData> response = null;
        String rawResp = null;
        try {
            JSONObject param = new JSONObject();
            param.put("channelId", channelId);
            param.put("nodeId", nodeId);
            // The sort order is always sent as 0; no constructor argument changes it.
            param.put("sort", 0);
            param.put("pageNo", pageNo);
            param.put("pageSize", pageSize);
            param.put("isOverAge", isOverAge);
            rawResp = doRequest(param);
            // The anonymous TypeToken subclass keeps the generic arguments, so Gson knows the data
            // class. Once syncRequest has run, responseType stays set, so later fetchContent calls
            // on the same instance also parse as ChannelContentResponse.
            Type type = responseType != null ? responseType : new TypeToken<BaseResponse<ChannelContentResponseData>>() {
            }.getType();
            response = (BaseResponse<ChannelContentResponseData>) GsonUtils.fromJson(rawResp, type);
            if (EduConfig.DEBUG) Logger.d(TAG, "response = " + rawResp);
        } catch (Throwable throwable) {
            // The call happens inside throw only so the compiler sees the method end; sneakyThrow
            // itself throws the original throwable.
            throw sneakyThrow(throwable);
        }
        return response;
    }

    public ChannelContentResponse syncRequest() {
        responseType = ChannelContentResponse.class;
        // The cast through Object lets the compiler accept converting the declared return type.
        // The object returned is whatever Gson built for responseType.
        return (ChannelContentResponse) (Object) fetchContent();
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
