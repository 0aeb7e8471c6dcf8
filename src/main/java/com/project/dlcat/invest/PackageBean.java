package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

/**
 * Amounts, limits and end_time are strings. Only type and status are ints.
 */
public class PackageBean extends BaseBean {
	
	public String bounty_id;//随色赏id
	public String bounty_tender_min_money;//大于多少元才享受该福利
	public String name;// 名称
	public String amount;//金额
	public String bounty_tender_period;//存期限制
	public String end_time;//结束时间戳
	public int type;
	public int status;//是否弹出按钮
}
