/*
 * Exercises the MtopExecutor builder chain (create, bind, showError, callback, execute) for a
 * channel recommend request against the in-process gateway served by GatewayRule. The shared
 * callback records each result or exception in heard, and a reply counts as dropped when the
 * executor logs a message containing "dropped" under its tag. The tests cover delivery on the main
 * thread, an error toast on failure only when showError is set, and replies discarded for a
 * finishing activity.
 */
package com.yunos.tv.edu.base.mtopsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.bundle.list.response.ChannelRecommendResult;
import com.yunos.tv.edu.business.mtop.request.ChannelRecommendRequest;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtopExecutorTest {
    @Rule
    public final GatewayRule gateway = new GatewayRule();
    private final List<Object> heard = new ArrayList<>();

    /**
     * Records successes and failures in arrival order; onSuccess also asserts it was called on the
     * main looper.
     */
    private final MtopCallback<ChannelRecommendResult> callback = new MtopCallback<ChannelRecommendResult>() {
        @Override
        public Class<ChannelRecommendResult> getResultClass() {
            return ChannelRecommendResult.class;
        }

        @Override
        public void onSuccess(String apiName, ChannelRecommendResult result, Object extra) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            heard.add(result);
        }

        @Override
        public void onFailure(String apiName, Exception e) {
            heard.add(e);
        }
    };

    /**
     * Counts log lines under the MtopExecutor tag whose message contains "dropped"; run compares
     * this count before and after execute to detect a new drop.
     */
    private static int drops() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MtopExecutor")) {
            n += item.msg.contains("dropped") ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper until the executor's reply is handled or dropped. */
    private void run(Activity activity, int channelId, boolean showError) throws Exception {
        int dropped = drops();
        MtopExecutor.create(new ChannelRecommendRequest(channelId)).bind(activity).showError(showError)
                .callback(callback).execute();
        // Polls at most 250 times, 20 ms apart (about five seconds), idling the main looper each
        // round so the posted reply is handled, and stops once something was heard or the drop
        // count grew.
        for (int i = 0; i < 250 && heard.isEmpty() && drops() == dropped; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesTheCallbackOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        run(activity, 200, true);
        ChannelRecommendResult result = (ChannelRecommendResult) heard.get(0);
        assertEquals("Topic: Animals", result.getName());
        assertEquals(9001, result.getPkgCharge().getPkgId());
        // A successful reply raises no toast even though showError is on.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failureShowsAToastOnlyWhenAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        run(activity, 999, false);
        assertTrue(heard.get(0) instanceof Exception);
        assertNull(ShadowToast.getLatestToast());
        heard.clear();
        // With showError on, the same failure also posts the generic server-data error string as a
        // toast.
        run(activity, 999, true);
        assertTrue(heard.get(0) instanceof Exception);
        assertEquals(EduApplication.getInstance().getString(ResourceIds.StringRes.edu_base_fail_get_server_data),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyForAFinishingActivityIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Finishing before execute makes both following replies, for channels 100 and 999, be
        // dropped, so neither the callback nor the error toast fires.
        activity.finish();
        run(activity, 100, true);
        run(activity, 999, true);
        assertTrue(heard.isEmpty());
        assertEquals(2, drops());
        assertNull(ShadowToast.getLatestToast());
    }
}
