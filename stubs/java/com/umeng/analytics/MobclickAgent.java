// Stand-in for the analytics SDK's MobclickAgent: records the events it is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    /** Event ids in the order they were sent; tests read (and may clear) it. */
    public static final List<String> mEvents = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        mEvents.add(eventId);
    }
}
