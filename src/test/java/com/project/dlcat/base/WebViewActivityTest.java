package com.project.dlcat.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.utils.H5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    @Test
    public void urlHistoryBackAndAutoClose() throws Exception {
        String guide = server.url() + "/help/investment-guide.html";
        WebViewActivity web = start(WebViewActivity.class, page().putExtra(WebViewActivity.URL_KEY, guide.substring(7)));
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.web));
        assertEquals(guide, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.btn_invite).getVisibility());
        WebViewClient client = shadow.getWebViewClient();
        client.shouldOverrideUrlLoading((WebView) web.findViewById(R.id.web), server.url() + "/help/accountHelp.html");
        client.shouldOverrideUrlLoading((WebView) web.findViewById(R.id.web), server.url() + "/help/rechargeHelp.html");
        assertEquals(server.url() + "/help/rechargeHelp.html", shadow.getLastLoadedUrl());
        // the stand-in WebView keeps no history of its own
        shadow.setCanGoBack(true);
        click(web, R.id.left_image);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());

        WebViewActivity trust = start(WebViewActivity.class, page().putExtra(WebViewActivity.URL_KEY, server.url() + "/trust/page/result?msg=ok"));
        WebView trustWeb = (WebView) trust.findViewById(R.id.web);
        shadowOf(trustWeb).getWebViewClient().shouldOverrideUrlLoading(trustWeb, server.url() + "/trust/page/result?isAutoClose=1");
        assertTrue(trust.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trust).getResultCode());
    }

    @Test
    public void contentAndInviteShare() throws Exception {
        WebViewActivity content = start(WebViewActivity.class, page().putExtra(WebViewActivity.TITLE_KEY, "协议")
                .putExtra(WebViewActivity.CONTENT_KEY, "<p>条款</p>"));
        assertEquals("协议", text(content, R.id.title));
        assertEquals("<p>条款</p>", shadowOf((WebView) content.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
        assertEquals("加载数据失败", text(start(WebViewActivity.class), R.id.title));

        login(DEMO);
        WebViewActivity invite = start(WebViewActivity.class, page().putExtra(WebViewActivity.IS_NEED_INVITE, true)
                .putExtra(WebViewActivity.URL_KEY, H5Utils.getUrl("/invite/inviting-friends.html", null)));
        click(invite, R.id.btn_invite);
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent share = next(invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("邀请好友，一起赚收益", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.url() + "/invite/register.html?invite=DEMO01"));
    }

    private static Intent page() {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
    }
}
