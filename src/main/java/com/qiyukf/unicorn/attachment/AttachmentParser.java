/*
 * Turns a JSON message payload into a typed attachment by reading its integer cmd and looking up
 * the class registered for that value. The constructor registers each attachment class under the
 * value of its @JsonType annotation. parseAttachment then creates the matching class by reflection
 * and lets its fromJson fill the fields. An unknown cmd, or any parse or instantiation error,
 * yields null.
 */
package com.qiyukf.unicorn.attachment;

import android.util.SparseArray;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.nimlib.util.JsonHelper;

import org.json.JSONObject;

import com.qiyukf.unicorn.protocol.annotation.JsonType;

public final class AttachmentParser implements MsgAttachmentParser {

    /**
     * Created on the first getInstance call; the constructor fills the type map, so the map is
     * complete before any parse runs.
     */
    private static AttachmentParser instance;

    /**
     * Keyed by cmd; registering a second class with the same cmd replaces the first.
     */
    private final SparseArray<Class<? extends BaseAttachment>> typeMap = new SparseArray<>();

    private AttachmentParser() {
        register(StaffTransferAttachment.class);
        register(SessionFromAttachment.class);
        register(PlaceholderAttachment.class);
        register(SessionEndAttachment.class);
        register(SessionIdAttachment.class);
        register(ResultCodeAttachment.class);
        register(EvaluationAttachment.class);
        register(RobotAnswerAttachment.class);
        register(QuestionAttachment.class);
        register(MultiEntryAttachment.class);
        register(PushTokenAttachment.class);
        register(SwitchAttachment.class);
        register(LinkCardAttachment.class);
    }

    public static AttachmentParser getInstance() {
        if (instance == null) {
            instance = new AttachmentParser();
        }
        return instance;
    }

    private void register(Class<? extends BaseAttachment> clazz) {
        JsonType jsonType = clazz.getAnnotation(JsonType.class);
        if (null != jsonType) {
            typeMap.put(jsonType.value(), clazz);
        }
    }

    public final BaseAttachment parseAttachment(String content) {
        try {
            //根据cmd判断解析类型
            JSONObject data = JsonHelper.parseObject(content);
            int cmd = JsonHelper.getInt(data, "cmd");
            Class<? extends BaseAttachment> attClazz = typeMap.get(cmd);
            if (null != attClazz) {
                // Needs an accessible no-argument constructor; a failure here lands in the catch
                // below and the method returns null.
                BaseAttachment attachment = attClazz.newInstance();
                attachment.fromJson(data);
                return attachment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates so the SDK's parser interface gets the same typed attachment, or null.
     */
    @Override
    public final MsgAttachment parse(String content) {
        return parseAttachment(content);
    }
}
