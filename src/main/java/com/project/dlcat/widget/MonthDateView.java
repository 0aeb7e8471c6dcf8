/*
 * Draws a calendar month directly on a canvas from the selected year, month and day kept in
 * fields. onDraw maps days to cells and onTap maps taps back to days with the same column and row
 * arithmetic. Navigation changes only the selected month and year, normalised through Calendar,
 * and then redraws. The marked days are a plain list of day numbers checked against each drawn
 * day.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.project.dlcat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid (a weekday header, then six rows starting on Sunday). It starts on today's month
 * with today selected, marks the days it is given with a dot, selects a day on tap and reports it
 * through DateClick; onLeftClick/onRightClick switch to the month before/after.
 */
public class MonthDateView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six rows always fit a month: at most 6 leading empty cells plus 31 days is 37 cells, under
     * 42.
     */
    private static final int ROWS = 6;

    public interface DateClick {
        /** month is 1-based here (1 = January). */
        void onClickOnDate(int year, int month, int day);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to turn every dp size in this class into pixels.
     */
    private final float mDensity;
    private final int mColor;
    private final int mTouchSlop;
    /**
     * Today's date, fixed at construction and used to highlight today; the month is zero-based
     * like Calendar.MONTH.
     */
    private final int mCurYear, mCurMonth, mCurDay;
    private int mSelYear, mSelMonth, mSelDay;
    /**
     * Never null, because setDaysHasThingList swaps null for an empty list.
     */
    private List<Integer> mDaysHasThing = new ArrayList<>();
    private DateClick mDateClick;
    private float mDownX, mDownY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mColor = ContextCompat.getColor(context, R.color.purple);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        Calendar calendar = Calendar.getInstance();
        mCurYear = mSelYear = calendar.get(Calendar.YEAR);
        mCurMonth = mSelMonth = calendar.get(Calendar.MONTH);
        mCurDay = mSelDay = calendar.get(Calendar.DATE);
    }

    public void setDateClick(DateClick dateClick) {
        mDateClick = dateClick;
    }

    /** Days of the shown month to mark; null clears the marks. */
    public void setDaysHasThingList(List<Integer> days) {
        mDaysHasThing = days == null ? new ArrayList<Integer>() : days;
        invalidate();
    }

    public int getSelYear() {
        return mSelYear;
    }

    /** Zero-based month, as Calendar.MONTH. */
    public int getSelMonth() {
        return mSelMonth;
    }

    public void onLeftClick() {
        setSelMonth(mSelMonth - 1);
    }

    public void onRightClick() {
        setSelMonth(mSelMonth + 1);
    }

    /** Moves to another month (out-of-range values roll the year), keeping the day if it exists. */
    private void setSelMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so only the fields set below count. Calendar's lenient
        // handling turns month -1 into December of the previous year and 12 into January of the
        // next.
        calendar.clear();
        calendar.set(mSelYear, month, 1);
        mSelYear = calendar.get(Calendar.YEAR);
        mSelMonth = calendar.get(Calendar.MONTH);
        // Keeps the selected day but caps it at the new month's length: the 31st becomes the 30th
        // in a 30-day month.
        mSelDay = Math.min(mSelDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        invalidate();
    }

    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mSelYear, mSelMonth, 1);
        return calendar;
    }

    private float headerHeight() {
        return 30 * mDensity;
    }

    private float rowHeight() {
        // The six rows share the height left under the header.
        return (getHeight() - headerHeight()) / ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for a 30 dp header plus six 40 dp rows (270 dp), within the parent's limits.
        int height = resolveSize((int) (headerHeight() + ROWS * 40 * mDensity), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        float header = headerHeight();
        mPaint.setTextSize(13 * mDensity);
        mPaint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], (i + 0.5f) * cellWidth, header / 2 + 5 * mDensity, mPaint);
        }
        Calendar calendar = firstOfMonth();
        // DAY_OF_WEEK is 1 for Sunday, so offset counts the empty cells before day 1: a month
        // starting on Wednesday has offset 3.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean currentMonth = mSelYear == mCurYear && mSelMonth == mCurMonth;
        mPaint.setTextSize(15 * mDensity);
        for (int day = 1; day <= days; day++) {
            // Cell index of the day: with offset 3, day 10 is index 12, so column 5 of row 1.
            int index = offset + day - 1;
            float cx = (index % 7 + 0.5f) * cellWidth;
            float cy = header + (index / 7 + 0.5f) * rowHeight;
            boolean selected = day == mSelDay;
            if (selected) {
                mPaint.setColor(mColor);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.42f, mPaint);
            }
            // The selected day is white on its filled circle. Otherwise, today (only while today's
            // month is shown) uses the accent colour, and other days a fixed text colour.
            mPaint.setColor(selected ? 0xFFFFFFFF : currentMonth && day == mCurDay ? mColor : 0xFF333333);
            canvas.drawText(String.valueOf(day), cx, cy + 5 * mDensity, mPaint);
            if (mDaysHasThing.contains(day)) {
                mPaint.setColor(selected ? 0xFFFFFFFF : 0xFFFF8A00);
                // Marker dot just under the number, white on the selected day so it stays visible
                // on the circle.
                canvas.drawCircle(cx, cy + 11 * mDensity, 2 * mDensity, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Consuming the down event is what makes this view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that moves less than the touch slop on both axes counts as a tap.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (y < headerHeight()) {
            return;
        }
        // Clamped so a tap on the far right edge stays in column 6.
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = (int) ((y - headerHeight()) / rowHeight());
        Calendar calendar = firstOfMonth();
        // Reverses the cell index from onDraw: row 1, column 5 with offset 3 gives 7 + 5 - 3 + 1 =
        // day 10.
        int day = row * 7 + column - (calendar.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        // Empty cells before day 1 or after the last day select nothing.
        if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        mSelDay = day;
        invalidate();
        if (mDateClick != null) {
            // The listener gets a 1-based month, while getSelMonth stays zero-based.
            mDateClick.onClickOnDate(mSelYear, mSelMonth + 1, day);
        }
    }
}
