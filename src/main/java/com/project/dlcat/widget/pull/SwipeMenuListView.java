/*
 * Adds a swipe-to-reveal menu to ListView by inspecting touches in dispatchTouchEvent before the
 * list sees them, and by drawing the swiped row shifted left in drawChild. mTouchMode records what
 * the current gesture is doing; mSwipePosition and mOffset are shared by both methods, so the row
 * follows the finger during a swipe and stays shifted by the full menu width while open. While
 * swiping is off, events go straight to ListView. The menu is a SwipeMenu built once in the
 * constructor, and a tap's x position inside it picks the item index.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可侧滑删除的列表。While swiping is enabled, a data row dragged to the left moves aside and shows
 * the menu (one "删除" item) behind it; released past half the menu it stays open. A tap on an
 * open menu's item calls the listener with the row's index among the data rows; any other touch
 * closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * position is the row's index among data rows, headers subtracted; the returned value is
         * ignored here.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;// 交给列表处理
    private static final int TOUCH_SWIPE = 1;// 正在侧滑
    private static final int TOUCH_MENU = 2;// 按在打开的菜单上
    private static final int TOUCH_IGNORE = 3;// 关闭菜单的这次触摸

    private final SwipeMenu mMenu;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private OnMenuItemClickListener mListener;
    /**
     * False by default, so the list behaves as a plain ListView until enabled.
     */
    private boolean mEnableSwip;

    /** List position of the row that is swiped or open, and how far it is moved left. */
    private int mSwipePosition = INVALID_POSITION;
    /**
     * Kept between 0 and the menu width; 0 means no row is drawn shifted.
     */
    private int mOffset;
    /**
     * Reset to TOUCH_NONE at every UP or CANCEL; any other value keeps the current events from the
     * list.
     */
    private int mTouchMode = TOUCH_NONE;
    private float mDownX, mDownY;
    /**
     * May be INVALID_POSITION or a header/footer position; isDataRow is checked before a swipe
     * begins.
     */
    private int mDownPosition;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Each item is 80dp wide; with the single item, the menu and the furthest swipe are 80dp
        // too.
        mMenu = new SwipeMenu((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        mMenu.addMenuItem("删除", Color.rgb(0xF9, 0x3F, 0x25));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setEnableSwip(boolean enableSwip) {
        mEnableSwip = enableSwip;
        if (!enableSwip) {
            // Disabling closes an open menu so no row stays shifted.
            closeMenu();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    private void closeMenu() {
        mSwipePosition = INVALID_POSITION;
        mOffset = 0;
        invalidate();
    }

    private boolean isDataRow(int position) {
        // With one header, 10 items and one footer, getCount is 12 and only positions 1 through 10
        // pass.
        return position != INVALID_POSITION && position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    /** The row view of a list position, or null when it is not on screen. */
    private View getRow(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mEnableSwip) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX(), y = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDownY = y;
            // With a menu open every down is consumed: on the menu area it may become a tap,
            // anywhere else it closes the menu, and the list never sees that gesture.
            if (mSwipePosition != INVALID_POSITION) {
                View row = getRow(mSwipePosition);
                // The menu covers the mOffset pixels at the row's right edge.
                boolean onMenu = row != null && y >= row.getTop() && y < row.getBottom() && x >= row.getRight() - mOffset;
                mTouchMode = onMenu ? TOUCH_MENU : TOUCH_IGNORE;
                if (!onMenu) {
                    closeMenu();
                }
                return true;
            }
            mTouchMode = TOUCH_NONE;
            mDownPosition = pointToPosition((int) x, (int) y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A swipe starts only when the finger moves left past the touch slop, more
            // horizontally than vertically, from a data row; other movement stays with the list.
            if (mTouchMode == TOUCH_NONE && mDownX - x > mTouchSlop && mDownX - x > Math.abs(y - mDownY) && isDataRow(mDownPosition)) {
                mTouchMode = TOUCH_SWIPE;
                mSwipePosition = mDownPosition;
                // The list and the row stop tracking this gesture, and the pull view leaves it to us.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Passing a cancel through the list ends its own scroll or press tracking for this
                // gesture.
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mTouchMode == TOUCH_SWIPE) {
                // e.g. menu width 240 and a finger 300 px left of the down point gives 240; moving
                // back right of it gives 0.
                mOffset = Math.max(0, Math.min(mMenu.getWidth(), (int) (mDownX - x)));
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int mode = mTouchMode;
            mTouchMode = TOUCH_NONE;
            if (mode == TOUCH_SWIPE) {
                // Width 240 needs an offset above 120 to snap open; a shorter drag or a cancel
                // closes the menu.
                if (action == MotionEvent.ACTION_UP && mOffset > mMenu.getWidth() / 2) {
                    mOffset = mMenu.getWidth();
                    invalidate();
                } else {
                    closeMenu();
                }
            } else if (mode == TOUCH_MENU && action == MotionEvent.ACTION_UP) {
                View row = getRow(mSwipePosition);
                int menuLeft = row == null ? 0 : row.getRight() - mOffset;
                if (row != null && y >= row.getTop() && y < row.getBottom() && x >= menuLeft) {
                    // Item width 240 and a tap 100 px right of menuLeft gives index 0; the min
                    // keeps a tap at the far edge on the last item.
                    int index = Math.min((int) (x - menuLeft) / mMenu.getItemWidth(), mMenu.getMenuItemCount() - 1);
                    int position = mSwipePosition - getHeaderViewsCount();
                    // The menu closes before the listener is called.
                    closeMenu();
                    if (mListener != null) {
                        mListener.onMenuItemClick(position, mMenu, index);
                    }
                }
            }
            // Any gesture this class took over ends without reaching the list.
            if (mode != TOUCH_NONE) {
                return true;
            }
        }
        // During TOUCH_SWIPE, TOUCH_MENU or TOUCH_IGNORE, events are swallowed; otherwise the list
        // handles them normally.
        return mTouchMode != TOUCH_NONE || super.dispatchTouchEvent(ev);
    }

    /**
     * Draws the swiped row moved left by the offset, with the menu items in the space it leaves.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child index is turned into a list position by adding the first visible position,
        // matching getRow.
        if (mOffset == 0 || getFirstVisiblePosition() + indexOfChild(child) != mSwipePosition) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Ascent is negative, so subtracting half of ascent plus descent puts the text's middle on
        // the row's middle.
        float textY = (child.getTop() + child.getBottom()) / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        for (int i = 0; i < mMenu.getMenuItemCount(); i++) {
            // Items start at the row's shifted right edge and run rightwards one item width apart.
            int left = child.getRight() - mOffset + i * mMenu.getItemWidth();
            mPaint.setColor(mMenu.getBackground(i));
            canvas.drawRect(left, child.getTop(), left + mMenu.getItemWidth(), child.getBottom(), mPaint);
            mPaint.setColor(Color.WHITE);
            CharSequence title = mMenu.getTitle(i);
            canvas.drawText(title, 0, title.length(), left + mMenu.getItemWidth() / 2f, textY, mPaint);
        }
        canvas.save();
        // Only this child is drawn shifted; save and restore keep the translation from reaching
        // the other rows.
        canvas.translate(-mOffset, 0);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }
}
