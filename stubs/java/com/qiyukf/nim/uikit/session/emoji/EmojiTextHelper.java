// Stand-in for the messaging UI kit's EmojiTextHelper: emoji are not drawn, the text is kept as it is.
package com.qiyukf.nim.uikit.session.emoji;

import android.content.Context;

public class EmojiTextHelper {

    public static CharSequence formatText(Context context, String text) {
        return text;
    }
}
