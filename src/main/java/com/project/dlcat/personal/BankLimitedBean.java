/*
 * Plain record of a bank's single-transaction and daily card limits, stored as strings.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

/**
 * @description
 * 支付限额
 */
public class BankLimitedBean extends BaseBean {
	
	public String	OpenBankId;
	public String	SingleTransQuota;
	public String	CardDailyTransQuota;
}
