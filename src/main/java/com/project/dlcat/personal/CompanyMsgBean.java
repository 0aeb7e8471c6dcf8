/*
 * Row data for one company news item: title, add time and tap link.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

/**
 * 公司动态消息列表bean
 */
public class CompanyMsgBean extends BaseBean {

    public String add_time;
    public String title;

    public String jumpurl;
}
