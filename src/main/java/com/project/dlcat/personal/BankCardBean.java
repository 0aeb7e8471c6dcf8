/*
 * Plain bank card record whose fields are all strings, with no logic of its own.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

/**
 * @description
 * 银行卡
 */
public class BankCardBean extends BaseBean{
	
	public String	bank_card_id;
	public String	bank_nid;
	public String	account;
	public String	id;
	public String	name;
	public String	reserve_phone;
	public String	bank_img;
}
