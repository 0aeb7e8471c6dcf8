/*
 * Tests the gesture lock screens: setting a pattern, checking it, changing it, skipping after
 * sign-up, logging in by gesture, and the on/off switch on the gesture status screen. The intent's
 * type picks the mode. Here 100 sets a new pattern from two matching draws, 101 checks the stored
 * one, 102 checks the old one and then sets a new one, and 103 offers a skip to the main screen.
 * The pattern is stored as a string of point numbers under "gesture_pwd" in shared preferences,
 * which the tests seed and read back.
 */
package com.project.dlcat.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.personal.GestureStatusActivity;
import com.project.dlcat.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureTest extends AppTest {

    /** Draws the pattern (point numbers 1..9) on the screen's lock: DOWN, a MOVE per point, UP. */
    static void draw(Activity screen, String code) {
        View lock = ((ViewGroup) screen.findViewById(R.id.gesture_content)).getChildAt(0);
        // The points form a 3 by 3 grid inside the largest centred square, each point at the
        // centre of its cell. For a 300 by 400 view, side is 300 and cell is 100, and the square
        // starts 50 down. Point 5 (n 4, column 1, row 1) then lands at x 150, y 200.
        float w = lock.getWidth(), h = lock.getHeight(), side = Math.min(w, h), cell = side / 3;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < code.length(); i++) {
            int n = code.charAt(i) - '1';
            x = (w - side) / 2 + (n % 3 + 0.5f) * cell;
            y = (h - side) / 2 + (n / 3 + 0.5f) * cell;
            // Every event carries the same down time t, so the view receives one continuous
            // gesture.
            send(lock, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        // The lift is sent where the last point was drawn, which ends the gesture there.
        send(lock, t, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched, since obtain takes events from a
        // shared pool.
        event.recycle();
    }

    private static Intent setting(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), GestureSettingActivity.class).putExtra("type", type);
    }

    private String tip(Activity screen) {
        return text(screen, R.id.tv_geture_tip);
    }

    private String gesture() {
        return SharedUtil.getInstance(RuntimeEnvironment.getApplication()).getString("gesture_pwd", "");
    }

    @Test
    public void checkChangeAndSkipGesture() throws Exception {
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).putString("gesture_pwd", "14789");
        GestureSettingActivity check = start(GestureSettingActivity.class, setting(101));
        draw(check, "14789");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        GestureSettingActivity change = start(GestureSettingActivity.class, setting(102));
        assertEquals("请先绘制之前的手势", tip(change));
        draw(change, "14789");
        assertEquals("请绘制新手势", tip(change));
        draw(change, "3578");
        assertEquals(change.getString(R.string.set_gesture_again_tip), tip(change));
        draw(change, "3578");
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("3578", gesture());

        GestureSettingActivity afterRegister = start(GestureSettingActivity.class, setting(103));
        click(afterRegister, R.id.right_text);
        assertEquals(MainActivity.class.getName(), next(afterRegister).getComponent().getClassName());
        assertTrue(afterRegister.isFinishing());
    }

    @Test
    public void gestureMistakes() throws Exception {
        GestureSettingActivity set = start(GestureSettingActivity.class, setting(100));
        draw(set, "1235");
        draw(set, "1236");
        assertEquals(set.getString(R.string.set_gesture_error), tip(set));
        // After a mismatch, the next draw is taken as a new first pattern, so the screen asks for
        // it again and nothing is saved.
        draw(set, "1236");
        assertEquals(set.getString(R.string.set_gesture_again_tip), tip(set));
        assertFalse(set.isFinishing());
        assertEquals("", gesture());

        SharedUtil.getInstance(set).putString("gesture_pwd", "14789");
        GestureSettingActivity check = start(GestureSettingActivity.class, setting(101));
        draw(check, "1478");
        assertEquals("验证失败，请重新绘制", toast());
        assertFalse(check.isFinishing());

        GestureSettingActivity change = start(GestureSettingActivity.class, setting(102));
        draw(change, "3578");
        assertEquals("验证失败，请重新绘制", tip(change));
        assertFalse(change.isFinishing());
        assertEquals("14789", gesture());
    }

    @Test
    public void gestureLogin() throws Exception {
        SharedUtil prefs = SharedUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_phone", DEMO);
        prefs.putString("user_pwd", PWD);
        prefs.putString("gesture_pwd", "14789");
        GestureLoginActivity right = start(GestureLoginActivity.class);
        draw(right, "1478");
        // A wrong login pattern shows an error tip with 4 tries left; below, five wrong draws in a
        // row close the screen.
        assertEquals(right.getString(R.string.input_gesture_error, 4), tip(right));
        draw(right, "14789");
        waitFor(right::isFinishing);
        assertNotNull(Constant.mLoginInfo.login_token);
        assertEquals(MainActivity.class.getName(), next(right).getComponent().getClassName());

        Constant.mLoginInfo = null;
        GestureLoginActivity wrong = start(GestureLoginActivity.class);
        for (int i = 0; i < 5; i++) {
            draw(wrong, "123");
        }
        assertTrue(wrong.isFinishing());
        Intent sms = next(wrong);
        assertEquals(FastLoginActivity.class.getName(), sms.getComponent().getClassName());
        // After too many failures the stored pattern is emptied, no login happens, and the SMS
        // login opens with toMain set.
        assertTrue(sms.getBooleanExtra("toMain", false));
        assertEquals("", prefs.getString("gesture_pwd", "x"));
        assertNull(Constant.mLoginInfo);
    }

    @Test
    public void gestureOnAndOff() throws Exception {
        GestureStatusActivity status = start(GestureStatusActivity.class);
        CheckBox box = (CheckBox) status.findViewById(R.id.gesture_status_view);
        assertFalse(box.isChecked());
        // Tapping the box does not check it. It starts the setting screen for a result, and only a
        // RESULT_OK from that screen ticks the box and shows the modify row.
        click(status, R.id.gesture_status_view);
        assertFalse(box.isChecked());
        ShadowActivity.IntentForResult on = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(100, on.intent.getIntExtra("type", 0));
        GestureSettingActivity set = start(GestureSettingActivity.class, on.intent);
        draw(set, "2589");
        draw(set, "2589");
        assertEquals(set.getString(R.string.set_gesture_success), toast());
        // The result is passed back by hand, using the code the finished setting screen set.
        shadowOf(status).receiveResult(on.intent, shadowOf(set).getResultCode(), null);
        assertTrue(box.isChecked());
        assertTrue(status.findViewById(R.id.motify_gesture_pwd).isShown());
        assertEquals("2589", gesture());

        click(status, R.id.motify_gesture_pwd);
        assertEquals(102, next(status).getIntExtra("type", 0));

        // Turning the lock off first starts a check of the current pattern; the box stays checked
        // until that check succeeds, and then the pattern is cleared.
        click(status, R.id.gesture_status_view);
        assertTrue(box.isChecked());
        ShadowActivity.IntentForResult off = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(101, off.intent.getIntExtra("type", 0));
        GestureSettingActivity check = start(GestureSettingActivity.class, off.intent);
        draw(check, "2589");
        shadowOf(status).receiveResult(off.intent, shadowOf(check).getResultCode(), null);
        assertFalse(box.isChecked());
        assertFalse(status.findViewById(R.id.motify_gesture_pwd).isShown());
        assertEquals("", gesture());
    }
}
