/*
 * Tests the account tab of MainActivity. Logged out, it shows a login tip and a placeholder
 * balance, and withdraw opens nothing. Logged in, it shows the account, and each entry opens its
 * own screen. For a member without an opened account, withdraw, recharge and bank card bring up an
 * open-account dialog. If the open-account request gets no data, a toast shows. mineTab clears the
 * shared MineFragment.mAccountInfo before setup and then switches to tab index 2.
 */
package com.project.dlcat.personal;

import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MineTest extends PersonalBase {

    private MainActivity mineTab(ActivityController<MainActivity> main) throws Exception {
        // The field is static and outlives one activity, so clearing it keeps account data from an
        // earlier test off this tab.
        MineFragment.mAccountInfo = null;
        main.setup();
        settle();
        click(main.get(), 2);
        return main.get();
    }

    @Test
    public void mineShowsTipOrAccountAndOpensEntries() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = mineTab(controller);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_content).getVisibility());
        assertEquals("- -", text(main, R.id.can_use_money));
        click(main, R.id.btn_login);
        opened(main, FastLoginActivity.class);
        click(main, R.id.tv_withdraw);
        // While logged out, tapping withdraw starts no screen.
        assertNull(next(main));

        login(DEMO);
        // Pausing and resuming the activity is what brings the tab up to date with the login done
        // outside it.
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.tip_content).getVisibility());
        assertEquals("50000.00", text(main, R.id.can_use_money));
        assertEquals("理财达人", text(main, R.id.tv_user_name));
        int[] ids = {R.id.iv_user_image, R.id.setting_content, R.id.tv_withdraw, R.id.tv_recharge, R.id.invest_record,
            R.id.invest_record_calender, R.id.finacial_record, R.id.bank_card_content, R.id.red_pkg_content, R.id.help_center_content};
        Class<?>[] screens = {PersonalSettingActivity.class, SettingActivity.class, WithdrawActivity.class, RechargeActivity.class,
            MyInvestmentActivity.class, PayBackPlanActivity.class, FundRecordActivity.class, MyBankCardActivity.class,
            CardPackageActivity.class, HelpCenterActivity.class};
        // ids and screens are paired by index, so both arrays must keep the same length and order.
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            opened(main, screens[i]);
        }
        click(main, R.id.info_content);
        assertTrue(page(main).contains("/fundStatistics/fund-statistics.html"));
    }

    @Test
    public void mineOffersOpenAccountUntilOpened() throws Exception {
        login(NOT_OPENED);
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class));
        tapDialog(R.id.close_image);
        // Each of these three entries shows the open-account dialog instead of a screen; choosing
        // not to open closes the dialog before the next tap.
        for (int id : new int[]{R.id.tv_withdraw, R.id.tv_recharge, R.id.bank_card_content}) {
            click(main, id);
            assertNull(next(main));
            tapDialog(R.id.do_not_open_account);
        }
        click(main, R.id.tv_recharge);
        tapDialog(R.id.open_account);
        assertTrue(page(main).contains("/trust/page/register"));

        // After answerWithoutData(), asking to open an account shows a failure toast and starts no
        // screen.
        answerWithoutData();
        click(main, R.id.tv_recharge);
        tapDialog(R.id.open_account);
        assertEquals("获取数据失败，请重试", toast());
        assertNull(next(main));
    }
}
