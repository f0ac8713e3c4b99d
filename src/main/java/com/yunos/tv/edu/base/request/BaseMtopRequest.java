package com.yunos.tv.edu.base.request;

import com.yunos.tv.edu.base.exception.BaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A call to the API gateway. doRequest POSTs the params as JSON to {gateway}/{apiName} and returns
 * the reply's text, a JSON object {"api":name,"ret":["SUCCESS::..."],"data":{...}}. The gateway's
 * address is the system property {@value #GATEWAY_PROPERTY}, read on each request, by default
 * {@value #DEFAULT_GATEWAY}.
 */
public abstract class BaseMtopRequest<T> {
    public static final String GATEWAY_PROPERTY = "edu.gateway.url";
    public static final String DEFAULT_GATEWAY = "http://127.0.0.1:18680";
    private static final int TIMEOUT_MS = 15000;

    protected final String TAG = getClass().getSimpleName();
    private String apiName;

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * The params that {@link #request()} sends; subclasses that run through MtopExecutor override it.
     */
    protected JSONObject getParams() throws JSONException {
        return new JSONObject();
    }

    /** Sends getParams() and returns the reply's text. */
    public String request() throws Exception {
        return doRequest(getParams());
    }

    /**
     * Throws when the gateway cannot be reached, answers a status other than 200, or its "ret" is
     * not a success.
     */
    public String doRequest(JSONObject params) throws Exception {
        String base = System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY);
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + apiName).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new BaseException(apiName + ": http status " + code);
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            JSONArray ret = new JSONObject(body).optJSONArray("ret");
            String first = ret == null ? null : ret.optString(0, null);
            if (first == null || !first.startsWith("SUCCESS")) {
                throw new BaseException(apiName + ": " + first);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }
}
