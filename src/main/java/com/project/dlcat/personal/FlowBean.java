/*
 * One funds-flow record parsed from the account log list.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class FlowBean extends BaseBean {

    public String add_time;
    public String name;
    public String money;
    public String status;
    public String mark;
}
