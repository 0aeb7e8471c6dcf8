/*
 * Checks the daily sign-in screen: it refuses a logged-out user, and a logged-in user who signs in
 * once gets one signed day and ten more points. The sign-in is stored on the server, so a new
 * screen starts with the button disabled.
 */
package com.project.dlcat.main;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.WebViewActivity;

import org.junit.Test;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInActivityTest extends AppTest {

    @Test
    public void dailySignIn() throws Exception {
        start(SignInActivity.class);
        waitFor(() -> "请先登录".equals(toast()));

        login(DEMO);
        SignInActivity sign = start(SignInActivity.class);
        // Data loads asynchronously; the point text is empty until it arrives.
        waitFor(() -> text(sign, R.id.current_point).length() > 0);
        assertEquals("本月您已签到\n0天", text(sign, R.id.signed_days));
        assertEquals("当前积分：120", text(sign, R.id.current_point));
        assertTrue(sign.findViewById(R.id.sign_in).isEnabled());
        click(sign, R.id.sign_in);
        // After signing in, the day count goes from 0 to 1 and the points from 120 to 130.
        waitFor(() -> !sign.findViewById(R.id.sign_in).isEnabled());
        assertEquals("本月您已签到\n1天", text(sign, R.id.signed_days));
        assertEquals("当前积分：130", text(sign, R.id.current_point));
        assertFalse(sign.findViewById(R.id.sign_in).isEnabled());
        Store.Member member = server.store.member(DEMO);
        assertEquals(130, member.points);
        assertEquals(1, member.signs.size());
        // A new screen also disables the button, so the state comes from the server and not from
        // the first screen.
        SignInActivity again = start(SignInActivity.class);
        waitFor(() -> !again.findViewById(R.id.sign_in).isEnabled());

        click(sign, R.id.shop_image);
        assertTrue(next(sign).getStringExtra(WebViewActivity.URL_KEY).startsWith(server.url() + "/store/IntegralMall.html"));
        click(sign, R.id.back_image);
        assertTrue(sign.isFinishing());
    }
}
