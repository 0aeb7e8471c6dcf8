/*
 * Maps the annotated fields of an attachment to and from JSON by reflection. fromJson copies each
 * @JsonField value into its field according to the field's declared type, then calls onParsed so
 * subclasses can derive extra state from the filled fields. toJson writes cmd from @JsonType plus
 * every non-null annotated field. Only fields declared on the runtime class itself are seen,
 * because getDeclaredFields ignores superclasses.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.nimlib.util.JsonHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;

import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

public abstract class BaseAttachment implements MsgAttachment {

    /**
     * Hook that runs after all annotated fields are set; subclasses use it to expand raw JSON
     * strings into lists.
     */
    protected void onParsed() {
    }

    public void fromJson(JSONObject jsonObject) {
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            JsonField jsonField = field.getAnnotation(JsonField.class);
            if (null == jsonField) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Fields of types other than String and the numeric and boolean kinds listed are
                // left untouched.
                if (field.getType() == String.class) {

                    field.set(this, JsonHelper.getString(jsonObject, jsonField.name()));

                } else if (field.getType() == int.class || field.getType() == Integer.class) {

                    field.setInt(this, JsonHelper.getInt(jsonObject, jsonField.name()));

                } else if (field.getType() == long.class || field.getType() == Long.class) {

                    field.setLong(this, JsonHelper.getLong(jsonObject, jsonField.name()));

                } else if (field.getType() == float.class || field.getType() == Float.class) {

                    field.setFloat(this, (float) JsonHelper.getDouble(jsonObject, jsonField.name()));

                } else if (field.getType() == double.class || field.getType() == Double.class) {

                    field.setDouble(this, JsonHelper.getDouble(jsonObject, jsonField.name()));

                } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {

                    // The value is read as text, so only a string equal to "true", ignoring case,
                    // gives true.
                    field.setBoolean(this, Boolean.valueOf(JsonHelper.getString(jsonObject, jsonField.name())));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onParsed();
    }

    public final int getCmd() {
        JsonType jsonType = getClass().getAnnotation(JsonType.class);
        // Classes without @JsonType report 0.
        return null == jsonType ? 0 : jsonType.value();
    }

    @Override
    public boolean countToUnread() {
        return false;
    }

    @Override
    public String toJson(boolean cacheTime) {
        JSONObject data = new JSONObject();
        JsonHelper.putInt(data, "cmd", getCmd());
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            JsonField jsonField = field.getAnnotation(JsonField.class);
            if (null == jsonField) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(this);
                // Primitive fields box to non-null values and are always written, zero included;
                // null strings are omitted.
                if (null != value) {
                    data.put(jsonField.name(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }
}
