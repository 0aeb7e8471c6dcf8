package com.project.dlcat.share;

/**
 * 分享内容
 */
public class ShareBean {

    /**
     * Goes out as EXTRA_SUBJECT; content and clickUrl make up the text.
     */
    public String title;
    public String content;
    /** The page the shared text links to. */
    public String clickUrl;
    /** Icon of the share; a text share through the system chooser does not carry it. */
    public String imageUrl;
}
