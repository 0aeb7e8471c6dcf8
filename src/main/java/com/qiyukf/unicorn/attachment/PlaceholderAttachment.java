package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * (4)
 */
@JsonType(value = 4)
public class PlaceholderAttachment extends BaseAttachment {
}
