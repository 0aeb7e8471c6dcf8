package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * Describe： As: 签到
 */
public class SignInBean extends BaseBean {

    /**
     * 当前积分总数
     */
    public String credit_point;

    /**
     * 0 为未签到  1 为已签到
     */
    public int status;

    /**
     * 本月签到天数
     */
    public String varies;

    public String latertime;
}
