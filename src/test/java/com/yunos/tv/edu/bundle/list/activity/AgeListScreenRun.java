/*
 * Launches ChildAgeListActivity from a view intent, lets the main looper and gateway replies
 * settle for a fixed time, then prints the visible state and saves a screenshot through
 * CatalogScreenRun.writePng. print reports the no-data view, the title or package area, each tile
 * of the current form with its hit rectangle and focus, and whether video is playing. Nothing is
 * asserted, so the run passes unless a view lookup or cast throws.
 */
package com.yunos.tv.edu.bundle.list.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the age and topic list screen as the host would (an intent with the URI of the system
 * property agelist.uri), with the gateway's stand-in in-process, prints what it shows and writes a
 * PNG of it (agelist.png, default target/agelist-screen.png).
 * mvn -q test -Dtest=AgeListScreenRun -Dagelist.uri='edu://agelist?channelId=200&category_type=diamond_vip'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class AgeListScreenRun {

    @Rule
    public final GatewayRule gateway = new GatewayRule();

    @Test
    public void run() throws Exception {
        // Without agelist.uri the default opens channel 100 with form index 1 preselected.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("agelist.uri",
                "edu://agelist?ageGroupName=Toddlers&channelId=100&firstSelectIndex=1")));
        System.out.println("intent: " + intent.toUri(0));
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false); // a TV: keys, no touch
        // setup drives the activity through create, start and resume and makes it visible, so
        // views have sizes before the screenshot.
        ChildAgeListActivity a = Robolectric.buildActivity(ChildAgeListActivity.class, intent).setup().get();
        for (int i = 0; i < 40; i++) { // replies arrive from the gateway off the main thread
            // Forty rounds of 50 ms looper time plus 25 ms of real sleep give worker threads about
            // a second to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        print(a);
        CatalogScreenRun.writePng(a.getWindow().getDecorView(), System.getProperty("agelist.png", "target/agelist-screen.png"));
    }

    private static void print(ChildAgeListActivity a) {
        System.out.println("no-data view shown: " + shown(a, ResourceIds.IdRes.agelist_nodata_lay));
        // Each section is printed only when its view is visible; the button text is read when its
        // enclosing tv_layout_charge is visible, and hidden parts print as empty quotes.
        if (shown(a, ResourceIds.IdRes.agelist_title)) {
            System.out.println("title: " + text(a, ResourceIds.IdRes.agelist_title));
        }
        if (shown(a, ResourceIds.IdRes.pkg_root_view)) {
            System.out.println("package: days left \"" + (shown(a, ResourceIds.IdRes.tv_custom_topic_template_left_days)
                    ? text(a, ResourceIds.IdRes.tv_custom_topic_template_left_days) : "") + "\", button \""
                    + (shown(a, ResourceIds.IdRes.tv_layout_charge) ? text(a, ResourceIds.IdRes.tv_custom_topic_template_charge) : "")
                    + "\", promotion \"" + (shown(a, ResourceIds.IdRes.tv_custom_topic_promotion)
                    ? text(a, ResourceIds.IdRes.tv_custom_topic_promotion) : "") + "\"");
        }
        // formManager stays null when no form was built, as on the no-data path, so the tile
        // output is skipped.
        if (a.formManager == null) {
            return;
        }
        System.out.println("form " + a.formManager.getCurrentIndex() + ": \"" + a.formManager.getCurrentSubNode().getName() + "\"");
        ViewGroup content = a.formManager.getCurrentFormListener().getForm().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            View tile = content.getChildAt(i);
            Rect r = new Rect();
            tile.getHitRect(r);
            // A tile tagged with a Recommend is named by its selected item; any other tile is
            // expected to hold an item_title TextView, whose text is used.
            String name = tile.getTag() instanceof Recommend ? ((Recommend) tile.getTag()).getSelectItem().getName()
                    : String.valueOf(((TextView) tile.findViewById(ResourceIds.IdRes.item_title)).getText());
            System.out.println("tile \"" + name + "\" at " + r.toShortString() + (tile.hasFocus() ? " (focused)" : ""));
        }
        // The video manager can be null on a page without video, so it is checked first.
        if (a.getVideoManager() != null) {
            System.out.println("video playing: " + a.getVideoManager().isPlaying());
        }
    }

    private static boolean shown(ChildAgeListActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ChildAgeListActivity a, int id) {
        // Newlines become spaces so each printed value stays on one output line.
        return String.valueOf(((TextView) a.findViewById(id)).getText()).replace('\n', ' ');
    }
}
