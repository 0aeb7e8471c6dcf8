/*
 * Exercises login by SMS code against the stub server, which records each code it sends so the
 * test can type it back. smsLogin covers the countdown on the code button and a successful login.
 * smsLoginMistakes covers the checks made on the screen and the errors the server returns, and
 * ends with no login info set.
 */
package com.project.dlcat.login;

import android.app.Activity;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FastLoginTest extends AppTest {

    @Test
    public void smsLogin() throws Exception {
        FastLoginActivity login = start(FastLoginActivity.class);
        click(login, R.id.get_code);
        assertEquals(login.getString(R.string.error_phone_number), toast());
        // A missing number is rejected on the screen, so no code is ever requested.
        assertNull(server.store.lastCode(DEMO));

        type(login, R.id.et_user_account, DEMO);
        click(login, R.id.get_code);
        assertNotNull(server.store.lastCode(DEMO));
        assertFalse(login.findViewById(R.id.get_code).isEnabled());
        String counting = text(login, R.id.get_code);
        // After 2 seconds the countdown text has changed; after 60 seconds more it is back to the
        // plain label and the button is enabled again.
        idle(2000);
        assertNotEquals(counting, text(login, R.id.get_code));
        idle(60000);
        assertEquals(login.getString(R.string.get_code), text(login, R.id.get_code));
        assertTrue(login.findViewById(R.id.get_code).isEnabled());

        type(login, R.id.et_phone_code, server.store.lastCode(DEMO));
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertNotNull(Constant.mLoginInfo.login_token);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void smsLoginMistakes() throws Exception {
        FastLoginActivity login = start(FastLoginActivity.class);
        // Ten digits fail the number check, even when login is tapped with a code filled in.
        type(login, R.id.et_user_account, "1380000000");
        type(login, R.id.et_phone_code, "123456");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_phone_number), toast());

        type(login, R.id.et_user_account, "13700000009");
        click(login, R.id.get_code);
        // The earlier error toast is still the latest one, so the test waits for a different toast
        // to come back from the server.
        waitFor(() -> !login.getString(R.string.error_phone_number).equals(toast()));
        assertEquals("该手机号未注册", toast());
        // A failed send leaves the code button enabled, with no countdown started.
        assertTrue(login.findViewById(R.id.get_code).isEnabled());

        type(login, R.id.et_user_account, DEMO);
        type(login, R.id.et_phone_code, "");
        click(login, R.id.btn_login);
        assertEquals("请输入手机验证码", toast());

        click(login, R.id.get_code);
        type(login, R.id.et_phone_code, wrongCode(DEMO));
        click(login, R.id.btn_login);
        waitFor(() -> !"请输入手机验证码".equals(toast()));
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());
        assertNull(Constant.mLoginInfo);
    }
}
