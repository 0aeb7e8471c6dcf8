/*
 * Data holder for a repayment plan: amount totals kept as strings, the plan's entries, and a list
 * of repayment dates.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

import java.util.List;

public class BackPlanBean extends BaseBean {
	public String	now_date;
	public String	total_amount; // 总额
	public String	wait_amount; // 待收
	public String	incom_amount; // 收益
	public List<PayBackPlanBean>	repay_list;
	public List<Time>	repay_date;
	class Time{
		public String	repay_dateymd;
	}
}
