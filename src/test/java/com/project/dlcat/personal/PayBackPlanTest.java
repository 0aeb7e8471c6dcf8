/*
 * Drives the repayment calendar. repayments() replaces the demo member's investments in the server
 * store with single-row plans. The tests then read the days MonthDateView marks, tap day cells at
 * computed coordinates, and check the month's total and the chosen day's total. The previous and
 * next buttons change both the marked days and the monthly income.
 */
package com.project.dlcat.personal;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.project.dlcat.R;
import com.project.dlcat.widget.MonthDateView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import stubs.api.Store;

import static org.junit.Assert.assertEquals;

public class PayBackPlanTest extends PersonalBase {

    /** Replaces the demo member's investments by one with a single unpaid row for each {id, day, capital, interest}. */
    private void repayments(Object[]... rows) {
        // Holding the store's lock keeps other code that synchronizes on it from seeing the
        // removal and the adds half done.
        synchronized (server.store) {
            // Member id "1" is the demo member here, and every investment added below uses it too.
            server.store.investments.removeIf(i -> i.member_id.equals("1"));
            for (Object[] r : rows) {
                Store.Investment i = new Store.Investment();
                i.id = (String) r[0];
                i.member_id = "1";
                i.loan_id = "102";
                i.add_time = "2020-01-01 10:00";
                Store.Row row = new Store.Row();
                row.no = 1;
                row.time = r[1].toString();
                // The amount equals the row's capital, so a capital of 0 gives an investment that
                // pays only interest.
                i.amount = row.capital = (Integer) r[2];
                i.interest = row.interest = (Integer) r[3];
                i.rows.add(row);
                server.store.investments.add(i);
            }
        }
    }

    private static List<Integer> marks(MonthDateView view) {
        // Reads the view's private list of marked days by reflection, for example [3, 20].
        return ReflectionHelpers.getField(view, "mDaysHasThing");
    }

    /** Taps the cell of day in the month grid showing month (a week a row from Sunday, under a 30dp header). */
    private void tapDay(MonthDateView view, LocalDate month, int day) throws Exception {
        float header = 30 * view.getResources().getDisplayMetrics().density;
        // getDayOfWeek() gives 1 for Monday through 7 for Sunday, so modulo 7 puts Sunday in
        // column 0. For a month starting on a Wednesday (3), day 20 gets index 3+20-1=22, which is
        // row 3, column 1.
        int index = month.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day - 1;
        float x = (index % 7 + 0.5f) * view.getWidth() / 7f;
        // The area below the header is split into 6 equal rows, and the tap lands in the centre of
        // the cell.
        float y = header + (index / 7 + 0.5f) * (view.getHeight() - header) / 6;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void repaymentCalendar() throws Exception {
        LocalDate month = LocalDate.now().withDayOfMonth(1), next = month.plusMonths(1);
        repayments(new Object[]{"7001", month.withDayOfMonth(3), 0, 5}, new Object[]{"7002", month.withDayOfMonth(20), 1000, 10},
                new Object[]{"7003", next.withDayOfMonth(8), 0, 7});
        login(DEMO);
        PayBackPlanActivity plan = start(PayBackPlanActivity.class);
        MonthDateView view = (MonthDateView) plan.findViewById(R.id.month_day_view);
        assertEquals(Arrays.asList(3, 20), marks(view));
        // The month's income adds capital and interest of this month's rows: 0+5 + 1000+10 = 1015.
        // Investment 7003 falls in the next month and is left out.
        assertEquals("¥1015.00", text(plan, R.id.total_income));

        tapDay(view, month, 20);
        assertEquals("回款笔数(1)", text(plan, R.id.total_order));
        // Only investment 7002 pays on day 20: 1000 capital + 10 interest = 1010.
        assertEquals("回款金额：¥1010.00", text(plan, R.id.back_money));
        ((LinearLayout) plan.findViewById(R.id.plan_content)).getChildAt(0).performClick();
        assertEquals("7002", opened(plan, InvestDetailActivity.class).getStringExtra("id"));

        click(plan, R.id.next);
        assertEquals(Arrays.asList(8), marks(view));
        assertEquals("¥7.00", text(plan, R.id.total_income));
        tapDay(view, next, 8);
        assertEquals("回款金额：¥7.00", text(plan, R.id.back_money));
    }

    @Test
    public void monthAndDayConventions() throws Exception {
        int year = LocalDate.now().getYear();
        LocalDate december = LocalDate.of(year - 1, 12, 1), january = LocalDate.of(year, 1, 1);
        repayments(new Object[]{"7101", december.withDayOfMonth(31), 100, 1}, new Object[]{"7102", january, 200, 2},
                new Object[]{"7103", january.withDayOfMonth(5), 300, 3});
        login(DEMO);
        PayBackPlanActivity plan = start(PayBackPlanActivity.class);
        MonthDateView view = (MonthDateView) plan.findViewById(R.id.month_day_view);
        // Pressing previous as many times as the current month number lands on last December; from
        // March, three presses go to February, January, then December.
        for (int i = 0; i < LocalDate.now().getMonthValue(); i++) {
            click(plan, R.id.previous);
        }
        assertEquals(Arrays.asList(31), marks(view));
        tapDay(view, december, 31);
        assertEquals((year - 1) + "-12-31", text(plan, R.id.selected_time));
        assertEquals((year - 1) + "-12", text(plan, R.id.current_month));
        assertEquals("回款金额：¥101.00", text(plan, R.id.back_money));

        click(plan, R.id.next);
        assertEquals(Arrays.asList(1, 5), marks(view));
        tapDay(view, january, 5);
        // The selected date is printed without zero padding for month and day.
        assertEquals(year + "-1-5", text(plan, R.id.selected_time));
        // Day 5 holds only investment 7103: 300 + 3 = 303.
        assertEquals("回款金额：¥303.00", text(plan, R.id.back_money));
    }
}
