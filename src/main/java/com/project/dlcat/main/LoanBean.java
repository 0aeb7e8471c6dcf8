/*
 * Describes one loan product as public fields. LoanTabFragment uses several of them for its header
 * card. It shows apr as is, and shows additional_apr only when it parses above zero. It formats
 * tender_amount_min and reads period in days when repay_type is "5", otherwise in months. It
 * compares progress against 100 to pick the buy button state. It passes id to the detail screen.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

public class LoanBean extends BaseBean {

    public int activity_status;
    public String additional_apr;
    public int additional_status;
    public String amount;
    public String apr;
    public String award_proportion;
    public double balance_amount;
    public String category_id;
    public String category_name;

    public String credited_amount;
    public String id;
    public int is_preview;
    public int mobile_exclusive;
    public String  monitor_url;
    public String name;
    public String period;
    public String period_name;
    public float progress;
    public String remain_amount;
    public String remark;
    public String repay_type;
    public String repay_type_name;
    public String sale_date;
    public String serialno;
    public String status;
    public double tender_amount_max;
    public double tender_amount_min;
    public String tender_count;
    public String type;
    public int vip_status;
    public double wait_amount;

}
