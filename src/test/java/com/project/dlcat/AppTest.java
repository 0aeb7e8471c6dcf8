package com.project.dlcat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.LoginInfoBean;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh API stand-in for each test, the app pointed at it, and the
 * main looper run while the app waits for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * PWD is the password login() sends for any phone.
     */
    protected static final String DEMO = "13800000000";
    protected static final String NOT_OPENED = "13900000000";
    protected static final String PWD = "abc12345";

    protected ApiServer server;
    /**
     * Set only by answerWithoutData(), and stopped after the test when set.
     */
    private HttpServer bare;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty("dlcat.server", server.url());
        // The login info is static, so without this reset a login would carry over into the next
        // test.
        Constant.mLoginInfo = null;
    }

    @After
    public void stopServer() {
        server.stop();
        if (bare != null) {
            bare.stop(0);
        }
        // Cleared so that code run later does not reach a stopped port.
        System.clearProperty("dlcat.server");
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so a condition that already holds runs nothing. Each
        // round moves the looper clock 50 ms, and the test fails after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper and moves its clock on by the given time. */
    protected void idle(long millis) {
        // idleFor also runs tasks posted with a delay up to the given time, so delayed timers
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's requests come back: waits for the looper and the stand-in for a while. */
    protected void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    protected <T extends Activity> T start(Class<T> screen) throws Exception {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * setup() runs the screen up to resumed and visible, then settle() lets its first requests
     * come back.
     */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in as the app does, through HttpUtil and member/login, and keeps the login info. */
    protected void login(String phone) throws Exception {
        RequestParams params = new RequestParams();
        params.put("member_name", phone);
        params.put("password", PWD);
        params.put("type", "2");
        HttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), "http://api.service.example/phone/member/login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response, LoginInfoBean.class);
            }

            @Override
            public void onFailed(int errorCode, Throwable t, JSONObject response) {
            }
        });
        waitFor(() -> Constant.mLoginInfo != null);
    }

    /** Points the app at a server that answers every request with code 200 and no data. */
    protected void answerWithoutData() throws Exception {
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            // The length is the UTF-8 byte count, not the character count: "成功" is 2 characters
            // but 6 bytes. There is no data field, only the code and message.
            byte[] body = "{\"code\":200,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        System.setProperty("dlcat.server", "http://127.0.0.1:" + bare.getAddress().getPort());
    }

    /** A code that differs from the last one the stand-in sent to the given phone or e-mail. */
    protected String wrongCode(String to) {
        // Gives "000000" unless that was the last code sent, then "111111". If nothing was sent,
        // the result is "000000".
        return "000000".equals(server.store.lastCode(to)) ? "111111" : "000000";
    }

    protected Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown view under root whose text contains the given text, or null. */
    protected static View find(View root, String text) {
        // Searches depth first in child order and counts shown TextViews only.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }
}
