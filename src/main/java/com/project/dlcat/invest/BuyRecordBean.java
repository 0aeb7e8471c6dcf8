/*
 * Holds one purchase record: time, member name and amount, as strings.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

public class BuyRecordBean extends BaseBean{
	public String add_time;
	public String member_name;
	public String amount;
}
