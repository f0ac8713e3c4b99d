/*
 * Launches ChildCatalogTemplateActivity through ChildCatalogTemplateActivityTest.start, waits a
 * fixed time for gateway replies, prints the title, the no-data state, each tile or visible grid
 * in the template container and the video state, then renders the decor view to a PNG. The intent
 * comes from a URI or, when catalog.extras is set, from comma-separated key=value extras typed by
 * key name. writePng is also used by AgeListScreenRun.
 */
package com.yunos.tv.edu.bundle.list.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.list.ResourceIds;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;
import com.yunos.tv.edu.gateway.GatewayRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the catalog screen as the host would, with the gateway's stand-in in-process, prints what
 * it shows and writes a PNG of it. Robolectric plays the host. System properties:
 * catalog.uri (default edu://catalog?name=Age%202-3&nodeId=100&channelId=100), or catalog.extras
 * ("name=Songs,type=picbook,nodeId=101,channelId=100,isBackEduHome=false") instead of a URI;
 * catalog.png (default target/catalog-screen.png).
 * mvn -q test -Dtest=CatalogScreenRun -Dcatalog.uri='edu://catalog?name=Songs&nodeId=101&channelId=100'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class CatalogScreenRun {

    @Rule
    public final GatewayRule gateway = new GatewayRule();

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("catalog.uri",
                "edu://catalog?name=Age%202-3&nodeId=100&channelId=100")));
        // Extras replace the URI intent entirely, so a URI and extras are never combined.
        String extras = System.getProperty("catalog.extras");
        if (extras != null) {
            intent = new Intent();
            for (String pair : extras.split(",")) {
                // Splitting on the first = only lets a value contain = itself; keys ending in Id
                // become ints, isBackEduHome a boolean, and all others stay strings, so nodeId=101
                // is put as the int 101.
                String[] kv = pair.split("=", 2);
                if (kv[0].endsWith("Id")) {
                    // A non-numeric Id value throws NumberFormatException and stops the run.
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else if (kv[0].equals("isBackEduHome")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        System.out.println("intent: " + intent.toUri(0));
        ChildCatalogTemplateActivity a = ChildCatalogTemplateActivityTest.start(intent);
        for (int i = 0; i < 40; i++) { // pictures arrive from the gateway off the main thread
            // Forty rounds of 50 ms looper time and 25 ms of real sleep give about a second for
            // replies to be posted and handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        print(a);
        writePng(a.getWindow().getDecorView(), System.getProperty("catalog.png", "target/catalog-screen.png"));
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and writes it as PNG, which is
     * lossless, so the quality 100 has no effect; the view must already be laid out, since
     * createBitmap rejects a zero width or height.
     */
    static void writePng(View screen, String png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + " written to " + png);
    }

    private static void print(ChildCatalogTemplateActivity a) {
        System.out.println("title: " + ((TextView) a.findViewById(ResourceIds.IdRes.title)).getText());
        System.out.println("no-data view shown: " + (a.findViewById(ResourceIds.IdRes.nodata_lay).getVisibility() == View.VISIBLE));
        ViewGroup container = a.findViewById(ResourceIds.IdRes.template_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Rect r = new Rect();
            child.getHitRect(r);
            // Tiles carry their Recommend as the view tag; grids are listed by item names, and
            // hidden grids or other children are skipped.
            if (child.getTag() instanceof Recommend) {
                RecommendItem item = ((Recommend) child.getTag()).getSelectItem();
                System.out.println("tile " + item.getType() + " \"" + item.getName() + "\" at " + r.toShortString()
                        + (child.hasFocus() ? " (focused)" : ""));
            } else if (child instanceof GridView && child.getVisibility() == View.VISIBLE) {
                GridView grid = (GridView) child;
                StringBuilder names = new StringBuilder();
                // Names are joined with commas, with no separator before the first.
                for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                    names.append(p == 0 ? "" : ", ").append(((RecommendItem) grid.getAdapter().getItem(p)).getName());
                }
                System.out.println("grid at " + r.toShortString() + ", " + grid.getNumColumns() + " columns, "
                        + grid.getAdapter().getCount() + " items: " + names);
            }
        }
        // The video manager can be null on a page without video, so it is checked first.
        if (a.getVideoManager() != null) {
            System.out.println("video playing: " + a.getVideoManager().isPlaying());
        }
    }
}
