package com.project.dlcat.widget.lock;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern lock: a square grid as large as the view allows, centred in it, whose touch
 * handling and drawing is done by a GestureDrawline covering the whole view. Point n (1..9) sits
 * in row (n-1)/3 and column (n-1)%3 of the grid, at the centre of its cell.
 */
public class GestureContentView extends ViewGroup {
    private final GestureDrawline mDrawline;
    private final List<GesturePoint> mPoints = new ArrayList<>();

    /**
     * @param isVerify true to compare the drawn code with passWord (checkedSuccess/checkedFail),
     *                 false to hand it to onGestureCodeInput
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        for (int i = 1; i <= 9; i++) {
            mPoints.add(new GesturePoint(i));
        }
        mDrawline = new GestureDrawline(context, mPoints, isVerify, passWord, callBack);
        addView(mDrawline);
    }

    /** Adds the lock to the given layout, as wide as it. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVerify(boolean isVerify) {
        mDrawline.setVerify(isVerify);
    }

    /** Keeps the drawn pattern for delayTime ms, then clears it. */
    public void clearDrawlineState(long delayTime) {
        mDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no size limit the width falls back to 300dp, and the height then asks to match it
        // so the grid stays square. For example, at density 3 that is 900px by 900px unless the
        // height spec is smaller.
        int width = getDefaultSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The line view is measured to the exact size of this view because its touches and drawing
        // use the whole area, not just the square grid.
        mDrawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mDrawline.layout(0, 0, width, height);
        // The grid is the largest centred square. For example, at 900x1200 the side is 900, the
        // cell is 300 and the top offset is 150, so point 5 (row 1, column 1) sits at (450, 600).
        float side = Math.min(width, height);
        float cell = side / 3;
        for (GesturePoint point : mPoints) {
            point.centerX = (width - side) / 2 + ((point.num - 1) % 3 + 0.5f) * cell;
            point.centerY = (height - side) / 2 + ((point.num - 1) / 3 + 0.5f) * cell;
        }
        // A radius of 0.3 cell makes each ring 0.6 of a cell wide, which leaves a gap of 0.4 cell
        // between neighbouring rings.
        mDrawline.setRadius(cell * 0.3f);
    }
}
