/*
 * Holds one notice or news item as parsed from the notice list response.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * As: 公告 或 资讯
 */
public class NoticeBean extends BaseBean {

    public String id;

    public String title;

    public String add_time;

    public String upd_time;
    /**
     * 1为是   0为否
     */
    public String is_highlight;

    public String summary;

    public int type;
}
