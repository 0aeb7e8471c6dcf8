/*
 * Covers the three loan tabs on the main screen's second page and their paging against the stub
 * server. Each tab is a PullToRefreshListView, found through the child fragment whose loanType
 * argument matches, so a tab must be selected before list() can return it. pull simulates a drag
 * down to refresh or a drag up to load more. row scrolls until a row with the text is laid out,
 * and toEnd brings the last row on screen so that a pull up counts as loading more. loanTabs
 * checks rows, row reuse and taps; loanPaging checks the page size and how the pull mode changes
 * when data runs out.
 */
package com.project.dlcat.invest;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.ManagerFragment;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoanListTest extends AppTest {

    private MainActivity openLoans() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Tapping with 1 brings up the page that list() later reads as getFragment(1).
        click(main, 1);
        return main;
    }

    /** The list of the loan tab whose loanType is given, once that tab has been built. */
    private PullToRefreshListView list(MainActivity main, String type) throws Exception {
        ManagerFragment manager = (ManagerFragment) main.getFragment(1);
        for (Fragment f : manager.getChildFragmentManager().getFragments()) {
            // The fragment list can hold null entries, so each entry is checked before its
            // arguments are read.
            if (f != null && type.equals(f.getArguments().getString("loanType"))) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_list);
            }
        }
        // Null while the tab's fragment has not been created yet.
        return null;
    }

    private void pull(View v, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A positive dy starts 10 pixels below the top and drags down; a negative dy starts 10
        // pixels above the bottom and drags up. For dy 300 the finger moves from 10 to 40 and then
        // to 310.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    private static String txt(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the list until a row showing the text is on screen; that row, or null. */
    private View row(PullToRefreshListView list, String text) {
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getCount(); i++) {
            // Only rows that are laid out have views, so each position is selected and the loop
            // idles before searching; the parent of the matched text is returned as the row.
            lv.setSelection(i);
            idle(20);
            View v = find(lv, text);
            if (v != null) {
                return (View) v.getParent();
            }
        }
        return null;
    }

    private void toEnd(ListView lv) {
        // A drag up loads more only once the list is at its last row.
        lv.setSelection(lv.getCount() - 1);
        idle(100);
    }

    @Test
    public void loanTabs() throws Exception {
        MainActivity main = openLoans();
        PullToRefreshListView priority = list(main, "priority");
        waitFor(() -> priority.getRefreshableView().getCount() > 1);
        assertEquals("10", txt(priority, R.id.loan_aqr));
        assertEquals("+2", txt(priority, R.id.loan_ext_aqr));
        assertEquals("锁定期限30天", txt(priority, R.id.lock_date));
        assertNotNull(row(priority, "房贷通第8期"));
        assertNull(row(priority, "新手专享30天"));
        // a row shown with an extra rate, reused for a loan without one, loses the old text
        ListAdapter rows = priority.getRefreshableView().getAdapter();
        int extra = -1, none = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object loan = rows.getItem(i);
            if (loan instanceof LoanBean && "103".equals(((LoanBean) loan).id)) {
                extra = i;
            } else if (loan instanceof LoanBean && "102".equals(((LoanBean) loan).id)) {
                none = i;
            }
        }
        // A fresh row is built for loan 103, which shows the +0.5 extra rate, and is then handed
        // back as the recycled view for loan 102; its extra-rate text must come back empty.
        View reused = rows.getView(extra, null, priority.getRefreshableView());
        assertEquals("+0.5", txt(reused, R.id.loan_ext_aqr));
        assertEquals("", txt(rows.getView(none, reused, priority.getRefreshableView()), R.id.loan_ext_aqr));

        // findViewById returns the first buy button in the list, which belongs to loan 101.
        priority.findViewById(R.id.btn_buy_loan).performClick();
        assertEquals("101", next(main).getStringExtra("loadId"));
        row(priority, "车贷宝第12期").performClick();
        assertEquals("102", next(main).getStringExtra("loadId"));

        click(main, R.id.pledge_sign);
        PullToRefreshListView pledge = list(main, "1");
        waitFor(() -> pledge.getRefreshableView().getCount() > 1);
        row(pledge, "车贷宝第13期（预售）").performClick();
        // A presale loan starts no screen and shows the not-on-sale dialog instead.
        assertNull(next(main));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该标尚未开售"));

        click(main, R.id.loan_content);
        PullToRefreshListView credit = list(main, "2");
        waitFor(() -> credit.getRefreshableView().getCount() > 1);
        assertNotNull(row(credit, "信用贷第20期"));

        synchronized (server.store) {
            // Renaming the loan in the store and then pulling down shows that the refresh reloads
            // the list from the server.
            server.store.loan("106").name = "信用贷第20期（新）";
        }
        pull(credit, 300);
        waitFor(() -> row(credit, "信用贷第20期（新）") != null);
    }

    @Test
    public void loanPaging() throws Exception {
        synchronized (server.store) {
            // Adds 25 credit loans, type "2" with ids 91 to 925, so the credit tab spans two
            // pages.
            for (int i = 1; i <= 25; i++) {
                Store.Loan l = new Store.Loan();
                l.id = "9" + i;
                l.name = "分页标" + i;
                l.type = "2";
                l.category_id = "3";
                l.apr = "9";
                l.period = "3";
                l.repay_type = "3";
                l.amount = l.wait = 10000;
                server.store.loans.add(l);
            }
        }
        MainActivity main = openLoans();
        click(main, R.id.loan_content);
        PullToRefreshListView credit = list(main, "2");
        ListView lv = credit.getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        int header = lv.getHeaderViewsCount();
        // The adapter count includes the header views, so they are subtracted. The first page
        // holds 20 of 26 credit loans: the 25 added plus 1 already in the store.
        assertEquals(20, lv.getAdapter().getCount() - header);

        toEnd(lv);
        pull(credit, -300);
        waitFor(() -> lv.getAdapter().getCount() - header == 26);
        // The second page brings only the last 6 loans, and the mode still allows pulling from
        // both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, credit.getMode());

        toEnd(lv);
        pull(credit, -300);
        waitFor(() -> main.getString(R.string.no_data).equals(toast()));
        assertEquals(26, lv.getAdapter().getCount() - header);
        // Only a load that returns nothing gives the no-data toast and turns off pulling from the
        // end.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, credit.getMode());

        lv.setSelection(0);
        idle(100);
        pull(credit, 300);
        // A refresh from the top drops back to the first 20 rows and turns loading more back on.
        waitFor(() -> lv.getAdapter().getCount() - header == 20 && !credit.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.BOTH, credit.getMode());
    }
}
