/*
 * Fetches the current account's VIP information from the API named in ApiConstants. It sends the
 * account token as the only parameter and parses the JSON reply into a BaseResponse holding
 * VipResponseData. Errors are rethrown unchanged instead of being caught and turned into null.
 */
package com.yunos.tv.edu.bundle.list.request;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.EduConfig;
import com.yunos.tv.edu.base.ApiConstants;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.base.mtopresponse.BaseResponse;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.base.utils.GsonUtils;
import com.yunos.tv.edu.business.mtop.response.VipResponseData;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class VipRequest extends BaseMtopRequest<BaseResponse<VipResponseData>> {
    public VipRequest() {
        setApiName(ApiConstants.API_VIP_INFO);
    }

    @SuppressWarnings("unchecked")
    public BaseResponse<VipResponseData> fetchVipInfo() {
        BaseResponse<VipResponseData> response = null;
        String rawResp = null;
        try {
            JSONObject param = new JSONObject();
            // The token is read at call time, so a login or logout between calls changes what is
            // sent.
            String token = AccountInfo.getInstance().getToken();
            param.put("token", token);
            rawResp = doRequest(param);
            // An anonymous TypeToken subclass is used because a plain class literal would lose the
            // VipResponseData type argument.
            Type type = new TypeToken<BaseResponse<VipResponseData>>() {
            }.getType();
            response = (BaseResponse<VipResponseData>) GsonUtils.fromJson(rawResp, type);
            if (EduConfig.DEBUG) Logger.d(TAG, "response = " + rawResp);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
        return response;
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
