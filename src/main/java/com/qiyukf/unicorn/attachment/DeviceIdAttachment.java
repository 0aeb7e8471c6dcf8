/*
 * Carries a device id string under the key deviceid, tagged with cmd 16 when serialized.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

@JsonType(value = 16)
public final class DeviceIdAttachment extends BaseAttachment {

    @JsonField(name = "deviceid")
    public String deviceId;
}
