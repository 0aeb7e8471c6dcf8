/*
 * Checks the splash screen's two start-up paths. On a first run it shows a swipeable guide that
 * leaves only through its finish button. On later runs it logs in with the saved phone and
 * password, or sends the user to gesture login when a gesture password is stored. Preferences are
 * seeded through SharedUtil before the activity starts, because the splash reads them when it
 * opens.
 */
package com.project.dlcat.login;

import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.PkgUtil;
import com.project.dlcat.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppTest {

    /**
     * Drags a finger from 90% to 10% of the pager's width: a down event at 0.9w, eight moves 10 ms
     * apart ending at 0.9 − 8×0.1 = 0.1w, then up at t+90. The one-second idle lets the page
     * settle before the caller reads getCurrentItem.
     */
    private void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        idle(1000);
    }

    @Test
    public void firstRunShowsGuide() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pager = (ViewPager) splash.findViewById(R.id.guid_pager);
        assertTrue(pager.isShown());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(splash.findViewById(R.id.point_content).isShown());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        // The page-dot indicator is hidden on the last page, index 2.
        assertFalse(splash.findViewById(R.id.point_content).isShown());
        // Waiting three seconds on the last page starts nothing; only the finish button leaves the
        // guide.
        idle(3000);
        assertNull(next(splash));
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.guid_finish).performClick();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsLogInOrAskGesture() throws Exception {
        SharedUtil prefs = SharedUtil.getInstance(RuntimeEnvironment.getApplication());
        // Marking this version's first-run flag false skips the guide, and the saved phone and
        // password are used to log in.
        prefs.putBoolean("version_first" + PkgUtil.getVersionCode(RuntimeEnvironment.getApplication()), false);
        prefs.putString("user_phone", DEMO);
        prefs.putString("user_pwd", PWD);
        SplashActivity splash = start(SplashActivity.class);
        assertFalse(splash.findViewById(R.id.guid_content).isShown());
        waitFor(splash::isFinishing);
        assertNotNull(Constant.mLoginInfo.login_token);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

        // Clearing the login info first lets the final assertion show that the gesture path does
        // not log in.
        Constant.mLoginInfo = null;
        prefs.putString("gesture_pwd", "14789");
        SplashActivity gesture = start(SplashActivity.class);
        waitFor(gesture::isFinishing);
        assertEquals(GestureLoginActivity.class.getName(), next(gesture).getComponent().getClassName());
        assertNull(Constant.mLoginInfo);
    }
}
