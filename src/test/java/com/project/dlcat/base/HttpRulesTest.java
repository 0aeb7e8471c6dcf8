/*
 * Posts requests through HttpUtil to the ApiServer and checks how ResponseUtil reads the replies.
 * The sign-in index before login must fail with 401, and an unknown path with 404, each with its
 * message. After login the same call must parse to a SignInBean. A request whose Context was
 * cancelled must never call back, and a call to the stopped server must fail with a null response.
 * Answer records whichever callback ran so waitFor can poll it. numberFormats separately checks
 * NumberUtil.
 */
package com.project.dlcat.base;

import android.content.Context;
import android.content.ContextWrapper;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.main.SignInBean;
import com.project.dlcat.utils.NumberUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class HttpRulesTest extends AppTest {

    static class Answer implements RequestListener<JSONObject> {
        /**
         * ok stays null until a callback runs, so ok != null marks completion; true or false then
         * shows which path ran.
         */
        Boolean ok;
        int code;
        JSONObject response;

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            ok = true;
            code = statusCode;
            this.response = response;
        }

        @Override
        public void onFailed(int errorCode, Throwable t, JSONObject response) {
            ok = false;
            code = errorCode;
            this.response = response;
        }
    }

    private Answer post(Context context, String path) {
        Answer answer = new Answer();
        HttpUtil.getInstance().post(context, "http://api.service.example" + path, answer);
        return answer;
    }

    @Test
    public void envelopeFailuresTokenAndCancel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both requests are in flight together, and the waitFor below waits for both of them.
        Answer refused = post(app, "/phone/member/sign/index");
        Answer missing = post(app, "/phone/member/nothing");
        waitFor(() -> refused.ok != null && missing.ok != null);
        assertEquals(false, refused.ok);
        assertEquals(401, refused.code);
        assertEquals("请先登录", ResponseUtil.getReponseMsg(app, refused.response));
        assertNull(ResponseUtil.getReponseBean(refused.response, SignInBean.class));
        assertEquals(false, missing.ok);
        assertEquals(404, missing.code);
        assertEquals("接口不存在", ResponseUtil.getReponseMsg(app, missing.response));

        login(DEMO);
        // A ContextWrapper is a separate Context object, so cancelling by it can target the first
        // request while member, posted under app, still runs.
        Context other = new ContextWrapper(app);
        Answer dropped = post(other, "/phone/member/sign/index");
        HttpUtil.getInstance().cancelRequest(other);
        Answer member = post(app, "/phone/member/sign/index");
        waitFor(() -> member.ok != null);
        assertEquals(true, member.ok);
        assertEquals("120", ResponseUtil.getReponseBean(member.response, SignInBean.class).credit_point);
        // settle gives the cancelled request time to answer, so a still-null dropped.ok means its
        // callback was really suppressed.
        settle();
        assertNull(dropped.ok);

        // With the server stopped the call gets no reply body, and getReponseMsg on null falls
        // back to the no-network string.
        server.stop();
        Answer down = post(app, "/phone/member/sign/index");
        waitFor(() -> down.ok != null);
        assertFalse(down.ok);
        assertNull(down.response);
        assertEquals(app.getString(R.string.header_text_no_net_tip), ResponseUtil.getReponseMsg(app, down.response));
    }

    @Test
    public void numberFormats() {
        assertEquals("1,000", NumberUtil.format(1000));
        assertEquals("1,234.5", NumberUtil.format(1234.5));
        // The expected values show the rounding rules: 0.125 rounds up to 0.13, 1234.5 keeps its
        // one decimal, and 1000 gets none.
        assertEquals("0.13", NumberUtil.format(0.125));
        assertEquals("50,000.00", NumberUtil.formatTwo(50000));
        assertEquals("-10,000.00", NumberUtil.formatTwo(-10000));
        long minute = NumberUtil.timeFormat("yyyy-MM-dd HH:mm", "2025-01-20 10:30").getTime();
        assertEquals("2025-01-20 10:30", NumberUtil.timeFormat("yyyy-MM-dd HH:mm", minute));
        assertEquals("2025-01", NumberUtil.timeFormat("yyyy-MM", minute));
        // An unparseable date string must give null rather than throw.
        assertNull(NumberUtil.timeFormat("yyyy-MM-dd", "明天"));
    }
}
