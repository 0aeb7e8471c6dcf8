/*
 * Result code message (cmd 15) holding the code and before values as ints.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * code(15)
 */
@JsonType(value = 15)
public class ResultCodeAttachment extends BaseAttachment {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "before")
    public int before;
}
