/*
 * Area record with name, id and area code, filled by Gson.
 */
package com.project.dlcat.utils.area;

import com.project.dlcat.base.BaseBean;

/**
 * 地区实体类
 */
public class AreaBean extends BaseBean {

    public String name, id, area_code;
}
