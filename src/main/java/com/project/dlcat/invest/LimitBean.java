/*
 * Holds one bank's id, logo, name, and single and daily limits as strings.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

public class LimitBean extends BaseBean{
	public String bank_nid;
	public String logo_url;
	public String bank_name;
	public String single_amount;
	public String daily_amount;
}
