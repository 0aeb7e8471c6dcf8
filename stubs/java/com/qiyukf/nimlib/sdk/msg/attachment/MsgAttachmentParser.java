// Stand-in for the messaging SDK's MsgAttachmentParser: turns a message body into an attachment.
package com.qiyukf.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {

    MsgAttachment parse(String attach);
}
