/*
 * Gson target for one message; status 1 gets the purple title in MessageAdapter, and a tap there
 * sets it to 2.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class MessageBean extends BaseBean {

    public String id;
    public String send_admin_id;
    public String type;
    public String member_id;
    public long add_time;
    public int status;
    public long send_time;
    public String member_name;
    public String contents;
    public String title;
}
