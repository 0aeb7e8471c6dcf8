/*
 * Holds an account summary as plain public fields with no behavior of its own. Money amounts are
 * kept as strings, the is_ flags as ints (except is_open_bank, a string), and the bank cards as a
 * list of BankCardBean. Other code reads and assigns these fields directly. The shown code does
 * not fix which flag values mean on or off.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;
import com.project.dlcat.personal.BankCardBean;

import java.util.List;

public class AccountInfoBean extends BaseBean {

    public String amount_total;
    public String avatar;
    public String bank_account;
    public String bank_nid;
    public String balance_amount;
    public List<BankCardBean> bankList;

    public int count;

    public String interest_award;
    public int is_assess;
    public int is_auto;
    public int is_email;

    public int is_openauto;
    public String is_open_bank;
    public int is_paypassword;
    public int is_phone;
    public int is_realname;
    public int is_withhold_authoity;
    public String member_name;
    public String save_amount;
    public String third_party_trust_accout;

    public String total_amount;

    public String trust_account;
    public String user_level;
    public String wait_income_amount;


}
