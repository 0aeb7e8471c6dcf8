/*
 * Checks the fund-record screens after logging in as DEMO. FundRecordActivity opened with a "type"
 * extra of "recharge" lists only recharge rows. FinaceFlowActivity changes its list as tabs are
 * clicked and logs an analytics event on the withdrawal tab.
 */
package com.project.dlcat.personal;

import android.content.Intent;

import com.project.dlcat.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FundRecordTest extends PersonalBase {

    @Test
    public void fundRecordsByType() throws Exception {
        login(DEMO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundRecordActivity.class).putExtra("type", "recharge");
        FundRecordActivity records = start(FundRecordActivity.class, intent);
        assertEquals("充值记录", text(records, R.id.title));
        assertNotNull(find(records, "60,000.00元"));
        assertNotNull(find(records, "20,000.00元"));
        // A negative amount belongs to a withdrawal, so a list filtered to recharges must not show
        // it.
        assertNull(find(records, "-3,000.00元"));
    }

    @Test
    public void financeFlowTabs() throws Exception {
        login(DEMO);
        FinaceFlowActivity flow = start(FinaceFlowActivity.class);
        assertNotNull(find(flow, "投资车贷宝第12期"));
        assertNull(find(flow, "-3,000.00元"));
        // Tab index 3 is the one that brings the -3,000.00 row into view and records the withdraw
        // event checked next.
        click(flow, 3);
        assertNotNull(find(flow, "-3,000.00元"));
        assertTrue(MobclickAgent.mEvents.contains("Action_Me_FundsFlow_withDraw"));
        click(flow, 2);
        assertNotNull(find(flow, "信用贷第20期回款利息"));
    }
}
