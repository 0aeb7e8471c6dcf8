/*
 * Switch message (cmd 113); is_open is read as an int, not a boolean.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * (113) 开关
 */
@JsonType(value = 113)
public class SwitchAttachment extends BaseAttachment {

    @JsonField(name = "is_open")
    public int isOpen;
}
