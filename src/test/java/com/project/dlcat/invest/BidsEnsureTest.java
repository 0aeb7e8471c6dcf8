/*
 * Drives the purchase confirmation screen for a loan against the stub server, signed in as the
 * demo member. buyWithCoupon goes through the amount controls, picks a coupon on the card package
 * screen and confirms, then checks the stored investment and the balance. amountRules feeds
 * amounts that each validation step rejects or accepts, and so pins down the order in which the
 * screen checks them. The helper buy clears earlier toasts before typing and tapping, so each
 * assertion sees only the toast from that tap.
 */
package com.project.dlcat.invest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.personal.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BidsEnsureTest extends AppTest {

    private BidsEnsureActivity open(String loanId) throws Exception {
        // The loan id goes under the extra key "loadId", the same key BidsInfoTest sees on the
        // intent that opens this screen.
        return start(BidsEnsureActivity.class, new Intent(RuntimeEnvironment.getApplication(), BidsEnsureActivity.class).putExtra("loadId", loanId));
    }

    /** The shown dialog's view containing the text, or null. */
    private static View dialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
    }

    /** Types the amount and taps buy; the toast it gave, or null. */
    private String buy(BidsEnsureActivity ensure, String amount) throws Exception {
        // Without the reset, toast() could return a toast left by an earlier tap, and a null
        // result would no longer mean that this tap gave no toast.
        ShadowToast.reset();
        type(ensure, R.id.et_edit_tender, amount);
        click(ensure, R.id.btn_ensure_buy);
        return toast();
    }

    @Test
    public void buyWithCoupon() throws Exception {
        login(DEMO);
        BidsEnsureActivity ensure = open("102");
        assertEquals("车贷宝第12期", text(ensure, R.id.tv_loan_name));
        assertEquals("50,000.00", text(ensure, R.id.tv_account_money));
        assertEquals("1000", text(ensure, R.id.et_edit_tender));
        waitFor(() -> "15.86元".equals(text(ensure, R.id.pre_income)));

        // The plus and minus buttons step by 100: 1000 becomes 1100, and two taps down give 900.
        click(ensure, R.id.image_add);
        assertEquals("1100", text(ensure, R.id.et_edit_tender));
        click(ensure, R.id.image_minus);
        click(ensure, R.id.image_minus);
        assertEquals("900", text(ensure, R.id.et_edit_tender));
        CheckBox all = (CheckBox) ensure.findViewById(R.id.cb_invest_all);
        // Investing all fills in the whole balance, 50000 for the demo member; unchecking it puts
        // back the default 1000.
        all.performClick();
        settle();
        assertTrue(all.isChecked());
        assertEquals("50000", text(ensure, R.id.et_edit_tender));
        all.performClick();
        assertEquals("1000", text(ensure, R.id.et_edit_tender));

        click(ensure, R.id.package_content);
        Intent pickIntent = next(ensure);
        assertTrue(pickIntent.getBooleanExtra("isSelectType", false));
        CardPackageActivity pick = start(CardPackageActivity.class, pickIntent);
        View coupon = find(pick, "20元");
        // The matched text view sits deep inside a row, so the loop climbs until the parent is the
        // ListView, then looks up that row's use button.
        while (!(coupon.getParent() instanceof ListView)) {
            coupon = (View) coupon.getParent();
        }
        coupon.findViewById(R.id.tv_use).performClick();
        assertTrue(pick.isFinishing());
        // A coupon result that arrives with an empty amount is refused with the enter-amount
        // toast, so the amount is typed again before the same result is delivered a second time.
        type(ensure, R.id.et_edit_tender, "");
        shadowOf(ensure).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("请输入投资金额", toast());
        type(ensure, R.id.et_edit_tender, "1000");
        shadowOf(ensure).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("20元红包", text(ensure, R.id.tv_package_name));

        assertNull(buy(ensure, "1000"));
        assertNotNull(dialog("投资红包：20元"));
        // The confirm button lives in the dialog's view tree, so it is looked up from the root of
        // the view that shows the confirm text.
        dialog("确认投资").getRootView().findViewById(R.id.ensure_buy).performClick();
        waitFor(ensure::isFinishing);
        assertTrue(next(ensure).getStringExtra(WebViewActivity.URL_KEY).contains("/trust/page/result"));
        // The stub store is read under its own lock, as every access to it in these tests is.
        synchronized (server.store) {
            Store.Investment last = server.store.investments.get(server.store.investments.size() - 1);
            assertEquals("102", last.loan_id);
            assertEquals(1000, last.amount, 0);
            assertEquals("1", last.member_id);
            // 50000 less the 1000 invested, plus the 20 coupon, gives 49020.
            assertEquals(49020, server.store.member(DEMO).balance, 0);
        }
    }

    @Test
    public void amountRules() throws Exception {
        login(DEMO);
        synchronized (server.store) {
            // Setting wait to 3000 leaves 3000 open on loan 103, so 4000 exceeds it while 2000
            // fits.
            server.store.loan("103").wait = 3000;
        }
        BidsEnsureActivity ensure = open("103");
        assertEquals("请输入投资金额", buy(ensure, ""));
        assertEquals("投资金额低于起投金额", buy(ensure, "900"));
        assertEquals("投资金额大于可投金额", buy(ensure, "4000"));
        // 50001 is above the 50000 balance and gets the recharge dialog, not the remaining-amount
        // toast, so the balance check runs before the check against what remains.
        assertNull(buy(ensure, "50001"));
        dialog("去充值").performClick();
        assertEquals(RechargeActivity.class.getName(), next(ensure).getComponent().getClassName());
        assertNull(buy(ensure, "2000"));
        assertNotNull(dialog("投资金额：2000元"));
        // Closing the dialog leaves the order unplaced.
        dialog("确认投资").getRootView().findViewById(R.id.dialog_close).performClick();

        // what remains is below the minimum: only exactly that amount is taken
        synchronized (server.store) {
            server.store.loan("103").wait = 500;
        }
        ensure = open("103");
        // With 500 left, 400 is still below the minimum and 1200 is above what remains; only 500
        // passes.
        assertEquals("投资金额低于起投金额", buy(ensure, "400"));
        assertEquals("投资金额大于可投金额", buy(ensure, "1200"));
        assertNull(buy(ensure, "500"));
        assertNotNull(dialog("投资金额：500元"));

        synchronized (server.store) {
            // A member without an opened custody account gets a dialog to open one in place of the
            // confirm dialog, and the screen stays open.
            server.store.member(DEMO).opened = false;
        }
        ensure = open("103");
        assertNull(buy(ensure, "500"));
        assertNotNull(dialog("开通存管账户"));
        assertFalse(ensure.isFinishing());

        // the member's account info could not be had (the login ended): asked again, no crash
        Constant.mLoginInfo = null;
        ensure = open("103");
        assertEquals("获取数据失败，请重试", buy(ensure, "500"));
    }
}
