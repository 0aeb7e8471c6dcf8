/*
 * Carries one banner entry: an image reference and a jump URL string.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

public class BannerBean extends BaseBean {

    public String image;
    public String jumpurl;
}
