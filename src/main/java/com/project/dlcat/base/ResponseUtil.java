package com.project.dlcat.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.dlcat.R;

import org.json.JSONObject;

/**
 * Reads the API envelope {"code":200,"msg":"...","data":...}.
 */
public class ResponseUtil {

    /**
     * Parses "data" of the response into clazz; null when the response or its data is absent.
     */
    public static <T> T getReponseBean(JSONObject response, Class<T> clazz) {
        // isNull is true both for a missing "data" key and for JSON null.
        if (response == null || response.isNull("data")) {
            return null;
        }
        // toString() gives the JSON text of the data, so clazz can be matched to an object or
        // array.
        return new Gson().fromJson(response.opt("data").toString(), clazz);
    }

    /**
     * The response's "msg"; the network-failure text when there is no response or no message.
     */
    public static String getReponseMsg(Context context, JSONObject response) {
        String msg = response == null ? null : response.optString("msg");
        // An empty "msg" shows the network tip as well.
        return TextUtils.isEmpty(msg) ? context.getString(R.string.header_text_no_net_tip) : msg;
    }
}
