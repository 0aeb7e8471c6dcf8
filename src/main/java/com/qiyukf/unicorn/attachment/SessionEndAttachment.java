/*
 * Session end notice (cmd 5) carrying the numeric session id read from sessionid.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

@JsonType(value = 5)
public class SessionEndAttachment extends BaseAttachment {

    @JsonField(name = "sessionid")
    public long sessionId;
}
