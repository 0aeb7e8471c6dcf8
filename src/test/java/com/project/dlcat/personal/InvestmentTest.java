/*
 * Walks the my-investments flow for DEMO: the default tab's list, then that list after a system
 * rebuild, then the other tabs, then one row's detail screen with its three-row repayment plan and
 * its link to the loan's bid page. Each screen is started from the Intent the previous one fired,
 * so the steps must run in this order.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.project.dlcat.R;
import com.project.dlcat.invest.BidsInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class InvestmentTest extends PersonalBase {

    @Test
    public void myInvestments() throws Exception {
        login(DEMO);
        MyInvestmentActivity mine = start(MyInvestmentActivity.class);
        assertNotNull(find(mine, "房贷通第7期"));
        assertNotNull(find(mine, "车贷宝第12期"));
        assertNull(find(mine, "信用贷第20期"));
        // rebuilt by the system (rotation): the tab keeps its filter
        ActivityController<MyInvestmentActivity> again = Robolectric.buildActivity(MyInvestmentActivity.class).setup();
        settle();
        again.recreate();
        settle();
        assertNotNull(find(again.get(), "房贷通第7期"));
        assertNull(find(again.get(), "信用贷第20期"));

        click(mine, 2);
        assertNotNull(find(mine, "车贷宝第11期"));
        click(mine, 1);
        // The progress text is looked up only inside the row's grandparent view, which ties the
        // "1/3" match to this investment's row.
        assertNotNull(find((View) find(mine, "信用贷第20期").getParent().getParent(), "1/3"));
        tapRow(mine, "信用贷第20期");
        Intent detail = opened(mine, InvestDetailActivity.class);
        assertEquals("1003", detail.getStringExtra("id"));

        InvestDetailActivity info = start(InvestDetailActivity.class, detail);
        assertEquals("信用贷第20期", text(info, R.id.loan_name));
        assertEquals("3个月", text(info, R.id.loan_days));
        assertEquals("¥20000.00", text(info, R.id.invest_money));
        LinearLayout plan = (LinearLayout) info.findViewById(R.id.plan_content);
        assertEquals(3, plan.getChildCount());
        // Child index 2 is the third and last plan row, which must hold the final
        // principal-plus-interest payment.
        assertNotNull(find(plan.getChildAt(2), "本息¥20150.00"));
        click(info, R.id.btn_view_detail);
        assertEquals("106", opened(info, BidsInfoActivity.class).getStringExtra("loadId"));
    }
}
