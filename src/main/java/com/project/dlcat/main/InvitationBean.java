/*
 * Holds the share data for an invitation: icon, page URL, title and text.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

public class InvitationBean extends BaseBean {

    public String share_icon;
    public String share_pageUrl;
    public String share_title;
    public String share_content;

}
