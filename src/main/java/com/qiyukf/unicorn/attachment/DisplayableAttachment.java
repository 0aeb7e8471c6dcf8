/*
 * Base for attachments that can render themselves as plain text for display.
 */
package com.qiyukf.unicorn.attachment;

import android.content.Context;

/**
 * 有直接文本展示的
 */
public abstract class DisplayableAttachment extends BaseAttachment {

    public abstract String toDisplayText(Context context);
}
