/*
 * Checks the bank limit list in its two modes. In browsing mode, tapping a bank leaves the screen
 * open. In picking mode, started with isSelectedMode, the tap finishes the screen with RESULT_OK
 * and puts the chosen LimitBean under the key "bank".
 */
package com.project.dlcat.invest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LimitListTest extends AppTest {

    /** Taps the row showing the text. */
    private static void tap(Activity activity, String text) {
        View row = find(activity, text);
        // The found text is inside a row, so the loop climbs until the parent is the ListView;
        // that row is the view performItemClick expects.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Position and id are taken from the list itself, so any header views are counted the way
        // a real tap would count them.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void bankLimits() throws Exception {
        LimitListActivity limits = start(LimitListActivity.class);
        assertEquals(limits.getString(R.string.money_limited), text(limits, R.id.title));
        assertTrue(find(limits, "单笔限额20000元，单日限额100000元") != null);
        tap(limits, "农业银行");
        assertFalse(limits.isFinishing());

        Intent select = new Intent(RuntimeEnvironment.getApplication(), LimitListActivity.class).putExtra("isSelectedMode", true);
        limits = start(LimitListActivity.class, select);
        assertEquals("选择银行", text(limits, R.id.title));
        tap(limits, "农业银行");
        assertTrue(limits.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(limits).getResultCode());
        LimitBean bank = (LimitBean) shadowOf(limits).getResultIntent().getSerializableExtra("bank");
        assertEquals("ABC", bank.bank_nid);
    }
}
