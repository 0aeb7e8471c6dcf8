/*
 * Drives the two-step registration screens against the stub API server: the success path runs from
 * the phone and code form through the password form, gesture setup and both answers to the main
 * screen's dialog, and a second test walks each rejected input. State crosses screens only through
 * the Intent each screen starts, read with next() and passed to start(). The stub store,
 * Constant.mLoginInfo and SharedUtil preferences are checked after each step that should change
 * them.
 */
package com.project.dlcat.login;

import android.app.Dialog;
import android.content.Intent;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {
    /**
     * Unregistered at the start of each test; the failure test ends by asserting no member exists
     * for it.
     */
    private static final String PHONE = "13700000001";

    /**
     * Finds the main screen's post-registration dialog by its go_to_auth view, or returns null.
     * ShadowDialog also lists dialogs that were shown earlier, so the isShowing check keeps a
     * dismissed one from being returned.
     */
    private Dialog registerDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.go_to_auth) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void register() throws Exception {
        RegisterStepOneActivity one = start(RegisterStepOneActivity.class);
        type(one, R.id.et_phone, PHONE);
        click(one, R.id.tv_get_code);
        // Requesting a code disables the get-code button at once.
        assertFalse(one.findViewById(R.id.tv_get_code).isEnabled());
        // The code is read back from the stub store, so the test needs no SMS.
        type(one, R.id.et_code, server.store.lastCode(PHONE));
        // The inviter's account ends up as the new member's referrer, asserted below.
        type(one, R.id.et_invate_account, DEMO);
        click(one, R.id.btn_next_step);

        RegisterStepTwoActivity two = start(RegisterStepTwoActivity.class, next(one));
        type(two, R.id.et_one_password, "new12345");
        type(two, R.id.et_two_password, "new12345");
        click(two, R.id.btn_next_step);
        // Registration is asynchronous; the store and preferences are checked only after step two
        // finishes.
        waitFor(two::isFinishing);
        Store.Member member = server.store.member(PHONE);
        assertEquals("new12345", member.password);
        assertEquals(server.store.member(DEMO).id, member.referrer);
        assertEquals(member.token, Constant.mLoginInfo.login_token);
        assertEquals(PHONE, SharedUtil.getInstance(two).getString("user_phone", ""));

        Intent gesture = next(two);
        assertEquals(103, gesture.getIntExtra("type", 0));
        GestureSettingActivity set = start(GestureSettingActivity.class, gesture);
        // The same pattern is drawn twice, once to set it and once to confirm it, before it is
        // saved.
        GestureTest.draw(set, "1235");
        GestureTest.draw(set, "1235");
        assertEquals("1235", SharedUtil.getInstance(set).getString("gesture_pwd", ""));
        Intent toMain = next(set);
        assertTrue(toMain.getBooleanExtra("isRegister", false));

        // The same Intent is started twice: once to decline the dialog and once to accept it.
        MainActivity later = start(MainActivity.class, toMain);
        // Declining closes the dialog and starts MainActivity again.
        registerDialog().findViewById(R.id.do_not_auth).performClick();
        assertNull(registerDialog());
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());

        MainActivity now = start(MainActivity.class, toMain);
        registerDialog().findViewById(R.id.go_to_auth).performClick();
        // Accepting opens the web page only after a wait, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(now).peekNextStartedActivity() != null);
        Intent web = next(now);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getStringExtra(WebViewActivity.URL_KEY));
    }

    @Test
    public void registerMistakes() throws Exception {
        RegisterStepOneActivity one = start(RegisterStepOneActivity.class);
        // Ten digits starting with 2 is refused locally, both when asking for a code and when
        // going on.
        type(one, R.id.et_phone, "2370000000");
        click(one, R.id.tv_get_code);
        assertEquals(one.getString(R.string.error_phone_number), toast());
        type(one, R.id.et_code, "123456");
        click(one, R.id.btn_next_step);
        assertEquals(one.getString(R.string.error_phone_number), toast());
        assertNull(next(one));

        type(one, R.id.et_phone, DEMO);
        click(one, R.id.tv_get_code);
        // The server's reply comes later than the local error toast, so the test waits for the
        // toast text to change before reading it.
        waitFor(() -> !one.getString(R.string.error_phone_number).equals(toast()));
        assertEquals("该手机号已注册", toast());

        type(one, R.id.et_phone, PHONE);
        // Clearing the code field gives the local empty-code toast, and no next screen is started.
        type(one, R.id.et_code, "");
        click(one, R.id.btn_next_step);
        assertEquals("请输入验证码", toast());
        assertNull(next(one));

        // Step one goes on with a wrong code; the code is only refused when step two submits.
        click(one, R.id.tv_get_code);
        type(one, R.id.et_code, wrongCode(PHONE));
        click(one, R.id.btn_next_step);
        RegisterStepTwoActivity two = start(RegisterStepTwoActivity.class, next(one));
        // All four are refused with the same tip: letters only, digits only, five characters, and
        // one with a space. pwd is the assertion message, so a failure names the password.
        for (String pwd : new String[]{"abcdefgh", "12345678", "ab123", "abc 12345"}) {
            type(two, R.id.et_one_password, pwd);
            type(two, R.id.et_two_password, pwd);
            click(two, R.id.btn_next_step);
            assertEquals(pwd, two.getString(R.string.pwd_error_tip), toast());
        }
        // Different entries in the two fields give the mismatch toast instead.
        type(two, R.id.et_one_password, "new12345");
        type(two, R.id.et_two_password, "new54321");
        click(two, R.id.btn_next_step);
        assertEquals(two.getString(R.string.input_twice_error), toast());
        type(two, R.id.et_one_password, "new12345");
        type(two, R.id.et_two_password, "new12345");
        click(two, R.id.btn_next_step);
        // The final submit reaches the server, which refuses the code; the screen stays open and
        // no member is stored.
        waitFor(() -> !two.getString(R.string.pwd_error_tip).equals(toast()));
        assertEquals("验证码错误", toast());
        assertFalse(two.isFinishing());
        assertNull(server.store.member(PHONE));
    }
}
