/*
 * Link card (cmd 121) with title, description, url, picture, a show number and a note, each filled
 * from the JSON key of the same name.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 卡片，计入未读数(121)
 */
@JsonType(value = 121)
public class LinkCardAttachment extends BaseAttachment {

    @JsonField(name = "title")
    public String title;

    @JsonField(name = "desc")
    public String desc;

    @JsonField(name = "url")
    public String url;

    @JsonField(name = "picture")
    public String picture;

    @JsonField(name = "show")
    public int show;

    @JsonField(name = "note")
    public String note;

    /**
     * Unlike the base default, this type counts toward the unread total.
     */
    @Override
    public boolean countToUnread() {
        return true;
    }
}
