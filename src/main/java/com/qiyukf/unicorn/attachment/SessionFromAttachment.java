/*
 * Describes where a session started (cmd 1). It holds the source page, title, custom text, entry,
 * group and staff ids, staff type, version, source type and subtype, bundle id, source IP and
 * foreign id, each mapped from the JSON key in its annotation.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

@JsonType(value = 1)
public class SessionFromAttachment extends BaseAttachment {

    @JsonField(name = "fromPage")
    public String fromPage;

    @JsonField(name = "fromTitle")
    public String fromTitle;

    @JsonField(name = "fromCustom")
    public String fromCustom;

    @JsonField(name = "entryid")
    public long entryId;

    @JsonField(name = "groupid")
    public long groupId;

    @JsonField(name = "staffid")
    public long staffId;

    @JsonField(name = "stafftype")
    public int staffType;

    @JsonField(name = "version")
    public int version;

    @JsonField(name = "fromType")
    public String fromType;

    @JsonField(name = "fromSubType")
    public String fromSubType;

    @JsonField(name = "bundleid")
    public String bundleId;

    @JsonField(name = "fromIp")
    public String fromIp;

    @JsonField(name = "foreignid")
    public String foreignId;
}
