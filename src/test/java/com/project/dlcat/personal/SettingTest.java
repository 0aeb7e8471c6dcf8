/*
 * Drives the settings and help-centre screens through the PersonalBase helpers and checks what
 * each tap produces: toasts, dial intents, a web page, a customer-service call, and the state left
 * behind by logging out. The first test logs in first because the feedback request needs a member;
 * the second runs without a login. Each tap is followed straight away by the assertion on what it
 * opened. Some helpers therefore depend on the last tap, such as assertDials, which confirms the
 * dialog the previous click showed.
 */
package com.project.dlcat.personal;

import android.content.Intent;

import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.utils.SharedUtil;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends PersonalBase {

    /**
     * Call this right after a click that shows the confirmation dialog. It taps the positive
     * button, then expects the next started intent to dial "tel:" followed by the service_phone
     * string.
     */
    private void assertDials(android.app.Activity screen) throws Exception {
        tapDialog(R.id.widget_dialog_positive);
        Intent dial = next(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + screen.getString(R.string.service_phone), dial.getDataString());
    }

    @Test
    public void settingsFeedbackAboutCallRateAndLogOut() throws Exception {
        // The advise endpoint answers 401 without a member, so the feedback step needs this login.
        login(DEMO);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.help_content);
        AdviceActivity advice = start(AdviceActivity.class, opened(settings, AdviceActivity.class));
        click(advice, R.id.btn_submit_advice);
        assertEquals("请输入您的反馈意见", toast());
        type(advice, R.id.et_advice, "希望增加更多短期项目");
        click(advice, R.id.btn_submit_advice);
        assertTrue(advice.isFinishing());
        // The entry has the form the advise endpoint writes: the member's phone, ": ", then the
        // content. It matches DEMO only because DEMO is the logged-in phone.
        assertEquals(DEMO + ": 希望增加更多短期项目", server.store.advices.get(0));

        click(settings, R.id.about_content);
        opened(settings, AboutUsActivity.class);
        click(settings, R.id.service_phone_content);
        assertDials(settings);
        // No app market is installed in the test environment, so rating the app can only give this
        // toast.
        click(settings, R.id.assess_content);
        assertEquals("未安装应用市场", toast());

        // Seeds a stored phone so that the check after logout can show it was overwritten.
        SharedUtil.getInstance(settings).putString("user_phone", DEMO);
        click(settings, R.id.btn_login_out);
        tapDialog(R.id.widget_dialog_positive);
        assertNull(Constant.mLoginInfo);
        // The default "x" tells the two cases apart: the key must now hold an empty string,
        // because a removed key would return "x".
        assertEquals("", SharedUtil.getInstance(settings).getString("user_phone", "x"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpCentreFaqCallAndOnlineService() throws Exception {
        HelpCenterActivity help = start(HelpCenterActivity.class);
        click(help, R.id.question_one);
        HelpDetailActivity detail = start(HelpDetailActivity.class, opened(help, HelpDetailActivity.class));
        assertEquals(text(help, R.id.question_one), text(detail, R.id.question_name));
        // The answer text reaches the detail screen from the tag of the tapped question view, not
        // from its visible text.
        assertEquals(help.findViewById(R.id.question_one).getTag(), text(detail, R.id.question_detail));

        click(help, R.id.people_service);
        assertDials(help);
        click(help, R.id.account_question);
        assertTrue(page(help).endsWith("/help/accountHelp.html"));
        // mLastSource is static in the Unicorn stub and survives earlier calls. Clearing it first
        // means the not-null check proves this click opened the service.
        Unicorn.mLastSource = null;
        click(help, R.id.online_service);
        assertNotNull(Unicorn.mLastSource);
    }
}
