package com.yunos.tv.edu.bundle.list.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.base.info.BirthInfoManager;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.business.widget.form.BaseForm;
import com.yunos.tv.edu.business.widget.form.FormManager;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class ChildAgeListActivityTest {
    @Rule
    public final GatewayRule gateway = new GatewayRule();
    /**
     * Controller of the most recent start, used by tests that drive lifecycle steps such as pause
     * and resume on that activity.
     */
    private ActivityController<ChildAgeListActivity> controller;

    /** Starts the screen as the host does: an intent whose URI carries the query. */
    private ChildAgeListActivity start(String query) {
        // The query is appended as given, so callers pass already valid query text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("edu://agelist?" + query));
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false); // a TV: keys, no touch
        // setup creates, starts and resumes the activity and makes it visible before start
        // returns.
        controller = Robolectric.buildActivity(ChildAgeListActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Polls up to 500 times, idling the main looper then sleeping 10 ms, about five seconds in
     * all; the final assert names what was awaited when it never came true.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Returns the form of the current form listener; callers make sure formManager is non-null
     * first.
     */
    private static BaseForm form(ChildAgeListActivity al) {
        return al.formManager.getCurrentFormListener().getForm();
    }

    private static BaseForm formWithTiles(ChildAgeListActivity al, int count) {
        // formManager is checked first because it is null until the channel reply has built the
        // forms.
        waitFor("form with " + count + " tiles", () -> al.formManager != null
                && form(al).getContentView().getChildCount() == count);
        return form(al);
    }

    private static void press(ChildAgeListActivity al, int keyCode) {
        ChildCatalogTemplateActivityTest.key(al, keyCode);
    }

    private static String string(int id) {
        return EduApplication.getInstance().getString(id);
    }

    /**
     * Reads a field declared on the target's own class; getDeclaredField does not look in
     * superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void missingOrNonPositiveChannelShowsNoDataAndSendsNothing() throws Exception {
        gateway.server().stop();
        // Covers a missing channelId and the non-positive values 0 and -3.
        for (String query : new String[]{"ageGroupName=A", "channelId=0", "channelId=-3"}) {
            ChildAgeListActivity al = start(query);
            // Nothing should change on screen here, so a fixed wait and one idle are used instead
            // of waitFor.
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            assertEquals(View.VISIBLE, al.findViewById(ResourceIds.IdRes.agelist_nodata_lay).getVisibility());
            assertNull(al.formManager);
            // a request to the stopped gateway would fail with the error toast
            assertNull(ShadowToast.getLatestToast());
        }
        gateway.start();
    }

    @Test
    public void channelReplyBuildsTheSelectedFormAndTheBackground() throws Exception {
        ChildAgeListActivity al = start("ageGroupName=Toddlers&channelId=100&firstSelectIndex=1");
        // Channel 100 yields five tiles on sub node 101, which is form index 1 as chosen by
        // firstSelectIndex=1.
        BaseForm form = formWithTiles(al, 5);
        assertEquals(1, al.formManager.getCurrentIndex());
        assertEquals("101", al.formManager.getCurrentSubNode().getId());
        assertEquals(View.VISIBLE, form.getContentView().getVisibility());
        assertEquals(View.GONE, al.findViewById(ResourceIds.IdRes.agelist_nodata_lay).getVisibility());
        waitFor("background", () -> al.bgImage != null);
        // The loaded image's drawable becomes the window decor view's background, the same object,
        // not a copy.
        assertSame(al.bgImage.getDrawable(), al.getWindow().getDecorView().getBackground());
        // startsWith allows for anything appended after the bg_rec.png path.
        assertTrue(((String) field(al, "lastBgUrl")).startsWith(gateway.server().getBaseUrl() + "/images/bg_rec.png"));

        ActivityManager am = (ActivityManager) al.getSystemService(Context.ACTIVITY_SERVICE);
        // With the ActivityManager reporting a low-RAM device, a new screen for the same channel
        // loads bg_age.png instead.
        shadowOf(am).setIsLowRamDevice(true);
        ChildAgeListActivity lowEnd = start("channelId=100");
        waitFor("low-end background", () -> lowEnd.bgImage != null);
        assertTrue(((String) field(lowEnd, "lastBgUrl")).startsWith(gateway.server().getBaseUrl() + "/images/bg_age.png"));
    }

    @Test
    public void replyWithoutSubNodesShowsNoData() {
        // Channels 300 and 410 both reply without sub nodes, so no form manager is built.
        for (String channel : new String[]{"300", "410"}) {
            ChildAgeListActivity al = start("channelId=" + channel);
            waitFor("no data", () -> al.findViewById(ResourceIds.IdRes.agelist_nodata_lay).getVisibility() == View.VISIBLE);
            assertNull(al.formManager);
        }
        // the topic's page is left and come back to
        controller.pause().stop().restart().start().resume();
        // Restarting the lifecycle must not create a video manager for a page that has none.
        assertNull(controller.get().getVideoManager());
        controller.get().requestVideoFocus(); // no video window: nothing to focus
    }

    @Test
    public void topicVideoPlaysWhileItsFirstFormIsShown() {
        // Channel 400 gives a first form of two tiles with a topic video; two RIGHT presses move
        // to form 1 and pause it, and one LEFT from form 1 returns to form 0 and resumes playback.
        ChildAgeListActivity al = start("channelId=400");
        formWithTiles(al, 2);
        assertTrue(al.getVideoManager().isPlaying());
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, al.formManager.getCurrentIndex());
        assertTrue(al.getVideoManager().isPaused());
        formWithTiles(al, 5);
        press(al, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, al.formManager.getCurrentIndex());
        assertTrue(al.getVideoManager().isPlaying());
    }

    @Test
    public void titleTakesTheAgeSuffixWhenBirthDateKnownAndOverAgeOff() {
        // A known birthday with over-age off is what makes the title gain the age suffix; the
        // expected age is taken from BirthInfoManager, so the check holds on any run date.
        EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE).edit()
                .putString(BirthInfoManager.KEY_BIRTHDAY, "2021-01-01").putBoolean(BirthInfoManager.KEY_OVER_AGE, false).commit();
        ChildAgeListActivity al = start("ageGroupName=Toddlers&channelId=100");
        TextView title = al.findViewById(ResourceIds.IdRes.agelist_title);
        String expected = "Toddlers" + EduApplication.getInstance().getString(
                ResourceIds.StringRes.edu_base_channel_name_fit_age, BirthInfoManager.getInstance().getAge());
        waitFor("title with age", () -> expected.equals(title.getText().toString()));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, al.findViewById(ResourceIds.IdRes.pkg_root_view).getVisibility());
    }

    @Test
    public void topicShowsPackageViewsBuysAndRefreshesOnReturn() throws Exception {
        // Clearing the log lets the UtReporter check below see only this test's events.
        ShadowLog.clear();
        // Channel 200 is a topic page with package 9001; from=home is expected to be carried into
        // the purchase URI.
        ChildAgeListActivity al = start("channelId=200&from=home");
        formWithTiles(al, 2);
        FormManager forms = al.formManager;
        TextView charge = al.findViewById(ResourceIds.IdRes.tv_custom_topic_template_charge);
        TextView days = al.findViewById(ResourceIds.IdRes.tv_custom_topic_template_left_days);
        View chargeLayout = al.findViewById(ResourceIds.IdRes.tv_layout_charge);
        assertEquals(View.GONE, al.findViewById(ResourceIds.IdRes.agelist_title).getVisibility());
        assertEquals(View.VISIBLE, al.findViewById(ResourceIds.IdRes.pkg_root_view).getVisibility());
        // Without rights but with an active promotion, the button reads click_to_buy_with_promo
        // and the days-left view stays hidden.
        assertEquals(string(ResourceIds.StringRes.click_to_buy_with_promo), charge.getText().toString());
        assertEquals(View.VISIBLE, al.findViewById(ResourceIds.IdRes.tv_custom_topic_promotion).getVisibility());
        assertEquals(View.GONE, days.getVisibility());

        // Clicking the charge layout starts the purchase screen and logs a click_topic_page event
        // with the package id.
        chargeLayout.performClick();
        Intent purchase = shadowOf(al).getNextStartedActivity();
        assertEquals("9001", purchase.getData().getQueryParameter("pkgId"));
        assertEquals("home", purchase.getData().getQueryParameter("from"));
        assertTrue(ShadowLog.getLogsForTag("UtReporter").stream()
                .anyMatch(l -> l.msg.contains("event=click_topic_page") && l.msg.contains("pkg_id=9001")));

        // After granting 12 days, pause then resume makes the screen fetch the rights again; the
        // label switches to continue_buy_with_promo and 12 is the text under the colored span.
        gateway.server().grantRights(9001, 12);
        controller.pause().resume();
        waitFor("days left", () -> days.getVisibility() == View.VISIBLE);
        assertEquals(string(ResourceIds.StringRes.continue_buy_with_promo), charge.getText().toString());
        Spanned text = (Spanned) days.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("12", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        assertSame("only the package views are refreshed", forms, al.formManager);

        // At 40 days the whole charge layout is hidden, not only its text, while the days left
        // stay shown.
        gateway.server().grantRights(9001, 40);
        controller.pause().resume();
        waitFor("no renew button", () -> chargeLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, days.getVisibility());
        assertTrue(days.getText().toString().contains("40"));
    }

    @Test
    public void diamondVipCategoryShowsTheVipToast() {
        // The token stored under AccountInfo.KEY_TOKEN is the one granted VIP below, so the toast
        // appears only if the screen's VIP check uses that stored token.
        EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AccountInfo.KEY_TOKEN, "t1").commit();
        gateway.server().grantVip("t1");
        start("channelId=200&category_type=diamond_vip");
        waitFor("vip toast", () -> string(ResourceIds.StringRes.have_diamond_vip).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuBlackListsTheSelectedItemOrToastsWithoutProgramId() throws Exception {
        ChildAgeListActivity al = start("channelId=100&firstSelectIndex=1");
        BaseForm form = formWithTiles(al, 5);
        waitFor("first tile focused", () -> form.getSelectedData() != null);
        // The item is taken once focus has settled; MENU then black-lists its program id on the
        // gateway, marks the item and dims its tile.
        RecommendItem item = (RecommendItem) form.getSelectedData();
        press(al, KeyEvent.KEYCODE_MENU);
        waitFor("black-listed", () -> item.inBlackList);
        assertTrue(gateway.server().isBlackListed(item.getProgramId()));
        waitFor("tile dimmed", () -> form.getContentView().getSelectedView().getAlpha() < 1f);

        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecommendItem next = (RecommendItem) form.getSelectedData();
        // Clearing the next item's private programId makes MENU answer with the add-fail toast and
        // leave the item unmarked.
        Field programId = RecommendItem.class.getDeclaredField("programId");
        programId.setAccessible(true);
        programId.set(next, null);
        press(al, KeyEvent.KEYCODE_MENU);
        assertEquals(string(ResourceIds.StringRes.child_blacklist_add_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(next.inBlackList);
    }

    /** The pixel 2 px left of the tile, inside a focus frame drawn around it. */
    private static int leftOf(ChildAgeListActivity al, View tile) {
        View screen = al.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        // getLocationInWindow gives coordinates from the window origin, the same origin as the
        // bitmap drawn from the decor view.
        return bitmap.getPixel(at[0] - 2, at[1] + tile.getHeight() / 2);
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels for leftOf to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFocusFrameMarksTheFocusedTileOfAnAgePage() {
        ChildAgeListActivity al = start("channelId=100&firstSelectIndex=1");
        BaseForm songs = formWithTiles(al, 5);
        waitFor("first tile focused", () -> songs.getSelectedData() != null);
        View song1 = songs.getContentView().getChildAt(0);
        // White beside a tile marks the focus frame; after RIGHT it is beside the second tile and
        // gone from the first.
        assertEquals(Color.WHITE, leftOf(al, song1));
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Color.WHITE, leftOf(al, songs.getContentView().getChildAt(1)));
        assertNotEquals(Color.WHITE, leftOf(al, song1));
    }

    @Test
    public void edgeKeysSwitchFormsAndOkOpensTheItem() {
        ChildAgeListActivity al = start("channelId=100&firstSelectIndex=1");
        BaseForm songs = formWithTiles(al, 5);
        waitFor("first tile focused", () -> songs.getSelectedData() != null);
        press(al, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = shadowOf(al).getNextStartedActivity();
        assertEquals("edu://item?type=PROGRAM&id=p1011&programId=p1011&name=Song%201", open.getData().toString());

        // LEFT on the first tile of form 1 switches to form 0 and hides the song form's content.
        press(al, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, al.formManager.getCurrentIndex());
        assertEquals(View.GONE, songs.getContentView().getVisibility());
        BaseForm picks = formWithTiles(al, 3);
        // The tiles of form 0 hold Recommend objects as their data.
        assertTrue(picks.getSelectedData() instanceof Recommend);

        // Three RIGHT presses cross form 0's three tiles and pass its right edge, returning to
        // form 1 with the same BaseForm object reused.
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(al, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, al.formManager.getCurrentIndex());
        assertSame(songs, form(al));
        assertEquals(View.VISIBLE, songs.getContentView().getVisibility());
    }

    @Test
    public void backAndEscapeAsHandled() {
        ChildAgeListActivity al = start("channelId=100");
        formWithTiles(al, 3);
        // A lone ACTION_UP for BACK leaves the screen open; the full press below finishes it.
        al.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("an UP without its DOWN is swallowed", al.isFinishing());
        press(al, KeyEvent.KEYCODE_BACK);
        assertTrue(al.isFinishing());

        ChildAgeListActivity other = start("channelId=100");
        // ESCAPE finishes the screen like BACK, here without waiting for the forms to load.
        press(other, KeyEvent.KEYCODE_ESCAPE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void queryNamesInAnyCaseAndOnlyDigitIndexes() {
        // Query names match in any case, so FIRSTSELECTINDEX=2 selects sub node 102 and
        // AGEGROUPNAME sets the title.
        ChildAgeListActivity al = start("AGEGROUPNAME=Tiny&ChannelID=100&FIRSTSELECTINDEX=2");
        formWithTiles(al, 3);
        assertEquals("102", al.formManager.getCurrentSubNode().getId());
        assertEquals("Tiny", ((TextView) al.findViewById(ResourceIds.IdRes.agelist_title)).getText().toString());
        // Negative, non-digit, empty and out-of-range values all fall back to form 0.
        for (String index : new String[]{"-1", "a", "", "9"}) {
            ChildAgeListActivity other = start("channelId=100&firstSelectIndex=" + index);
            formWithTiles(other, 3);
            assertEquals(0, other.formManager.getCurrentIndex());
        }
    }

    @Test
    public void promoIsActiveOnlyForAParsableFutureEndTime() throws Exception {
        // channelId=0 yields an activity that sends no request, used only to call private helpers.
        ChildAgeListActivity al = start("channelId=0");
        Method active = ChildAgeListActivity.class.getDeclaredMethod("isPromoActive", String.class);
        active.setAccessible(true);
        // An end time one minute ahead, in yyyy-MM-dd HH:mm:ss form, counts as active; a past date
        // or text that does not parse does not.
        String future = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() + 60_000));
        assertEquals(true, active.invoke(al, future));
        assertEquals(false, active.invoke(al, "2000-01-01 00:00:00"));
        assertEquals(false, active.invoke(al, "tomorrow"));
    }

    @Test
    public void chargeLabelsByRightsAndPromo() throws Exception {
        ChildAgeListActivity al = start("channelId=0");
        Method label = ChildAgeListActivity.class.getDeclaredMethod("setChargeText", long.class, boolean.class, boolean.class);
        label.setAccessible(true);
        TextView charge = al.findViewById(ResourceIds.IdRes.tv_custom_topic_template_charge);
        // In each row the first flag chooses between the click_to_buy and continue_buy strings,
        // the second picks the promo variant, and the third value is the expected string.
        int[][] cases = {{0, 0, ResourceIds.StringRes.click_to_buy}, {0, 1, ResourceIds.StringRes.click_to_buy_with_promo},
                {1, 0, ResourceIds.StringRes.continue_buy2}, {1, 1, ResourceIds.StringRes.continue_buy_with_promo}};
        for (int[] c : cases) {
            // The long argument is 100 in every case, so only the two flags vary.
            label.invoke(al, 100L, c[0] == 1, c[1] == 1);
            assertEquals(string(c[2]), charge.getText().toString());
        }
    }
}
