/*
 * Opens the detail screen of loan 102 while signed out and checks the summary figures. It then
 * swipes up into the lower page and goes through the detail, record and safety tabs. While signed
 * out, a tap on a safety picture or on buy leads to the SMS login. After login, the same taps open
 * the picture viewer with the loan's pictures and the purchase screen with the same loan id. Last,
 * the top right control opens customer service with the detail title as its source.
 */
package com.project.dlcat.invest;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.main.ImageViewActivity;
import com.project.dlcat.main.PictureBean;
import com.project.dlcat.widget.ScrollViewContainer;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BidsInfoTest extends AppTest {

    @Test
    public void loanDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidsInfoActivity.class).putExtra("loadId", "102");
        BidsInfoActivity info = start(BidsInfoActivity.class, intent);
        assertEquals("车贷宝第12期", text(info, R.id.tv_loan_name));
        assertEquals("9.5", text(info, R.id.tv_loan_aqr));
        assertEquals("期限(月)", text(info, R.id.time_unit));
        assertEquals("当前剩余可投金额：138,000元", text(info, R.id.remain_total));
        waitFor(() -> "158.75元".equals(text(info, R.id.pre_income)));

        // pull the summary up past its end: the lower page opens on its detail tab
        ScrollViewContainer container = (ScrollViewContainer) info.findViewById(R.id.container);
        ScrollView summary = (ScrollView) container.getChildAt(0);
        // The inner scroll view must sit at its end before the drag, because only a pull past that
        // end moves the container to its lower page.
        summary.scrollTo(0, summary.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 pixels above the bottom and ends at y 10. It makes a small first move
        // of 30 pixels and then covers the rest, and every event shares the down time t.
        float x = container.getWidth() / 2f, y = container.getHeight() - 10;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 10, 0));
        settle();
        assertEquals(1, container.getPosition());
        assertEquals("周某", text(info, R.id.borrow_person));
        // a loan still raising money: the line after the first step turns to "not reached"
        ImageView firstLine = (ImageView) info.findViewById(R.id.first_line);
        assertEquals(R.drawable.line_after, shadowOf(firstLine.getDrawable()).getCreatedFromResId());

        click(info, R.id.loan_record_tab);
        assertNotNull(find(info, "¥2000.00"));
        assertNotNull(find(info, "136****0004"));

        click(info, R.id.loan_safety_tab);
        GridView grid = (GridView) info.findViewById(R.id.auth_content);
        assertEquals(3, grid.getCount());
        // The tap uses position 1 with id 1, which is the second picture in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(FastLoginActivity.class.getName(), next(info).getComponent().getClassName());
        click(info, R.id.btn_buy);
        assertEquals(FastLoginActivity.class.getName(), next(info).getComponent().getClassName());

        login(DEMO);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A one-slot array lets the lambda keep the intent it saw, since locals captured by a
        // lambda must be effectively final.
        Intent[] pics = new Intent[1];
        waitFor(() -> (pics[0] = next(info)) != null);
        assertEquals(ImageViewActivity.class.getName(), pics[0].getComponent().getClassName());
        List<?> list = (List<?>) pics[0].getSerializableExtra("imagePathKey");
        assertEquals(3, list.size());
        assertTrue(((PictureBean) list.get(2)).imgurl.endsWith("/img/pic_102_1_3.png"));

        click(info, R.id.btn_buy);
        Intent buy = next(info);
        assertEquals(BidsEnsureActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("102", buy.getStringExtra("loadId"));

        click(info, R.id.right_content);
        // The title read back from Unicorn shows that the screen passed its detail title as the
        // source.
        assertEquals("标详情", Unicorn.mLastSource.title);
    }
}
