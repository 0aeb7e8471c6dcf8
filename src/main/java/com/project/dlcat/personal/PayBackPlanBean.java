/*
 * Gson-mapped fields of one repayment row, filled from the repay_list entries of the day-plan
 * reply.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class PayBackPlanBean extends BaseBean {

    public String id;
    public String loan_name;
    public String period;
    public String period_no;
    public String amount;
    public String recover_amount;
    public int status;
    public String recover_time;
}
