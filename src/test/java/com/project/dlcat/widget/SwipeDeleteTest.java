/*
 * Checks swipe-to-delete on the pull-to-refresh list. A minimal adapter over three text rows
 * records each index handed to OnItemDelete and removes that row. The test swipes a row left,
 * checks that the swipe alone deletes nothing, then taps near the right edge. It expects exactly
 * one delete of index 1, with the adapter and the list both down to two rows.
 */
package com.project.dlcat.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.AppTest;
import com.project.dlcat.widget.pull.AbsRefreshDelAdapter;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SwipeDeleteTest extends AppTest {

    /** No screen uses the swipe-delete base, so a minimal one over fixed rows. */
    static class DelAdapter extends AbsRefreshDelAdapter<String, TextView> {
        /**
         * Indices given to OnItemDelete, in call order; the test expects exactly [1].
         */
        final List<Integer> deleted = new ArrayList<>();

        DelAdapter(Context context, PullToRefreshListView listView) {
            super(context, listView, null, null);
        }

        @Override
        protected View createItem(int position) {
            TextView row = new TextView(mContext);
            // A fixed row height gives the rows real bounds, so the touches have a middle and a
            // right edge to aim at.
            row.setHeight(60);
            return row;
        }

        @Override
        protected TextView initHolder(View view) {
            return (TextView) view;
        }

        @Override
        protected void setViewContent(TextView holder, String bean, int position) {
            holder.setText(bean);
        }

        @Override
        public boolean OnItemDelete(int index) {
            deleted.add(index);
            // Removing the row here is what makes the later checks see "一", "三" and a count of 2.
            removeItem(index);
            return true;
        }
    }

    @Test
    public void swipeRowThenTapDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView pull = new PullToRefreshListView(activity);
        activity.setContentView(pull);
        DelAdapter adapter = new DelAdapter(activity, pull);
        pull.setAdapter(adapter);
        adapter.setListData(new ArrayList<>(Arrays.asList("一", "二", "三")), true);
        adapter.setEnableSwip(true);
        // Lets pending work run so the rows are laid out before their bounds are read.
        idle(100);
        View row = pull.getRefreshableView().getChildAt(1);
        // Every touch aims at the vertical middle of child 1. The x values are measured in from
        // its right edge.
        float y = (row.getTop() + row.getBottom()) / 2f, right = row.getRight();
        long down = SystemClock.uptimeMillis();
        // One gesture under a single down time: press 20 px inside the right edge, drag to 220 px
        // inside, release. That is a 200 px leftward swipe.
        touch(pull, down, MotionEvent.ACTION_DOWN, right - 20, y);
        touch(pull, down, MotionEvent.ACTION_MOVE, right - 220, y);
        touch(pull, down, MotionEvent.ACTION_UP, right - 220, y);
        // The swipe only uncovers the delete area; nothing may be deleted yet.
        assertEquals(0, adapter.deleted.size());
        // A separate tap 500 ms later, 10 px inside the right edge, lands in the strip the swipe
        // uncovered.
        touch(pull, down + 500, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(pull, down + 500, MotionEvent.ACTION_UP, right - 10, y);
        assertEquals(Arrays.asList(1), adapter.deleted);
        assertEquals(Arrays.asList("一", "三"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        // The ListView's own count must also drop, so the adapter's change reached the view.
        assertEquals(2, pull.getRefreshableView().getCount());
    }

    /**
     * Each event is stamped 50 ms after its down time with no meta state. It is recycled after
     * dispatch because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + 50, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
