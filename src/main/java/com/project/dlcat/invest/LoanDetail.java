package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

/**
 * Only progress and is_company are ints. Every other value, including amounts and dates, is text.
 */
public class LoanDetail extends BaseBean{

	public String company_name;//单位名称
	public String real_name;//用户姓名
	public String account;//身份账号
	public int progress;//余额获取进度
	public String real_card;//身份证号
	public String real_city;//居住城市
	public int is_company; //是否为公司职员
	public String establishment_date;//公司成立日期
	public String verify_admin_name;//补充资料录入人
	public String balacne_amount;//余额
	public String background_invest;//投资背景
}
