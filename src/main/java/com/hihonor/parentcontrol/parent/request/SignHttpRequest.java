/*
 * Builds a form-encoded body for the as.user.sign service from the access token and request
 * strings in a Bundle, and posts it through execute to the agreement service path on the host from
 * UrlConfig. The errorCode and errorMessage of the JSON reply are then read into a BaseResponse.
 */
package com.hihonor.parentcontrol.parent.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.response.BaseResponse;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TMS签署网络请求
 *
 */
public class SignHttpRequest extends HttpRequest<BaseResponse> {
    private Context context;

    private Bundle bundle;

    public SignHttpRequest(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public BaseResponse parseResponse(String json) {
        // A null or empty reply, which includes any transport failure, gives a BaseResponse with
        // nothing set; malformed JSON is logged and also leaves it unset.
        if (TextUtils.isEmpty(json)) {
            return new BaseResponse();
        }
        BaseResponse baseResponse = new BaseResponse();
        try {
            JSONObject result = new JSONObject(json);
            // optInt and optString give 0 and an empty string when a key is absent.
            baseResponse.setErrorCode(result.optInt("errorCode"));
            baseResponse.setErrorMessage(result.optString("errorMessage"));
        } catch (JSONException e) {
            Logger2.error("HitopRequestTMSSign", "handleJsonData JSONException");
        }
        return baseResponse;
    }

    @Override
    protected String buildBody() {
        // With a null body, resolveBody sends just &versionCode.
        if (context == null || bundle == null) {
            return null;
        }
        StringBuffer params = new StringBuffer(250);
        params.append("nsp_svc").append("=").append(UrlCodec.encodeParam("as.user.sign"));
        // A missing Bundle extra makes encodeParam return null, which StringBuffer appends as the
        // text null.
        String accessToken = UrlCodec.encodeParam(bundle.getString("extra_access_token"));
        params.append("&").append("access_token").append("=").append(accessToken);
        String request = bundle.getString("extra_request");
        params.append("&").append("request").append("=").append(UrlCodec.encodeParam(request));
        requestBody = params.toString();
        return requestBody;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getPrivacyTmsHost() + "/agreementservice/user";
    }
}
