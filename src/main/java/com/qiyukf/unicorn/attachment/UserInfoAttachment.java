/*
 * User info push (cmd 52) pairing a foreign id with a userinfo value kept as a raw string.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 用户信息推送(52)
 */
@JsonType(value = 52)
public final class UserInfoAttachment extends BaseAttachment {

    @JsonField(name = "foreignid")
    public String foreignId;

    @JsonField(name = "userinfo")
    public String userInfo;
}
