/*
 * Sends the channel id as its only parameter and parses the raw response text with Gson into a
 * BaseResponse of ChannelRecommendResponseData. The TypeToken keeps the full generic type, so the
 * nested data is parsed into its own class.
 */
package com.yunos.tv.edu.business.mtop.request;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.base.utils.GsonUtils;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's recommend page: name, backgrounds, sub-nodes, tiles and package. Runs by itself
 * (fetchContent) or through MtopExecutor.
 */
public class ChannelRecommendRequest extends BaseMtopRequest<BaseResponse<ChannelRecommendResponseData>> {
    public static final String API = "mtop.yunos.alitv.child.channelRecommend";
    private final int id;

    public ChannelRecommendRequest(int id) {
        this.id = id;
        setApiName(API);
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("id", id);
    }

    /** Throws (unchecked) when the request fails. */
    @SuppressWarnings("unchecked")
    public BaseResponse<ChannelRecommendResponseData> fetchContent() {
        // Runtime exceptions are rethrown unchanged and checked ones from request() are wrapped.
        // Callers of fetchContent therefore only ever see RuntimeException.
        try {
            return (BaseResponse<ChannelRecommendResponseData>) GsonUtils.fromJson(request(),
                    new TypeToken<BaseResponse<ChannelRecommendResponseData>>() {
                    }.getType());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
