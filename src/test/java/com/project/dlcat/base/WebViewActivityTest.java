/*
 * Drives WebViewActivity through its shadow WebView and checks several things. It checks which URL
 * or HTML the intent extras make it load, and how its WebViewClient follows links and closes on a
 * trust result with isAutoClose. It checks how the title-bar back image and the back key go back
 * before finishing. It checks the share chooser from the invite page after login. Finally it
 * checks how the WebChromeClient answers a geolocation prompt through a dialog and a file request
 * through camera intents. page() builds the base intent that each case adds extras to.
 */
package com.project.dlcat.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.personal.PersonalSettingTest;
import com.project.dlcat.utils.H5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    @Test
    public void urlHistoryBackAndAutoClose() throws Exception {
        String guide = server.url() + "/help/investment-guide.html";
        // The URL is passed with its first seven characters cut off, yet the full address must be
        // loaded, so the activity has to restore that prefix.
        WebViewActivity web = start(WebViewActivity.class, page().putExtra(WebViewActivity.URL_KEY, guide.substring(7)));
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.web));
        assertEquals(guide, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.btn_invite).getVisibility());
        WebViewClient client = shadow.getWebViewClient();
        // Only the last link is checked, which shows each followed link is loaded into the same
        // WebView.
        client.shouldOverrideUrlLoading((WebView) web.findViewById(R.id.web), server.url() + "/help/accountHelp.html");
        client.shouldOverrideUrlLoading((WebView) web.findViewById(R.id.web), server.url() + "/help/rechargeHelp.html");
        assertEquals(server.url() + "/help/rechargeHelp.html", shadow.getLastLoadedUrl());
        // the stand-in WebView keeps no history of its own
        shadow.setCanGoBack(true);
        // The left image and the first back key each call goBack without finishing. The test
        // expects the next back key to finish the activity.
        click(web, R.id.left_image);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());

        WebViewActivity trust = start(WebViewActivity.class, page().putExtra(WebViewActivity.URL_KEY, server.url() + "/trust/page/result?msg=ok"));
        WebView trustWeb = (WebView) trust.findViewById(R.id.web);
        // A link carrying isAutoClose=1 on the trust result page must finish the activity with
        // RESULT_OK.
        shadowOf(trustWeb).getWebViewClient().shouldOverrideUrlLoading(trustWeb, server.url() + "/trust/page/result?isAutoClose=1");
        assertTrue(trust.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trust).getResultCode());
    }

    @Test
    public void contentAndInviteShare() throws Exception {
        // With CONTENT_KEY the HTML is loaded as data with a base URL instead of a URL. With no
        // extras at all, the title falls back to the load-failure text.
        WebViewActivity content = start(WebViewActivity.class, page().putExtra(WebViewActivity.TITLE_KEY, "协议")
                .putExtra(WebViewActivity.CONTENT_KEY, "<p>条款</p>"));
        assertEquals("协议", text(content, R.id.title));
        assertEquals("<p>条款</p>", shadowOf((WebView) content.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
        assertEquals("加载数据失败", text(start(WebViewActivity.class), R.id.title));

        login(DEMO);
        // The expected share link ends in invite=DEMO01, and it is read only after logging in as
        // DEMO.
        WebViewActivity invite = start(WebViewActivity.class, page().putExtra(WebViewActivity.IS_NEED_INVITE, true)
                .putExtra(WebViewActivity.URL_KEY, H5Utils.getUrl("/invite/inviting-friends.html", null)));
        click(invite, R.id.btn_invite);
        // peek leaves the intent queued for next() to take. The share arrives wrapped in a
        // chooser, so the send intent itself is read from EXTRA_INTENT.
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent share = next(invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("邀请好友，一起赚收益", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.url() + "/invite/register.html?invite=DEMO01"));
    }

    @Test
    public void locationAskAndFileChooser() throws Exception {
        WebViewActivity web = start(WebViewActivity.class, page().putExtra(WebViewActivity.URL_KEY, server.url() + "/help/investment-guide.html"));
        WebView view = (WebView) web.findViewById(R.id.web);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        Object[] location = new Object[3];
        // The callback runs only when the dialog's 允许 button is clicked, and it gets the origin,
        // allow true and retain false.
        chrome.onGeolocationPermissionsShowPrompt("https://m.dlcat.example", (origin, allow, retain) -> {
            location[0] = origin;
            location[1] = allow;
            location[2] = retain;
        });
        assertNull(location[0]);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "允许").performClick();
        assertArrayEquals(new Object[]{"https://m.dlcat.example", true, false}, location);

        // two camera apps write where the answer is looked for
        for (String app : new String[]{"one.camera", "two.camera"}) {
            // Each package registered for ACTION_IMAGE_CAPTURE should yield one camera intent in
            // the chooser's EXTRA_INITIAL_INTENTS, two here.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = app;
            camera.activityInfo.name = app + ".Shoot";
            shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        }
        // MediaStore.AUTHORITY is mapped to PersonalSettingTest.Media, so any MediaStore call
        // during file choosing reaches that provider.
        Robolectric.setupContentProvider(PersonalSettingTest.Media.class, MediaStore.AUTHORITY);
        Uri[][] chosen = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(view, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        Intent chooser = next(web);
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, cameras.length);
        // Both camera intents must write to one EXTRA_OUTPUT file, and it must not be a directory.
        Uri out = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(out, ((Intent) cameras[1]).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertFalse(new File(out.getPath()).isDirectory());
        // The result comes back with null data after two bytes are written to the output file. The
        // test expects the callback to receive that file's Uri.
        Files.write(new File(out.getPath()).toPath(), new byte[]{1, 2});
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{out}, chosen[0]);
    }

    /**
     * An explicit intent for WebViewActivity on the application context; each case adds its own
     * extras.
     */
    private static Intent page() {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
    }
}
