/*
 * Evaluation result (cmd 51); its evaluation_success flag is read separately and written only when
 * toJson is called with cacheTime false.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.nimlib.util.JsonHelper;
import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

import org.json.JSONObject;

/**
 * 有评价(51)
 */
@JsonType(value = 51)
public class EvaluationAttachment extends BaseAttachment {

    @JsonField(name = "evaluation")
    public int evaluation;

    @JsonField(name = "sessionid")
    public int sessionId;

    @JsonField(name = "fromType")
    public String fromType;

    /**
     * Not annotated, so the base mapping neither reads nor writes it; the overrides below handle
     * it.
     */
    public boolean evaluationSuccess;

    @Override
    public final void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        evaluationSuccess = JsonHelper.getBoolean(jsonObject, "evaluation_success");
    }

    @Override
    public String toJson(boolean cacheTime) {
        String json = super.toJson(cacheTime);
        // With cacheTime true the flag is left out of the output.
        if (!cacheTime) {
            JSONObject data = JsonHelper.parseObject(json);
            JsonHelper.putValue(data, "evaluation_success", evaluationSuccess);
            json = data.toString();
        }
        return json;
    }
}
