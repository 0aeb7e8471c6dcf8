/*
 * Holds an id, a display name and a type, all as strings.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

public class LoanSafetyBean extends BaseBean {
	public String id;
	public String name;//用来显示
    public String type;//是否等同
}
