/*
 * Shows short toasts from text or a string resource and does nothing when the context is null.
 */
package com.project.dlcat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null context shows nothing.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // The resolved text goes through the string overload.
            show(context, context.getString(resId));
        }
    }
}
