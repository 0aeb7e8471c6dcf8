/*
 * Builds the app's first screens in Robolectric and links each step to the next. It first starts
 * an ApiServer and sets the dlcat.server system property to its URL. The splash's guide pager
 * supplies the Intent that MainActivity is built from. A main-looper pump helper and two recursive
 * view-tree walks decide when the home screen is ready, print it and draw it to a bitmap. The
 * walks share no state. The finally block always stops the server, even when a step throws.
 */
package com.project.dlcat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.login.SplashActivity;
import com.project.dlcat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part with the real classes. Starts the API stand-in, launches
 * SplashActivity, goes through the first-run guide with the last page's button, waits for the home
 * screen's data, prints what it shows and saves it as target/home.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        // The property is set before any activity is built, so anything that reads it during
        // setup() already sees the server's URL.
        System.setProperty("dlcat.server", server.url());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ViewPager guide = (ViewPager) splash.findViewById(R.id.guid_pager);
            // Moves straight to index 2 and lets the looper run the page change before the finish
            // buttons are checked.
            guide.setCurrentItem(2);
            idle(300);
            // Every attached page is checked, and only a finish view that is VISIBLE gets clicked,
            // so the result does not depend on child order. A page without guid_finish would throw
            // here.
            for (int i = 0; i < guide.getChildCount(); i++) {
                View finish = guide.getChildAt(i).findViewById(R.id.guid_finish);
                if (finish.getVisibility() == View.VISIBLE) {
                    finish.performClick();
                }
            }
            // This takes the Intent recorded by the click. Null means no click started an
            // activity.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError("the guide's last button started nothing");
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View root = main.getWindow().getDecorView();
            // Stops as soon as a shown TextView contains ¥. Otherwise it gives up after 100 rounds
            // of about 100 ms each, roughly 10 s, and carries on anyway.
            for (int i = 0; i < 100 && !shows(root, "¥"); i++) {
                idle(100);
            }
            idle(1500);
            System.out.println("== " + ((TextView) main.findViewById(R.id.title)).getText());
            print(root);
            // Exact 480×800 specs give the decor view the size of the bitmap below, whatever
            // screen size Robolectric is configured with.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist for the stream to open.
            File png = new File("target/home.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Runs on wall-clock time. Each pass runs the main-looper tasks that are due, then sleeps 20
     * ms so background threads can post their results. The do-while makes at least one pass even
     * for 0, and idle(300) makes about 15.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Searches the tree depth-first. A TextView counts only if isShown(), meaning it and every
     * ancestor are visible. A view that is neither a TextView nor a group gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A hidden view cuts off its whole subtree. An empty TextView prints nothing, because it falls
     * through to the ViewGroup branch and is not a group.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
