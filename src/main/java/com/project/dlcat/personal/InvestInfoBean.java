/*
 * Gson target for one investment record, used both for list entries in InvestListAdapter and for
 * the detail object in InvestDetailActivity. Field names must match the JSON keys for the mapping
 * to fill them.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

import java.util.List;

public class InvestInfoBean extends BaseBean {

    public String loan_id;
    public String tender_id;
    public String category_id;
    public String name;
    public String loan_name;
    public String amount;
    public String period;
    public String apr;
    public String award_interest;
    public String bounty_name;
    public String repay_type;
    public String loan_period;
    public String add_time;
    public String success_time;
    public String loan_status;
    public String repay_type_name;
    public String recover_income_all;
    public String period_yes;
    public String expire_time;
    public String term;

    /**
     * Repayment rows, kept in the order received; InvestDetailActivity labels the last one as the
     * principal payment.
     */
    public List<PayBackPlanBean> recover_list;
}
