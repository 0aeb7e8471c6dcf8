/*
 * Checks the coupon list in the card package screen. It checks the used and expired labels, uses a
 * cash red packet through the confirm dialog, and follows an investment coupon to the main
 * screen's second tab. It also checks select mode, which lists only usable investment coupons and
 * returns the picked one as a result. use() scrolls the list to reach a row, because a ListView
 * only has child views for rows on screen.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.ManagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardPackageTest extends PersonalBase {

    /** The "use" button of the coupon row showing the text (scrolled into view), or null. */
    private TextView use(CardPackageActivity pkg, String text) {
        ListView list = (ListView) pkg.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Selecting each position in turn brings its row on screen before searching for the
            // text.
            list.setSelection(i);
            idle(20);
            View row = find(list, text);
            if (row != null) {
                // Goes up from the matched text view to the list's direct child, the row, to reach
                // that row's use button.
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                return (TextView) row.findViewById(R.id.tv_use);
            }
        }
        return null;
    }

    @Test
    public void coupons() throws Exception {
        login(DEMO);
        CardPackageActivity pkg = start(CardPackageActivity.class);
        assertEquals(pkg.getString(R.string.my_card_pkg), text(pkg, R.id.title));
        assertEquals("已使用", use(pkg, "满500元使用").getText().toString());
        assertEquals("已过期", use(pkg, "满3000元使用").getText().toString());

        // Confirming uses the red packet: its row goes away and the member's balance is 50010.
        use(pkg, "现金红包无使用限制").performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定使用现金红包？"));
        tapDialog(R.id.widget_dialog_positive);
        assertNull(use(pkg, "现金红包无使用限制"));
        // Reads the store while holding its lock, since the server may change it from another
        // thread.
        synchronized (server.store) {
            assertEquals(50010, server.store.member(DEMO).balance, 0);
        }

        use(pkg, "满1000元使用").performClick();
        Intent loans = opened(pkg, MainActivity.class);
        // the running main screen is singleTask: the platform hands it the Intent through onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pkg.getPackageManager().getActivityInfo(loans.getComponent(), 0).launchMode);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // newIntent delivers the Intent the way a running singleTask activity would receive it,
        // and it switches the screen to position 1.
        main.newIntent(loans);
        settle();
        assertTrue(main.get().getFragment(1) instanceof ManagerFragment);
        assertEquals(1, main.get().getPos());

        // picking for a purchase lists the usable investment coupons only
        pkg = start(CardPackageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardPackageActivity.class).putExtra("isSelectType", true));
        assertEquals(pkg.getString(R.string.choose_envelope), text(pkg, R.id.title));
        // Select mode lists two coupons; picking one finishes the screen and returns it as the
        // "package" extra with bounty id 202.
        assertEquals(2, ((ListView) pkg.findViewById(android.R.id.list)).getCount());
        use(pkg, "满5000元使用").performClick();
        assertTrue(pkg.isFinishing());
        assertEquals("202", ((PackageBean) shadowOf(pkg).getResultIntent().getSerializableExtra("package")).bounty_id);
    }
}
