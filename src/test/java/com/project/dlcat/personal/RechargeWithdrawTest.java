/*
 * Covers recharge and withdrawal. Each one pays through its button, opens the result page and
 * changes the stored balance by the amount. The header's right text then opens FundRecordActivity,
 * filtered to that type, listing the new row. The mistake tests check the refusal toasts, and the
 * withdraw test checks how the amount field filters input and when its button is enabled.
 */
package com.project.dlcat.personal;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.base.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RechargeWithdrawTest extends PersonalBase {

    /** Pays through the screen's button and checks the custodian bank's receipt page opens. */
    private void pay(Activity screen, int money, int button, String amount) throws Exception {
        // The button must be enabled after typing, so the amount passed in has to meet the
        // screen's rule.
        type(screen, money, amount);
        assertTrue(screen.findViewById(button).isEnabled());
        click(screen, button);
        assertTrue(page(screen).contains("/trust/page/result"));
    }

    /** The records screen opened from the header's right text lists the row just made. */
    private void records(Activity screen, String type, String row) throws Exception {
        click(screen, R.id.right_text);
        Intent intent = opened(screen, FundRecordActivity.class);
        // Recharge screens pass "recharge" and withdraw screens pass "draw".
        assertEquals(type, intent.getStringExtra("type"));
        assertNotNull(find(start(FundRecordActivity.class, intent), row));
    }

    @Test
    public void rechargeAndItsRecords() throws Exception {
        login(DEMO);
        RechargeActivity screen = start(RechargeActivity.class);
        assertEquals("工商银行(3445)", text(screen, R.id.bank_card_info));
        pay(screen, R.id.et_input_money, R.id.btn_next_step, "100");
        // DEMO starts with a balance of 50000, so recharging 100 gives 50100; the 0 is the allowed
        // difference when comparing doubles.
        assertEquals(50100, server.store.member(DEMO).balance, 0);
        records(screen, "recharge", "100.00元");
    }

    @Test
    public void rechargeMistakes() throws Exception {
        // A member without an opened account has no bound card, so recharge is refused with a
        // toast.
        login(NOT_OPENED);
        RechargeActivity noCard = start(RechargeActivity.class);
        type(noCard, R.id.et_input_money, "100");
        click(noCard, R.id.btn_next_step);
        assertEquals("请绑定银行卡再充值", toast());

        Constant.mLoginInfo = null;
        login(DEMO);
        RechargeActivity screen = start(RechargeActivity.class);
        // A lone dot counts as no amount.
        type(screen, R.id.et_input_money, ".");
        click(screen, R.id.btn_next_step);
        assertEquals("请输入充值金额", toast());
        // 60000 is above the card's 50000 single-payment limit named in the toast, and the balance
        // stays at 50000.
        type(screen, R.id.et_input_money, "60000");
        click(screen, R.id.btn_next_step);
        assertEquals("超过工商银行单笔限额50000元", toast());
        assertEquals(50000, server.store.member(DEMO).balance, 0);
    }

    @Test
    public void withdrawAndItsRecords() throws Exception {
        login(DEMO);
        WithdrawActivity screen = start(WithdrawActivity.class);
        assertEquals("¥50,000.00", text(screen, R.id.tv_money));
        assertEquals("工商银行(3445)", text(screen, R.id.bank_card_info));
        click(screen, R.id.widthdraw_question);
        assertTrue(page(screen).contains("/help/WithDrawHelp.html"));
        pay(screen, R.id.et_withdraw_money, R.id.btn_withdraw, "100");
        assertTrue(screen.isFinishing());
        assertEquals(49900, server.store.member(DEMO).balance, 0);
        records(screen, "draw", "-100.00元");
    }

    @Test
    public void withdrawAmountRules() throws Exception {
        login(DEMO);
        WithdrawActivity screen = start(WithdrawActivity.class);
        EditText money = (EditText) screen.findViewById(R.id.et_withdraw_money);
        // typed, shown and enabled are read together by index. The field drops a third decimal
        // ("1.234" shows "1.23") and clears a lone dot. The button is enabled for 2.01, 300.5 and
        // 50000 but not for 2, 50000.01 or 80000, so the amount must be above 2 and no more than
        // the 50,000.00 balance.
        String[] typed = {".", "1.234", "2", "2.01", "50000", "50000.01", "300.5", "80000", ""};
        String[] shown = {"", "1.23", "2", "2.01", "50000", "50000.01", "300.5", "80000", ""};
        boolean[] enabled = {false, false, false, true, true, false, true, false, false};
        for (int i = 0; i < typed.length; i++) {
            money.setText(typed[i]);
            // The typed text is used as the assertion message, so a failure names the input that
            // caused it.
            assertEquals(typed[i], shown[i], money.getText().toString());
            assertEquals(typed[i], enabled[i], screen.findViewById(R.id.btn_withdraw).isEnabled());
        }
    }
}
