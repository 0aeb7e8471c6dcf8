/*
 * Question (cmd 63) with its text and a long id; the display text is the question string
 * unchanged, with no emoji formatting.
 */
package com.qiyukf.unicorn.attachment;

import android.content.Context;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 问题(63)
 */
@JsonType(value = 63)
public class QuestionAttachment extends DisplayableAttachment {

    @JsonField(name = "question")
    public String question;

    @JsonField(name = "questionid")
    public long questionId;

    @Override
    public final String toDisplayText(Context context) {
        return this.question;
    }
}
