/*
 * Checks the notice list: the first notice's row and the web page it opens, then paging against
 * the stub server. The paging test covers the failure view and its retry, loading a further page,
 * the end of the data and the empty view. pull() fakes the drag gestures that
 * PullToRefreshListView turns into refreshes or next-page loads.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;

import stubs.api.ApiServer;
import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class NoticeListActivityTest extends AppTest {

    @Test
    public void noticeOpensItsPage() throws Exception {
        NoticeListActivity notices = start(NoticeListActivity.class);
        assertEquals("平台公告", text(notices, R.id.title));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // Rows arrive asynchronously; the stub store starts with three notices.
        waitFor(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        TextView name = (TextView) first.findViewById(R.id.tv_name);
        assertEquals("春节期间回款安排公告", name.getText().toString());
        assertEquals(ContextCompat.getColor(notices, R.color.orange), name.getCurrentTextColor());
        assertNotNull(find(first, "春节期间回款顺延至节后第一个工作日。"));

        // Clicking the first row opens WebViewActivity with a title and a detail URL carrying the
        // notice id 501.
        list.performItemClick(first, 0, 0);
        Intent page = next(notices);
        assertEquals("公告详情", page.getStringExtra(WebViewActivity.TITLE_KEY));
        String url = server.url() + "/notice/notice_details.html?id=501";
        assertEquals(url, page.getStringExtra(WebViewActivity.URL_KEY));
        WebViewActivity web = start(WebViewActivity.class, page);
        assertEquals("公告详情", text(web, R.id.title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void pagedListFailedViewPagesAndEmptyView() throws Exception {
        // With the server stopped, the first load fails and the failure view appears; its parent
        // is the view that retries on click.
        server.stop();
        NoticeListActivity notices = start(NoticeListActivity.class);
        waitFor(() -> find(notices, "加载失败") != null);
        View failed = (View) find(notices, "加载失败").getParent();

        // The new server starts on port 0 and so may get another URL; the system property is set
        // to it before the retry.
        server = ApiServer.start(0);
        System.setProperty("dlcat.server", server.url());
        // The three stored notices plus these 22 make 25: a first page of 20 and a second page of
        // 5.
        for (int i = 0; i < 22; i++) {
            Store.Notice notice = new Store.Notice();
            notice.id = "9" + i;
            notice.title = "公告" + i;
            notice.add_time = "2025-01-01";
            server.store.notices.add(notice);
        }
        failed.performClick();
        PullToRefreshListView pull = (PullToRefreshListView) notices.findViewById(R.id.pull_to_refresh_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertFalse(failed.isShown());
        // While more pages may exist, pulling works at both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        pull(pull, true);
        waitFor(() -> list.getAdapter().getCount() == 25);
        pull(pull, true);
        // A pull past the last page only shows the no-data toast, keeps 25 rows and limits pulling
        // to the start.
        waitFor(() -> notices.getString(R.string.no_data).equals(toast()));
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        // With the store emptied, a refresh from the top leaves zero rows and shows the empty
        // view.
        server.store.notices.clear();
        pull(pull, false);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertNotNull(find(notices, "暂无数据"));
    }

    /** Pulls the list down at its top, or up at its end. */
    private void pull(PullToRefreshListView pull, boolean up) {
        ListView list = pull.getRefreshableView();
        // Scrolls to the end for a pull up or to the top for a pull down, then idles so the list
        // has laid out before the drag.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idle(100);
        // d flips the drag: for up, the finger goes from y to y−30, then y−300, then lifts at
        // y−300, each event 20 ms after the previous one.
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, d = up ? -1 : 1;
        long down = SystemClock.uptimeMillis();
        float[] ys = {y, y + 30 * d, y + 300 * d, y + 300 * d};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i], x, ys[i], 0);
            pull.dispatchTouchEvent(event);
            // Each obtained event is recycled once dispatched.
            event.recycle();
        }
    }
}
