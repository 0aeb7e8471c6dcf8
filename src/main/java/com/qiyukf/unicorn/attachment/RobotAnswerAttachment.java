/*
 * Robot answer (cmd 60) with a label, a raw answer_list JSON string and an operator hint. After
 * the base fields are set, onParsed turns answer_list into AnswerItem objects. toDisplayText
 * builds the shown text from the label, the items and the hint.
 */
package com.qiyukf.unicorn.attachment;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qiyukf.nim.uikit.session.emoji.EmojiTextHelper;
import com.qiyukf.nimlib.util.JsonHelper;
import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 机器人回答(60)
 */
@JsonType(value = 60)
public class RobotAnswerAttachment extends DisplayableAttachment {

    public static final class AnswerItem {

        public long id;

        public String question;

        public String answer;
    }

    @JsonField(name = "answer_label")
    public String answerLabel;

    /**
     * Kept as text and written back by toJson; answers is rebuilt from it on each fromJson.
     */
    @JsonField(name = "answer_list")
    private String answerList;

    @JsonField(name = "operator_hint_desc")
    public String operatorHintDesc;

    public List<AnswerItem> answers;

    @Override
    public final String toDisplayText(Context context) {
        StringBuilder builder = new StringBuilder();
        // With no label and exactly one item, that item's answer is shown directly. Otherwise the
        // label comes first, then each item's question on its own line; for example, label "See"
        // with two items gives "See\r\nQ1\r\nQ2".
        if (TextUtils.isEmpty(this.answerLabel) && this.answers != null && this.answers.size() == 1) {
            builder.append(this.answers.get(0).answer);
        } else {
            if (!TextUtils.isEmpty(this.answerLabel)) {
                builder.append(this.answerLabel);
            }
            if (this.answers != null) {
                for (AnswerItem item : this.answers) {
                    builder.append("\r\n");
                    builder.append(item.question);
                }
            }
        }
        if (!TextUtils.isEmpty(this.operatorHintDesc)) {
            // The hint gets a line break only when text precedes it; a single answer "Hi" plus
            // hint "Call" gives "Hi\r\nCall".
            if (builder.length() > 0) {
                builder.append("\r\n");
            }
            builder.append(this.operatorHintDesc);
        }
        return EmojiTextHelper.formatText(context, builder.toString()).toString();
    }

    @Override
    protected final void onParsed() {
        JSONArray array = JsonHelper.parseArray(this.answerList);
        // answers stays null when there is no array.
        if (array == null) {
            return;
        }
        this.answers = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject dataJson = JsonHelper.getObjectAt(array, i);
            AnswerItem answerItem = new AnswerItem();
            answerItem.id = JsonHelper.getLong(dataJson, "id");
            answerItem.question = JsonHelper.getString(dataJson, "question");
            answerItem.answer = JsonHelper.getString(dataJson, "answer");
            this.answers.add(answerItem);
        }
    }
}
