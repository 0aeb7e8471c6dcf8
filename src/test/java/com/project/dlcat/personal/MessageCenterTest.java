/*
 * News rows open their web page with no login. The second tab first asks for a login, and after a
 * successful result the member's own messages show. A message's status moves from 1 to 2 once its
 * detail is opened.
 */
package com.project.dlcat.personal;

import android.app.Activity;
import android.content.Intent;

import com.project.dlcat.R;
import com.project.dlcat.login.FastLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterTest extends PersonalBase {

    @Test
    public void newsThenMyMessagesAfterLoginAndDetailMarksRead() throws Exception {
        MessageCenterActivity centre = start(MessageCenterActivity.class);
        tapRow(centre, "平台累计成交额突破十亿元");
        assertTrue(page(centre).endsWith("/news/news_details.html?id=601"));

        click(centre, 1);
        Intent ask = opened(centre, FastLoginActivity.class);
        login(DEMO);
        // The login is done outside the login screen, then RESULT_OK is fed to the centre so it
        // reacts as if that screen had succeeded.
        shadowOf(centre).receiveResult(ask, Activity.RESULT_OK, null);
        settle();
        assertEquals(1, server.store.messages.get(0).status);
        tapRow(centre, "投资成功通知");
        MessageDetailActivity detail = start(MessageDetailActivity.class, opened(centre, MessageDetailActivity.class));
        assertEquals("投资成功通知", text(detail, R.id.tv_msg_title));
        assertEquals(server.store.messages.get(0).contents, text(detail, R.id.tv_msg_detail));
        assertEquals(2, server.store.messages.get(0).status);
    }
}
