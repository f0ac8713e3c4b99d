/*
 * A single shared instance sends one add request per call. AddRequest carries the program and the
 * account token, MtopExecutor runs it, and the adapter callback turns the gateway's success or
 * failure into a ResultCallback result with code 0 or -1. showAddFailedToast is the failure
 * message that MenuManager also uses.
 */
package com.yunos.tv.edu.business.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.yunos.tv.edu.base.callback.ResultCallback;
import com.yunos.tv.edu.base.exception.BaseException;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.base.mtopsdk.MtopCallback;
import com.yunos.tv.edu.base.mtopsdk.MtopExecutor;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.bundle.list.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The child's black list of programs, kept by the gateway: a program on it is not shown to the child.
 */
public class BlackListManager {
    public static final String API_ADD = "mtop.yunos.alitv.child.blacklist.add";
    private static final BlackListManager INSTANCE = new BlackListManager();

    public static BlackListManager getInstance() {
        return INSTANCE;
    }

    /**
     * The response is read as a plain String, which becomes the data handed to the caller on
     * success.
     */
    static class AddRequest extends BaseMtopRequest<String> {
        private final String programId;
        private final String programName;

        AddRequest(String programId, String programName) {
            this.programId = programId;
            this.programName = programName;
            setApiName(API_ADD);
        }

        @Override
        protected JSONObject getParams() throws JSONException {
            // The token is read from AccountInfo each time the parameters are built, not stored in
            // the request. programId and programName are put as given, including null.
            return new JSONObject().put("token", AccountInfo.getInstance().getToken())
                    .put("programId", programId).put("programName", programName);
        }
    }

    /**
     * Adds the program; the callback hears, on the main thread, the added program id (code 0) or
     * the failure (code -1).
     */
    public void addToBlackList(Context context, String programId, String programName, final ResultCallback<String, Integer> callback) {
        MtopExecutor executor = MtopExecutor.create(new AddRequest(programId, programName));
        // Only an Activity context is bound to the executor; any other context runs the request
        // unbound.
        if (context instanceof Activity) {
            executor.bind((Activity) context);
        }
        executor.showError(false).callback(new MtopCallback<String>() {
            public Class<String> getResultClass() {
                return String.class;
            }

            public void onSuccess(String apiName, String result, Object extra) {
                callback.onResult(true, result, 0, null);
            }

            @Override
            public void onFailure(String apiName, Exception e) {
                // The cause is wrapped with the API name, so the error says which call failed;
                // data is null on failure.
                callback.onResult(false, null, -1, new BaseException(apiName + " failed", e));
            }
        }).execute();
    }

    public static void showAddFailedToast(Context context) {
        Toast.makeText(context, ResourceIds.StringRes.child_blacklist_add_fail, Toast.LENGTH_SHORT).show();
    }
}
