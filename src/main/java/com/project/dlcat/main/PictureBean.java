/*
 * Holds one picture's image address as parsed from a response.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

public class PictureBean extends BaseBean {

    /**
     * 	图片的地址
     */
    public String imgurl;

}
