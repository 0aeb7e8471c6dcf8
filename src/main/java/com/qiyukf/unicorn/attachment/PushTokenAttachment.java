/*
 * Push token message (cmd 110) carrying the token string from the push_token key.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * pushtoken推送(110)
 */
@JsonType(value = 110)
public class PushTokenAttachment extends BaseAttachment {

    @JsonField(name = "push_token")
    public String pushToken;
}
