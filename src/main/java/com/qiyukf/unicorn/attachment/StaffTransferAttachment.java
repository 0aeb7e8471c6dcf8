/*
 * Staff info push (cmd 2) with code, before value, session id, staff id and name, message,
 * exchange, staff type, operator_enable flag, group name and icon URL.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 客服信息推送(2)
 */
@JsonType(value = 2)
public class StaffTransferAttachment extends BaseAttachment {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "before")
    public int before;

    @JsonField(name = "sessionid")
    public long sessionId;

    /**
     * Unlike SessionFromAttachment, staffid is held as a string here.
     */
    @JsonField(name = "staffid")
    public String staffId;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "exchange")
    public String exchange;

    @JsonField(name = "stafftype")
    public int staffType;

    @JsonField(name = "operator_enable")
    public int operatorEnable;

    @JsonField(name = "groupname")
    public String groupName;

    @JsonField(name = "staffname")
    public String staffName;

    @JsonField(name = "iconurl")
    public String iconUrl;
}
