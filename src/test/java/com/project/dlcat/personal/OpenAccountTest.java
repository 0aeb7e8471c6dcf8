/*
 * Fills the open-account form one field at a time, pressing submit before each step so that every
 * missing or wrong entry raises its own toast in screen order. It then submits the code the server
 * store last issued and checks the stored member and card.
 */
package com.project.dlcat.personal;

import com.project.dlcat.R;

import org.junit.Test;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OpenAccountTest extends PersonalBase {

    /** Each gap of the form is named in screen order; a wrong code is refused; then the account opens. */
    @Test
    public void openAccountChecksEachFieldThenOpens() throws Exception {
        login(NOT_OPENED);
        OpenAccountActivity screen = start(OpenAccountActivity.class);
        String[] steps = {"请输入姓名", "请输入身份证号码", "请输入银行卡号码", "开户行信息获取失败，请重新输入银行卡号",
            "请选择开户地址", "请输入银行预留手机号码", "请获取验证码", "请输入验证码", "验证码错误"};
        // Step i's toast is asserted first, then case i fills exactly the field that toast asked
        // for, so steps and cases must stay aligned.
        for (int i = 0; i < steps.length; i++) {
            click(screen, R.id.btn_open_account);
            assertEquals(steps[i], toast());
            switch (i) {
                case 0: type(screen, R.id.user_name, "李四"); break;
                case 1: type(screen, R.id.card_id, "110101199203031234"); break;
                case 2: type(screen, R.id.bank_card_number, "6228480012345678"); break;
                // The bank name comes from a picker screen; the step-3 toast shows that typing the
                // card number alone did not fill it.
                case 3: pick(screen, R.id.open_bank_name, "农业银行"); break;
                case 4: pick(screen, R.id.area_content, "浙江省", "杭州市"); break;
                case 5:
                    type(screen, R.id.phone_number, "139000");
                    // A six-digit number is refused when a code is requested, and a valid phone
                    // then replaces it.
                    click(screen, R.id.get_bank_code);
                    assertEquals("请输入正确的手机号码", toast());
                    type(screen, R.id.phone_number, NOT_OPENED);
                    break;
                case 6:
                    click(screen, R.id.get_bank_code);
                    assertFalse(screen.findViewById(R.id.get_bank_code).isEnabled());
                    break;
                case 7: type(screen, R.id.edit_code, wrongCode(NOT_OPENED)); break;
                default: break;
            }
        }
        // After all nine refusals, the member must still be unopened.
        assertFalse(server.store.member(NOT_OPENED).opened);
        type(screen, R.id.edit_code, server.store.lastCode(NOT_OPENED));
        click(screen, R.id.btn_open_account);
        assertTrue(page(screen).contains("/trust/page/result"));
        Store.Member me = server.store.member(NOT_OPENED);
        assertEquals("李四 true", me.real_name + " " + me.opened);
        Store.Card card = server.store.cardsOf(me.id).get(0);
        // The card must keep the typed number together with the codes stored for the picked bank
        // and area.
        assertEquals("6228480012345678 ABC 330000 330100", card.account + " " + card.bank_nid + " " + card.prov_id + " " + card.area_id);
    }
}
