package com.project.dlcat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.project.dlcat.base.Constant;
import com.project.dlcat.base.WebViewActivity;

/**
 * The H5 pages: Constant.H5_HOST + path, moved to the server setting like the API.
 */
public class H5Utils {

    public static void jumpUrl(Context context, String path) {
        jumpUrl(context, path, false);
    }

    /**
     * Opens the page in WebViewActivity; isNeedInvite shows its invite button.
     */
    public static void jumpUrl(Context context, String path, boolean isNeedInvite) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY, getUrl(path, null));
        intent.putExtra(WebViewActivity.IS_NEED_INVITE, isNeedInvite);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Full url of path with query (may be null); while someone is logged in login_token is
     * appended so the page knows the member.
     */
    public static String getUrl(String path, String query) {
        // Example: path "a?x=1", query "y=2" and token T give the server-mapped url of a?x=1, then
        // "&y=2&login_token=T".
        StringBuilder url = new StringBuilder(Constant.getServerUrl(Constant.H5_HOST + path));
        if (!TextUtils.isEmpty(query)) {
            // The query and the token are appended as given, without URL encoding.
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(query);
        }
        if (Constant.mLoginInfo != null && !TextUtils.isEmpty(Constant.mLoginInfo.login_token)) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append("login_token=").append(Constant.mLoginInfo.login_token);
        }
        return url.toString();
    }
}
