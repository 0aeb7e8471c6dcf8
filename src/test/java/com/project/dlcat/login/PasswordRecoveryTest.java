/*
 * Follows password recovery from the login screen. The forgot screen sends a code and moves on,
 * the reset screen submits the new password together with the code, and the app returns to login,
 * where the new password works. recoveryMistakes shows which checks happen on which screen. The
 * number and a non-empty code are checked on the forgot screen. A wrong code passes that screen
 * and is refused by the server only when the reset is submitted, so the password stays unchanged.
 */
package com.project.dlcat.login;

import android.content.Intent;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class PasswordRecoveryTest extends AppTest {

    @Test
    public void recoverPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, next(login));
        type(forget, R.id.et_phone, DEMO);
        click(forget, R.id.tv_get_code);
        // Sending a code disables the send button.
        assertFalse(forget.findViewById(R.id.tv_get_code).isEnabled());
        type(forget, R.id.et_code, server.store.lastCode(DEMO));
        click(forget, R.id.btn_finish_set);

        ResetPasswordActivity reset = start(ResetPasswordActivity.class, next(forget));
        type(reset, R.id.et_first_password, "new12345");
        type(reset, R.id.et_second_password, "new12345");
        click(reset, R.id.btn_finish_set);
        waitFor(reset::isFinishing);
        assertEquals("new12345", server.store.member(DEMO).password);

        Intent again = next(reset);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        LoginActivity relogin = start(LoginActivity.class, again);
        type(relogin, R.id.et_user_account, DEMO);
        type(relogin, R.id.et_user_password, "new12345");
        click(relogin, R.id.btn_login);
        waitFor(relogin::isFinishing);
        assertNotNull(Constant.mLoginInfo.login_token);
        assertEquals(MainActivity.class.getName(), next(relogin).getComponent().getClassName());
    }

    @Test
    public void recoveryMistakes() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        click(forget, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", toast());
        type(forget, R.id.et_phone, "1380000000a");
        type(forget, R.id.et_code, "123456");
        click(forget, R.id.btn_finish_set);
        assertEquals("请输入正确的手机号", toast());
        // An invalid number never reaches the server, so no code is stored for it.
        assertNull(server.store.lastCode("1380000000a"));

        type(forget, R.id.et_phone, "13700000009");
        click(forget, R.id.tv_get_code);
        waitFor(() -> !"请输入正确的手机号".equals(toast()));
        assertEquals("该手机号未注册", toast());

        type(forget, R.id.et_phone, DEMO);
        type(forget, R.id.et_code, "");
        click(forget, R.id.btn_finish_set);
        assertEquals("请输入正确的验证码", toast());
        // An empty code keeps the screen open and starts no next screen.
        assertNull(next(forget));

        click(forget, R.id.tv_get_code);
        type(forget, R.id.et_code, wrongCode(DEMO));
        click(forget, R.id.btn_finish_set);
        // A wrong code still moves on to the reset screen; it is refused only when the reset is
        // sent.
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, next(forget));
        click(reset, R.id.btn_finish_set);
        assertEquals("请输入新密码", toast());
        type(reset, R.id.et_first_password, "new12345");
        type(reset, R.id.et_second_password, "new12346");
        click(reset, R.id.btn_finish_set);
        assertEquals(reset.getString(R.string.input_twice_error), toast());
        // A password made only of letters fails the screen's format check, while "new12345" passes
        // it.
        type(reset, R.id.et_first_password, "newpassword");
        type(reset, R.id.et_second_password, "newpassword");
        click(reset, R.id.btn_finish_set);
        assertEquals(reset.getString(R.string.pwd_error_tip), toast());
        type(reset, R.id.et_first_password, "new12345");
        type(reset, R.id.et_second_password, "new12345");
        click(reset, R.id.btn_finish_set);
        // The test waits until the server's answer replaces the earlier format toast.
        waitFor(() -> !reset.getString(R.string.pwd_error_tip).equals(toast()));
        assertEquals("验证码错误", toast());
        assertFalse(reset.isFinishing());
        assertEquals(PWD, server.store.member(DEMO).password);
    }
}
