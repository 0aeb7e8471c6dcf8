/*
 * Receives the fields of a login response through ResponseUtil.getReponseBean; every field is a
 * public String, including the count and the time.
 */
package com.project.dlcat.login;

import com.project.dlcat.base.BaseBean;

public class LoginInfoBean extends BaseBean {
    public String id;
    public String name;
    public String phone;
    public String email;
    public String login_token;
    public String check_status;
    public String status;
    public String count;
    public String lastlogin_ip;
    public String lastlogin_time;
    public String trust_account;
    public String role;
}
