/*
 * Checks the bank card screens against the stub store. The list screen shows the bound card with
 * its number masked and links to unbind, or to bind when no card is left. The change form names
 * each missing field in screen order, refuses a wrong code, and only then replaces the card.
 */
package com.project.dlcat.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.project.dlcat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankCardTest extends PersonalBase {

    private static final String CARD = "6225880100998877", PHONE = "13512345678";

    @Test
    public void myBankCardListUnbindAndBindWhenEmpty() throws Exception {
        login(DEMO);
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        assertEquals("工商银行", text(cards, R.id.tv_bank_name));
        assertEquals("6222****3445", text(cards, R.id.tv_card_number));
        click(cards, R.id.tv_change_card);
        // page() is used to read the unbind URL that was opened.
        assertTrue(page(cards).contains("/trust/page/unbind"));

        // Removing member "1"'s cards makes a fresh list screen show the add-card row.
        server.store.cards.removeAll(server.store.cardsOf("1"));
        cards = start(MyBankCardActivity.class);
        ((View) find(cards, "添加银行卡").getParent()).performClick();
        settle();
        assertTrue(page(cards).contains("/trust/page/bindcard"));
    }

    /** Each gap of the form is named in screen order; a wrong code is refused; then the card is replaced. */
    @Test
    public void changeBankCardChecksEachFieldThenChanges() throws Exception {
        login(DEMO);
        BankCardBean card = new BankCardBean();
        card.bank_card_id = "6222020200112233445";
        card.reserve_phone = DEMO;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeBankCardActivity.class).putExtra("bankCard", card);
        ChangeBankCardActivity screen = start(ChangeBankCardActivity.class, intent);
        assertEquals(DEMO, text(screen, R.id.old_phone_number));
        // Each submit shows the next toast in this list; the switch then fills in just that field,
        // so the following submit moves on one step. The last step, index 8, fills nothing: the
        // wrong new code is refused.
        String[] steps = {"请获取原手机验证码", "请输入原手机验证码", "请输入银行卡号码", "开户行信息获取失败，请重新输入银行卡号",
            "请选择开户地址", "请输入银行预留手机号码", "请获取验证码", "请输入验证码", "验证码错误"};
        for (int i = 0; i < steps.length; i++) {
            click(screen, R.id.btn_open_account);
            assertEquals(steps[i], toast());
            switch (i) {
                case 0: click(screen, R.id.get_old_code); break;
                case 1: type(screen, R.id.edit_code, server.store.lastCode(DEMO)); break;
                case 2: type(screen, R.id.bank_card_number, CARD); break;
                case 3: pick(screen, R.id.open_bank_name, "农业银行"); break;
                case 4: pick(screen, R.id.area_content, "江苏省", "南京市"); break;
                // Before the valid number, a seven-digit phone is refused when asking for a code.
                case 5:
                    type(screen, R.id.phone_number, "1351234");
                    click(screen, R.id.get_new_code);
                    assertEquals("请输入正确的手机号码", toast());
                    type(screen, R.id.phone_number, PHONE);
                    break;
                case 6: click(screen, R.id.get_new_code); break;
                case 7: type(screen, R.id.edit_new_code, wrongCode(PHONE)); break;
                default: break;
            }
        }
        // After the refusal the old card is still stored.
        assertEquals("6222020200112233445", server.store.cardsOf("1").get(0).account);
        // Idling 60 seconds lets the old-code button become enabled again, so fresh codes can be
        // requested.
        idle(60000);
        assertTrue(screen.findViewById(R.id.get_old_code).isEnabled());
        click(screen, R.id.get_old_code);
        type(screen, R.id.edit_code, server.store.lastCode(DEMO));
        click(screen, R.id.get_new_code);
        type(screen, R.id.edit_new_code, server.store.lastCode(PHONE));
        click(screen, R.id.btn_open_account);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Store.Card> cards = server.store.cardsOf("1");
        assertEquals(1, cards.size());
        // The picked bank and the picked province and city are stored as bank_nid, prov_id and
        // area_id.
        assertEquals(CARD + " ABC " + PHONE + " 320000 320100",
            cards.get(0).account + " " + cards.get(0).bank_nid + " " + cards.get(0).reserve_phone + " " + cards.get(0).prov_id + " " + cards.get(0).area_id);
    }
}
