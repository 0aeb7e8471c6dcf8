// Stand-in for the messaging SDK's MsgAttachment: a custom message body.
package com.qiyukf.nimlib.sdk.msg.attachment;

public interface MsgAttachment {

    String toJson(boolean send);

    boolean countToUnread();
}
