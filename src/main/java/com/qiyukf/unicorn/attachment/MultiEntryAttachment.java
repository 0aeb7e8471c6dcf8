/*
 * Holds a message plus a list of entries (cmd 90). The entries arrive as a JSON array string: the
 * base mapper stores it in entriesJson, and onParsed expands it into EntryItem objects.
 * toDisplayText then joins the entry labels under the message. clickable is read in fromJson with
 * a default of true, and like entries it stays outside the annotated mapping.
 */
package com.qiyukf.unicorn.attachment;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qiyukf.nim.uikit.session.emoji.EmojiTextHelper;
import com.qiyukf.nimlib.util.JsonHelper;
import com.qiyukf.unicorn.protocol.annotation.JsonField;
import com.qiyukf.unicorn.protocol.annotation.JsonType;

/**
 * 多个入口(90)
 */
@JsonType(value = 90)
public class MultiEntryAttachment extends DisplayableAttachment {

    public static final class EntryItem {

        public int type;

        public long id;

        public long entryId;

        public String label;

        /**
         * Returns id only for type 1, otherwise 0; for example, type 2 with id 7 gives 0 here and
         * 7 from getSecondaryId.
         */
        public final long getPrimaryId() {
            return this.type == 1 ? this.id : 0;
        }

        public final long getSecondaryId() {
            return this.type == 2 ? this.id : 0;
        }
    }

    @JsonField(name = "message")
    public String message;

    /**
     * Raw array text that toJson writes back, so the entries survive a round trip even though the
     * list itself isn't serialized.
     */
    @JsonField(name = "entries")
    private String entriesJson;

    @JsonField(name = "iconurl")
    public String iconUrl;

    /**
     * Stays null until onParsed finds a parsable array.
     */
    public List<EntryItem> entries;

    public boolean clickable;

    @Override
    public final String toDisplayText(Context context) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.message)) {
            builder.append(this.message);
        }
        if (this.entries != null) {
            // Each label goes on its own line: message "Pick" with labels A and B gives
            // "Pick\r\nA\r\nB"; with an empty message the text starts with a line break.
            for (EntryItem item : this.entries) {
                builder.append("\r\n").append(item.label);
            }
        }
        return EmojiTextHelper.formatText(context, builder.toString()).toString();
    }

    @Override
    protected final void onParsed() {
        JSONArray array = JsonHelper.parseArray(this.entriesJson);
        if (array == null) {
            return;
        }
        this.entries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            EntryItem entryItem = new EntryItem();
            JSONObject dataJson = JsonHelper.getObjectAt(array, i);
            entryItem.type = JsonHelper.getInt(dataJson, "type");
            entryItem.id = JsonHelper.getLong(dataJson, "id");
            entryItem.label = JsonHelper.getString(dataJson, "label");
            entryItem.entryId = JsonHelper.getLong(dataJson, "entryid");
            this.entries.add(entryItem);
        }
    }

    @Override
    public final void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        try {
            // A missing key throws JSONException, which falls back to true.
            this.clickable = (Boolean) jsonObject.get("clickable");
        } catch (JSONException e) {
            this.clickable = true;
        }
    }

    @Override
    public String toJson(boolean cacheTime) {
        String json = super.toJson(cacheTime);
        if (!cacheTime) {
            JSONObject data = JsonHelper.parseObject(json);
            JsonHelper.putValue(data, "clickable", this.clickable);
            json = data.toString();
        }
        return json;
    }
}
