/*
 * Drives the catalog screen through Robolectric the way the host opens it, by a view URI or by
 * extras, against the local gateway server that GatewayRule runs, and checks what the screen
 * shows, requests and reports. Helpers start the activity and pump the main looper until its key
 * gate opens, find the grid and the tag-carrying tiles among the direct children of
 * template_container, and replay D-pad presses together with the focus move the window would make.
 * Host settings in shared preferences and connectivity broadcasts steer the age title, over-age
 * paging and reloads during a run. Some tests point BaseMtopRequest.GATEWAY_PROPERTY at a bound
 * socket that nobody serves, so a load stays pending until that socket closes.
 */
package com.yunos.tv.edu.bundle.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.base.info.AccountInfo;
import com.yunos.tv.edu.base.info.BirthInfoManager;
import com.yunos.tv.edu.base.request.BaseMtopRequest;
import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.gateway.GatewayRule;
import com.yunos.tv.edu.gateway.GatewayServer;
import com.yunos.tv.edu.playvideo.widget.VideoWindowLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The catalog screen started as the host starts it, against the gateway's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class ChildCatalogTemplateActivityTest {
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    @After
    public void clearDataDir() {
        // bigNode sets this before restarting the gateway; clearing it keeps that temporary data
        // directory out of the next test.
        System.clearProperty("edu.gateway.dir");
    }

    /** Runs the main looper, in steps of fake time, until the condition holds (at most 20 s of real time). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because the looper clock only moves when idleFor
        // advances it, while the request threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances 50 ms of looper time so posted and delayed callbacks run, then
            // sleeps so the network threads can deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // After the condition holds, 300 ms more lets follow-up posts such as layout, focus and
        // selection callbacks settle before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Starts the screen by the host's intent and waits until it takes keys (loaded or failed). */
    static ChildCatalogTemplateActivity start(Intent intent) throws Exception {
        intent.setClass(EduApplication.getInstance(), ChildCatalogTemplateActivity.class);
        // This has to happen before setup() so the window is created out of touch mode and
        // requestFocus and grid selection behave as they do on keys.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false); // a TV: keys, no touch
        // setup() runs create, start, resume and makes the window visible, which starts the page
        // load.
        final ChildCatalogTemplateActivity activity = Robolectric.buildActivity(ChildCatalogTemplateActivity.class, intent).setup().get();
        // The key gate opens when a load ends, whether it succeeded or failed, so this returns in
        // both cases.
        waitUntil(() -> activity.isCanDispatchKeyEvent());
        return activity;
    }

    static Intent uri(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("edu://catalog?" + query));
    }

    static GridView grid(ChildCatalogTemplateActivity a) {
        // Only direct children are searched, so a grid nested deeper is not found.
        ViewGroup container = a.findViewById(ResourceIds.IdRes.template_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof GridView) {
                return (GridView) container.getChildAt(i);
            }
        }
        // Null when the page built no grid, as after a failed load.
        return null;
    }

    static List<Recommend> tiles(ChildCatalogTemplateActivity a) {
        ViewGroup container = a.findViewById(ResourceIds.IdRes.template_container);
        List<Recommend> tiles = new ArrayList<Recommend>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Tiles are recognised by a Recommend tag and kept in child order, so index 0 is the
            // first tile in the container.
            if (container.getChildAt(i).getTag() instanceof Recommend) {
                tiles.add((Recommend) container.getChildAt(i).getTag());
            }
        }
        return tiles;
    }

    private static String title(ChildCatalogTemplateActivity a) {
        return ((TextView) a.findViewById(ResourceIds.IdRes.title)).getText().toString();
    }

    /** A key press as the window hands it over: an arrow that nobody takes moves the focus, as ViewRootImpl does. */
    static void key(Activity a, int keyCode) {
        // The focus is read before dispatch, because handling the key may already move it.
        View focused = a.getWindow().getDecorView().findFocus();
        // Keys other than the four arrows map to 0 and never trigger the focus move below.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // The fallback runs only when no view consumed the down event; the first focusSearch call
        // only tests for a target.
        if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && direction != 0 && focused != null
                && focused.focusSearch(direction) != null) {
            View next = focused.focusSearch(direction);
            ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
            Rect rect = new Rect();
            // The focused rect is mapped from the focused view into root coordinates and then into
            // the target's, so requestFocus gets the old focus area as a hint; a GridView uses it
            // to select the item under the previous focus, as the DOWN-from-the-video-tile check
            // relies on.
            focused.getFocusedRect(rect);
            root.offsetDescendantRectToMyCoords(focused, rect);
            root.offsetRectIntoDescendantCoords(next, rect);
            next.requestFocus(direction, rect);
        }
        // The up event is always sent, even when the down was consumed, so handlers acting on key
        // up, such as a click on DPAD_CENTER, see the whole press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // 600 ms lets focus and selection listeners and any page load they post run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void hostSettings(String birthday, boolean overAge) {
        // commit() writes synchronously, so the values are in place before the screen reads them;
        // a null birthday removes the key, which aBirthInfoChangeRebuildsThePage uses for a title
        // without an age.
        EduApplication.getInstance().getSharedPreferences(AccountInfo.PREFS, Context.MODE_PRIVATE).edit()
                .putString(BirthInfoManager.KEY_BIRTHDAY, birthday).putBoolean(BirthInfoManager.KEY_OVER_AGE, overAge).commit();
    }

    private static void network(ChildCatalogTemplateActivity a, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype, available flag and state, all
        // flipped together by the connected flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The screen learns of the change only through this broadcast; idle() delivers it on the
        // main looper before returning.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTitleTilesGridAndBackgroundFromTheReplies() throws Exception {
        // A birthday with over-age off makes the title carry the age, e.g. "Songs (for age N)"
        // with N from BirthInfoManager.
        hostSettings("2020-01-01", false);
        ChildCatalogTemplateActivity a = start(uri("name=Songs&nodeId=101&channelId=100"));
        assertEquals("Songs (for age " + BirthInfoManager.getInstance().getAge() + ")", title(a));
        assertEquals("Song 2", tiles(a).get(0).getSelectItem().getName());
        GridView grid = grid(a);
        // Node 101 yields 5 grid items, shown in 6 columns for the default type.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(6, grid.getNumColumns());
        assertEquals(View.INVISIBLE, a.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());
        // lastParams holds the body of the last content call; channel and node arrive as numbers
        // parsed from the URI's strings.
        JsonObject content = gateway.server().lastParams(GatewayServer.API_CONTENT);
        assertEquals(100, content.get("channelId").getAsInt());
        assertEquals(101, content.get("nodeId").getAsInt());
        // The background is fetched from the reply's picture after the page is built, so it is
        // awaited on its own.
        waitUntil(() -> a.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);

        // Extras, a picture book: 4 columns; over-age on: no age in the title.
        hostSettings("2020-01-01", true);
        // The extras path passes nodeId as an int extra and no channelId at all.
        Intent extras = new Intent().putExtra("name", "Stories").putExtra("type", "picbook").putExtra("nodeId", 102);
        ChildCatalogTemplateActivity picbook = start(extras);
        assertEquals("Stories", title(picbook));
        assertEquals(4, grid(picbook).getNumColumns());
        assertEquals(3, grid(picbook).getAdapter().getCount());
        // The picture-book page of node 102 has a grid but no tiles.
        assertTrue(tiles(picbook).isEmpty());
        // No node id: the channel's whole content (channelContentAll, the channel sent as the node).
        assertEquals(3, grid(start(uri("channelId=102"))).getAdapter().getCount());
    }

    @Test
    public void keysWaitForTheLoadAndEmptyRepliesShowNoData() throws Exception {
        // A gateway that holds the requests until it closes.
        ServerSocket held = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // A listening socket that never answers keeps the content request from finishing during
        // setup().
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, "http://127.0.0.1:" + held.getLocalPort());
        Intent intent = uri("nodeId=101&channelId=100").setClass(EduApplication.getInstance(), ChildCatalogTemplateActivity.class);
        ChildCatalogTemplateActivity a = Robolectric.buildActivity(ChildCatalogTemplateActivity.class, intent).setup().get();
        // While the load is pending the gate is closed and a DOWN is still reported as consumed,
        // so it reaches no view.
        assertFalse(a.isCanDispatchKeyEvent());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // Closing the socket makes the pending requests fail, which ends the load and opens the
        // gate.
        held.close();
        waitUntil(() -> a.isCanDispatchKeyEvent());
        // A failed load shows nodata_lay.
        assertEquals(View.VISIBLE, a.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());

        // Later starts in this test go back to the rule's server.
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, gateway.server().getBaseUrl());
        ChildCatalogTemplateActivity empty = start(uri("nodeId=300&channelId=300"));
        assertEquals(View.VISIBLE, empty.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());
        // Node 300's reply has no items, yet its name still becomes the title, since the URI
        // carries no name.
        assertEquals("Hot picks", title(empty));
    }

    @Test
    public void aNewIntentLoadsItsOwnPageEvenDuringTheLastLoad() throws Exception {
        // The first page's requests wait on a gateway that holds them until it closes.
        ServerSocket held = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Only the first page's requests go to the held socket; the property is switched back
        // before the new intent.
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, "http://127.0.0.1:" + held.getLocalPort());
        ActivityController<ChildCatalogTemplateActivity> controller = Robolectric.buildActivity(ChildCatalogTemplateActivity.class,
                uri("nodeId=102&channelId=100").setClass(EduApplication.getInstance(), ChildCatalogTemplateActivity.class)).setup();
        ChildCatalogTemplateActivity a = controller.get();
        System.setProperty(BaseMtopRequest.GATEWAY_PROPERTY, gateway.server().getBaseUrl());
        // newIntent hands the intent to the same activity instance, so a is checked for the second
        // page.
        controller.newIntent(uri("name=Songs&nodeId=101&channelId=100"));
        // The first load fails only after the second has started; the asserts below show that late
        // failure neither shows no-data nor replaces node 101's 5 items.
        held.close();
        waitUntil(() -> a.isCanDispatchKeyEvent());
        assertEquals(View.INVISIBLE, a.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());
        assertEquals(5, grid(a).getAdapter().getCount());

        // without a node id: the channel's whole content, not the last node's
        controller.newIntent(uri("channelId=102"));
        waitUntil(() -> a.isCanDispatchKeyEvent());
        assertEquals(3, grid(a).getAdapter().getCount());
        // The tiles of node 101's page are gone after the channel-wide reload.
        assertTrue(tiles(a).isEmpty());
    }

    /** A node with 205 items and 3 over-age ones, served from a data file of its own. */
    private void bigNode(boolean overAge) throws Exception {
        // Item ids and names run n0/N0 to n204/N204, with a comma before every entry except the
        // first.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 205; i++) {
            items.append(i == 0 ? "" : ",").append("{\"type\":\"PROGRAM\",\"id\":\"n").append(i).append("\",\"name\":\"N").append(i).append("\"}");
        }
        Path dir = Files.createTempDirectory("gw");
        Files.write(dir.resolve("gateway-data.json"), ("{\"channels\":{\"500\":{\"name\":\"Big\",\"items\":[" + items
                + "],\"overAgeItems\":[{\"type\":\"PROGRAM\",\"id\":\"o1\",\"name\":\"O1\"},{\"type\":\"PROGRAM\",\"id\":\"o2\",\"name\":\"O2\"},"
                + "{\"type\":\"PROGRAM\",\"id\":\"o3\",\"name\":\"O3\"}]}}}").getBytes("UTF-8"));
        // The server is stopped and started again so the new start reads its data from the
        // directory named by the property.
        gateway.server().stop();
        System.setProperty("edu.gateway.dir", dir.toString());
        gateway.start();
        // The birthday key is removed; only the over-age flag differs between the two callers.
        hostSettings(null, overAge);
    }

    private static void selectInGrid(ChildCatalogTemplateActivity a, int position) throws Exception {
        GridView grid = grid(a);
        grid.requestFocus();
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void lastRowLoadsTheNextPageThenTheOverAgeItems() throws Exception {
        // Over-age on, so after the normal list the over-age items can be loaded too.
        bigNode(true);
        ChildCatalogTemplateActivity a = start(uri("type=picbook&nodeId=500&channelId=500"));
        // The first reply brings 200 of the node's 205 items.
        assertEquals(200, grid(a).getAdapter().getCount());
        // a 6-column screen opened over it and closed again leaves its 4 columns alone
        Robolectric.buildActivity(ChildCatalogTemplateActivity.class, uri("nodeId=500&channelId=500")
                .setClass(EduApplication.getInstance(), ChildCatalogTemplateActivity.class)).setup().pause().stop().destroy();
        // Forty-eight DOWN presses move 48 rows down from position 0.
        for (int row = 1; row < 49; row++) {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // 192 = 48 rows × 4 columns, so the grid kept its 4 columns after the 6-column screen was
        // created and destroyed; with 200 items the last row is 196–199, one row further.
        assertEquals(192, grid(a).getSelectedItemPosition());
        assertTrue(a.isCanDispatchKeyEvent());
        // Entering the last row starts the next page load, which closes the key gate.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(a.isCanDispatchKeyEvent());
        // 208 = 200 + the 5 remaining normal items + the 3 over-age ones appended after them, so
        // position 207 is the last over-age item.
        waitUntil(() -> a.isCanDispatchKeyEvent() && grid(a).getAdapter().getCount() == 208);
        assertEquals("O3", ((com.yunos.tv.edu.business.entity.mtop.RecommendItem) grid(a).getAdapter().getItem(207)).getName());
    }

    @Test
    public void overAgeOffStopsAtTheEndOfTheNormalList() throws Exception {
        // Over-age off and no birthday.
        bigNode(false);
        ChildCatalogTemplateActivity a = start(uri("nodeId=500&channelId=500"));
        // In 6 columns the 200 loaded items end with the row 198–199, so 199 is in the last row
        // and triggers the rest of the node.
        selectInGrid(a, 199);
        waitUntil(() -> a.isCanDispatchKeyEvent() && grid(a).getAdapter().getCount() == 205);
        // With 205 items the last row is just 204; selecting it asks for nothing more, since the
        // normal list is done and over-age is off, so the gate stays open.
        selectInGrid(a, 204);
        assertTrue(a.isCanDispatchKeyEvent());
    }

    @Test
    public void okOpensTheGridItemAndTheTileAndTracksTheClick() throws Exception {
        ChildCatalogTemplateActivity a = start(uri("name=Age&nodeId=100&channelId=100"));
        // Node 100: three tiles and no items; node 101's grid is checked below.
        ViewGroup container = a.findViewById(ResourceIds.IdRes.template_container);
        // The third child of node 100's page is the story tile.
        View storyTile = container.getChildAt(2);
        assertEquals("Story 1", ((Recommend) storyTile.getTag()).getSelectItem().getName());
        storyTile.requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity pops the intent the OK press started, whose data carries the
        // item's id and type.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("p1021", opened.getData().getQueryParameter("id"));
        assertEquals("PROGRAM", opened.getData().getQueryParameter("type"));

        // DOWN from the wide video tile: the grid takes the focus and selects the item below it
        ChildCatalogTemplateActivity songs = start(uri("name=Songs&nodeId=101&channelId=100"));
        // From the video tile DOWN lands on the grid, selecting the item below it.
        key(songs, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(grid(songs).isFocused());
        // Logs are cleared so the click report is the first UtReporter entry.
        ShadowLog.clear();
        key(songs, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("p1012", shadowOf(songs).getNextStartedActivity().getData().getQueryParameter("id"));
        String click = ShadowLog.getLogsForTag("UtReporter").get(0).msg;
        // The report carries p=2 and a label joining Click_Class_, the page name Songs and the
        // item name.
        assertTrue(click, click.contains("p=2") && click.contains("Click_Class_SongsSong 2"));
    }

    @Test
    public void menuShowsTheProgramMenuOrTheGeneralOne() throws Exception {
        ChildCatalogTemplateActivity a = start(uri("name=Songs&nodeId=101&channelId=100"));
        // The focus moves to a grid item, so MENU offers the program menu.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_MENU);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The program menu has exactly one entry.
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        // Hiding goes through a request, so the toast is awaited before the blacklist and text are
        // checked.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(gateway.server().isBlackListed("p1012"));
        assertEquals("The program is hidden now", ShadowToast.getTextOfLatestToast());

        ChildCatalogTemplateActivity age = start(uri("nodeId=100&channelId=100"));
        ((ViewGroup) age.findViewById(ResourceIds.IdRes.template_container)).getChildAt(0).requestFocus();
        key(age, KeyEvent.KEYCODE_MENU);
        // For a tile, here the first child of node 100's page, the menu has two entries.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void theVideoTilePlaysWhileSelectedAndFullscreenTakesTheKeys() throws Exception {
        // Logs are cleared so only this run's play report is searched.
        ShadowLog.clear();
        ChildCatalogTemplateActivity songs = start(uri("name=Songs&nodeId=101&channelId=100"));
        ViewGroup songTile = (ViewGroup) ((ViewGroup) songs.findViewById(ResourceIds.IdRes.template_container)).getChildAt(0);
        // On the songs page the first tile's video starts by itself after the load.
        assertTrue(songs.getVideoManager().isPlaying());
        // The video view is the tile's last child.
        View video = songTile.getChildAt(songTile.getChildCount() - 1);
        assertTrue(video instanceof VideoView && video.getVisibility() == View.VISIBLE);
        assertTrue(ShadowLog.getLogsForTag("UtReporter").stream().anyMatch(l -> l.msg.contains("event=video_play")
                && l.msg.contains("from=category") && l.msg.contains("from_name=Songs")));

        ChildCatalogTemplateActivity a = start(uri("nodeId=100&channelId=100"));
        ViewGroup container = a.findViewById(ResourceIds.IdRes.template_container);
        View tile = container.getChildAt(1);
        // On node 100 the video tile is the second child and holds the initial focus.
        assertTrue(tile instanceof VideoWindowLayout && tile.hasFocus());
        assertTrue(a.getVideoManager().isPlaying());
        // Moving the focus to another tile pauses the video; focusing the tile again resumes it.
        container.getChildAt(2).requestFocus();
        assertTrue(a.getVideoManager().isPaused());
        tile.requestFocus();
        assertTrue(a.getVideoManager().isPlaying());

        // OK on the focused video tile goes fullscreen; a second OK pauses rather than leaving
        // fullscreen.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.getVideoManager().isFullScreen());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.getVideoManager().isPaused());
        long now = SystemClock.uptimeMillis();
        // A touch up in fullscreen is consumed and resumes playback.
        assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0)));
        assertTrue(a.getVideoManager().isPlaying());
        // BACK leaves fullscreen without finishing the activity and returns the focus to the tile.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.getVideoManager().isFullScreen());
        assertFalse(a.isFinishing());
        assertTrue(tile.hasFocus());
    }

    @Test
    public void networkLossStopsTheVideoAndItsReturnReloadsAnEmptyPage() throws Exception {
        ChildCatalogTemplateActivity a = start(uri("nodeId=100&channelId=100"));
        // Losing the network shows a dialog and stops the video; its return dismisses the dialog
        // and plays again.
        network(a, false);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(a.getVideoManager().isPlaying());
        network(a, true);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(a.getVideoManager().isPlaying());

        // With the server stopped the load fails and the page shows no data.
        gateway.server().stop();
        ChildCatalogTemplateActivity empty = start(uri("name=Songs&nodeId=101&channelId=100"));
        assertEquals(View.VISIBLE, empty.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());
        gateway.start();
        // A loss followed by a return reloads the empty page from the restarted server.
        network(empty, false);
        network(empty, true);
        // The reload is complete only once both the grid with 5 items and the tiles are back.
        waitUntil(() -> grid(empty) != null && grid(empty).getAdapter().getCount() == 5 && !tiles(empty).isEmpty());
        assertEquals(View.INVISIBLE, empty.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility());
    }

    @Test
    public void aBirthInfoChangeRebuildsThePage() throws Exception {
        // No birthday gives a title without an age.
        hostSettings(null, false);
        ChildCatalogTemplateActivity a = start(uri("name=Songs&nodeId=101&channelId=100"));
        assertEquals("Songs", title(a));
        // Writing a birthday while the screen is open makes it rebuild, so the title gains the age
        // and the grid again holds 5 items.
        hostSettings("2019-06-01", false);
        waitUntil(() -> title(a).startsWith("Songs (for age"));
        assertEquals(5, grid(a).getAdapter().getCount());
    }

    @Test
    public void isLastRowCountsRowsOfTheColumnCount() throws Exception {
        ChildCatalogTemplateActivity a = start(uri("nodeId=101&channelId=100"));
        // isLastRow is private, so it is reached by reflection and called with a position and an
        // item count.
        Method isLastRow = ChildCatalogTemplateActivity.class.getDeclaredMethod("isLastRow", int.class, int.class);
        isLastRow.setAccessible(true);
        // With 6 columns and 14 items the rows are 0–5, 6–11 and 12–13, so 12 is in the last row
        // and 11 is not.
        assertEquals(true, isLastRow.invoke(a, 12, 14));
        assertEquals(false, isLastRow.invoke(a, 11, 14));
        // With 12 items the last row is 6–11, so 6 counts and 5 does not.
        assertEquals(true, isLastRow.invoke(a, 6, 12));
        assertEquals(false, isLastRow.invoke(a, 5, 12));
        // A position equal to the count, one past the last index, also counts as the last row.
        assertEquals(true, isLastRow.invoke(a, 14, 14));
    }

    @Test
    public void keyGatesLetBackThroughAndHoldMenu() throws Exception {
        ChildCatalogTemplateActivity a = start(uri("name=Songs&nodeId=101&channelId=100"));
        // The gate is closed by hand: arrows and touch events are consumed, and nothing opens.
        a.setCanDispatchKeyEvent(false);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        long now = SystemClock.uptimeMillis();
        assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.setCanDispatchKeyEvent(true);
        // With the gate open, MENU is consumed here but shows no dialog.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.setCanDispatchKeyEvent(false);
        // BACK passes even a closed gate and finishes the activity.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }
}
