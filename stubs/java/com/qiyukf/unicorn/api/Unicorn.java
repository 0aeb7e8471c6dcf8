// Stand-in for the customer-service SDK's Unicorn entry point: records what it is asked.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    /** Title and source of the last openServiceActivity call. */
    public static String mLastTitle;
    public static ConsultSource mLastSource;

    /** The last user info set, and how many times setUserInfo was called (callers pass null). */
    public static Object mUserInfo;
    public static int mUserInfoCount;

    /** The registered unread-count listeners. */
    public static final List<UnreadCountChangeListener> mListeners = new ArrayList<>();

    public static boolean isServiceAvailable() {
        return true;
    }

    /**
     * Opens nothing, unlike the SDK, which starts its chat screen; the call is only recorded.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        mLastTitle = title;
        mLastSource = source;
    }

    public static void setUserInfo(Object userInfo) {
        mUserInfo = userInfo;
        mUserInfoCount++;
    }

    /** Adds the listener when add is true, otherwise removes it. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (!add) {
            mListeners.remove(listener);
        } else if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
