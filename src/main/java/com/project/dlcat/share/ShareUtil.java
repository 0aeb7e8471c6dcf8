package com.project.dlcat.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享：sends the bean as text through the system chooser.
 */
public class ShareUtil {

    /**
     * The subject is the title; the text is the content followed by the link.
     */
    public static void share(Activity activity, ShareBean bean) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(bean.content)) {
            text.append(bean.content);
        }
        if (!TextUtils.isEmpty(bean.clickUrl)) {
            // The space only separates the two parts: content "Hi" and link L give "Hi L". Either
            // part alone is sent as is.
            text.append(text.length() > 0 ? " " : "").append(bean.clickUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser lets the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
