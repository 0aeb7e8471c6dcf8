/*
 * Checks changing the login password. A valid change updates the stored password, clears the login
 * and sends the user to MainActivity. Format, mismatch and wrong-old-password errors leave both
 * the password and the login untouched. submit fills all three fields and asserts the button is
 * enabled before tapping it.
 */
package com.project.dlcat.personal;

import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends PersonalBase {

    private void submit(MotifyLoginPasswordActivity screen, String old, String first, String second) throws Exception {
        type(screen, R.id.et_last_password, old);
        type(screen, R.id.et_first_password, first);
        type(screen, R.id.et_second_password, second);
        // The button starts disabled on an empty form, so this checks that filling all three
        // fields enables it.
        assertTrue(screen.findViewById(R.id.btn_motify_login_password).isEnabled());
        click(screen, R.id.btn_motify_login_password);
    }

    @Test
    public void changeLoginPasswordLogsOut() throws Exception {
        login(DEMO);
        MotifyLoginPasswordActivity screen = start(MotifyLoginPasswordActivity.class);
        submit(screen, PWD, "new12345", "new12345");
        assertEquals("new12345", server.store.member(DEMO).password);
        assertNull(Constant.mLoginInfo);
        opened(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordMistakes() throws Exception {
        login(DEMO);
        MotifyLoginPasswordActivity screen = start(MotifyLoginPasswordActivity.class);
        assertTrue(!screen.findViewById(R.id.btn_motify_login_password).isEnabled());
        // An all-digit six-character password fails the format check, while the eight-character
        // one with letters passes it.
        submit(screen, PWD, "123456", "123456");
        assertEquals("密码格式不正确", toast());
        submit(screen, PWD, "new12345", "new54321");
        assertEquals("两次输入的新密码不正确", toast());
        submit(screen, "abc99999", "new12345", "new12345");
        assertEquals("原密码错误", toast());
        assertEquals(PWD, server.store.member(DEMO).password);
        assertNotNull(Constant.mLoginInfo);
    }
}
