/*
 * Pushes a session id (cmd 6), read as a long from the sessionid key.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 会话id推送(6)
 */
@JsonType(value = 6)
public class SessionIdAttachment extends BaseAttachment {

    @JsonField(name = "sessionid")
    public long sessionId;
}
