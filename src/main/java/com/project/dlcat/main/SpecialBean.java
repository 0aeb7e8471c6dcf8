/*
 * Holds one special-topic article as parsed from a response, with every field kept as a string,
 * including its image address and jump URL.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

public class SpecialBean extends BaseBean {

    public String hits;

    public String image;

    public String id;

    public String add_time;

    public String title;

    public String upd_time;

    public String jumpurl;

    public String source;
    public String summary;
    public String category_id;
    public String author;
}
