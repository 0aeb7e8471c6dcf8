/*
 * Exercises MainActivity with the stub server: tab switching, header buttons, double back to exit,
 * home-page content before and after login, and the update dialog through to the downloaded
 * package. Unicorn and MobclickAgent expose static recording fields that are cleared first, so the
 * counts and events seen belong to this test only. Tab switches go through click with a plain
 * index, and most navigation is read back as the next started Intent through open.
 */
package com.project.dlcat.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.login.RegisterStepOneActivity;
import com.project.dlcat.personal.MessageCenterActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void tabsMessagesServiceAndDoubleBack() throws Exception {
        Unicorn.mListeners.clear();
        MobclickAgent.mEvents.clear();
        // The controller is kept so the activity can be driven through pause, stop and destroy at
        // the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        assertEquals("首页", text(main, R.id.title));
        // Creating the screen registers exactly one listener, and destroying it removes it again.
        assertEquals(1, Unicorn.mListeners.size());

        // The integer 1 picks a tab by position; the second tab hides the shared header.
        click(main, 1);
        assertTrue(main.getFragment(1) instanceof ManagerFragment);
        assertEquals(View.GONE, main.findViewById(R.id.base_header).getVisibility());
        click(main, 2);
        assertTrue(main.getFragment(2) instanceof MineFragment);
        click(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.base_header).getVisibility());
        assertEquals("首页", text(main, R.id.title));

        click(main, R.id.left_image);
        assertEquals(MessageCenterActivity.class.getName(), next(main).getComponent().getClassName());
        click(main, R.id.right_image);
        assertEquals(main.getString(R.string.app_name), Unicorn.mLastTitle);
        assertTrue(MobclickAgent.mEvents.contains("Action_Me_userInfo_message"));
        assertTrue(MobclickAgent.mEvents.contains("Action_Loan_Service"));
        assertFalse(main.isFinishing());

        // The first back press only shows a toast; a second press finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Unicorn.mListeners.isEmpty());
    }

    @Test
    public void homePageLoggedOutThenIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.recommand_content);
        waitFor(() -> rows.getChildCount() == 2);
        ViewPager banner = (ViewPager) main.findViewById(R.id.ad_banner);
        // The banner opens at item 300.
        assertEquals(300, banner.getCurrentItem());
        assertEquals("4人", text(main, R.id.total_user));
        assertEquals("39.20万元", text(main, R.id.total_transfer_money));
        assertEquals(R.drawable.icon_msg_empty, leftIcon(main));
        // Logged out, the first row is the new-user gift; its button leads to registration.
        assertNotNull(find(rows.getChildAt(0), "¥88"));
        assertNotNull(find(rows.getChildAt(0), "注册即得新手礼包"));
        rows.getChildAt(0).findViewById(R.id.get_gift).performClick();
        assertEquals(RegisterStepOneActivity.class.getName(), next(main).getComponent().getClassName());
        // Clicks only the banner page under the pager's horizontal centre, scrollX + width/2.
        // Neighbouring pages are also children, so clicking every child would start several pages.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            int centre = banner.getScrollX() + banner.getWidth() / 2;
            if (page.getLeft() <= centre && centre < page.getRight()) {
                page.performClick();
            }
        }
        assertEquals(server.url() + "/activity/banner.html?id=1", next(main).getStringExtra(WebViewActivity.URL_KEY));

        assertEquals(server.url() + "/help/investment-guide.html", open(main, R.id.newer_guid));
        assertEquals(server.url() + "/assetDetail/realtime-data.html", open(main, R.id.newer_data));
        assertEquals(server.url() + "/safe/safety-guarantee.html", open(main, R.id.safe_introduce));
        // Logged out, each of these three entries leads to the fast-login screen.
        for (int id : new int[]{R.id.daily_sign_in, R.id.invite_friend_content, R.id.point_shop_content}) {
            assertEquals(FastLoginActivity.class.getName(), open(main, id));
        }

        login(DEMO);
        // Switching to another tab and back reloads the home page with the logged-in data: three
        // rows and the message-center icon.
        click(main, 1);
        click(main, 0);
        waitFor(() -> rows.getChildCount() == 3 && leftIcon(main) == R.drawable.icon_msg_center);
        assertNotNull(find(rows.getChildAt(0), "期限30天"));
        assertNotNull(find(rows.getChildAt(0), "+2"));
        assertNotNull(find(rows.getChildAt(1), "期限3个月"));
        assertNotNull(find(rows.getChildAt(2), "起投1,000元"));
        rows.getChildAt(0).performClick();
        // Tapping the first row passes its id, "101", to the next screen.
        assertEquals("101", next(main).getStringExtra("loadId"));
        assertEquals(SignInActivity.class.getName(), open(main, R.id.daily_sign_in));
        click(main, R.id.invite_friend_content);
        Intent invite = next(main);
        assertTrue(invite.getBooleanExtra(WebViewActivity.IS_NEED_INVITE, false));
        assertTrue(invite.getStringExtra(WebViewActivity.URL_KEY).startsWith(server.url() + "/invite/inviting-friends.html?login_token="));
        assertTrue(open(main, R.id.point_shop_content).startsWith(server.url() + "/store/IntegralMall.html"));
    }

    @Test
    public void updateSavesTheServedFile() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The update check is asynchronous; the test waits for its dialog to appear.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "发现版本更新"));
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());

        // Runs the download service directly with the Intent the screen asked to start (flags 0,
        // start id 1).
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file the install Intent points to and compares it, byte for byte, with a fresh
        // fetch of the same URL.
        byte[] saved = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(intent.getStringExtra("download_url")).openStream()) {
            byte[] buf = new byte[4096];
            // read returns −1 at end of stream, so the loop stops then.
            for (int n; (n = in.read(buf)) > 0; ) {
                served.write(buf, 0, n);
            }
        }
        assertTrue(saved.length > 0);
        assertArrayEquals(served.toByteArray(), saved);
    }

    /** Taps the view and gives the page url or the screen class it opened. */
    private String open(Activity activity, int id) throws Exception {
        click(activity, id);
        Intent intent = next(activity);
        return intent.hasExtra(WebViewActivity.URL_KEY) ? intent.getStringExtra(WebViewActivity.URL_KEY) : intent.getComponent().getClassName();
    }

    /**
     * Gives the resource id the header's left icon was inflated from, so icon changes can be
     * compared with R.drawable values.
     */
    private static int leftIcon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.left_image)).getDrawable()).getCreatedFromResId();
    }
}
