/*
 * Checks the purchase record list of a loan. Loan 102 shows a masked phone with its amount and no
 * empty notice. Loan 105 has no purchases, so it shows the empty content view and its no-records
 * text.
 */
package com.project.dlcat.invest;

import android.content.Intent;
import android.view.View;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class BuyRecordTest extends AppTest {

    private BuyRecordActivity open(String loanId) throws Exception {
        // This screen reads its id under "loanId", unlike the "loadId" key used by the loan
        // screens.
        return start(BuyRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyRecordActivity.class).putExtra("loanId", loanId));
    }

    @Test
    public void buyRecords() throws Exception {
        BuyRecordActivity records = open("102");
        assertNotNull(find(records, "138****0000投资成功"));
        assertNotNull(find(records, "60000.00元"));
        assertNull(find(records, "尚无购买记录"));

        records = open("105");
        assertEquals(View.VISIBLE, records.findViewById(R.id.empty_content).getVisibility());
        assertNotNull(find(records, "尚无购买记录"));
    }
}
