/*
 * Checks three LoginActivity outcomes in turn on one screen. Empty fields give the
 * account_or_pwd_null toast. A wrong password leaves Constant.mLoginInfo null and shows some other
 * toast. PWD finishes the screen with RESULT_OK, a login token, and DEMO stored as user_phone.
 */
package com.project.dlcat;

import android.app.Activity;

import com.project.dlcat.base.Constant;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.utils.SharedUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.account_or_pwd_null), toast());

        type(login, R.id.et_user_account, DEMO);
        type(login, R.id.et_user_password, "wrong999");
        click(login, R.id.btn_login);
        // toast() returns only the latest text, so the test waits until it differs from the
        // empty-field message.
        waitFor(() -> !login.getString(R.string.account_or_pwd_null).equals(toast()));
        assertNull(Constant.mLoginInfo);
        assertTrue(toast().length() > 0);

        type(login, R.id.et_user_password, PWD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertNotNull(Constant.mLoginInfo.login_token);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(DEMO, SharedUtil.getInstance(login).getString("user_phone", ""));
    }
}
