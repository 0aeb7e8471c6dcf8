/*
 * Turns touches on the shared GesturePoint list into a pattern code and paints the grid and line.
 * The owning view lays out each point's centre and passes the ring radius through setRadius.
 * onTouchEvent adds points to mSelected as the finger comes within hit range, and on lift
 * finishInput builds the code and reports it through the callback. Point states live in the
 * owner's list; reset, run directly or later through clearDrawlineState, returns them all to
 * normal. onDraw reads those states to pick colours, using the error colour after a failed check.
 */
package com.project.dlcat.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.project.dlcat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the nine points and the line a finger draws through them, and turns the touched points
 * into the gesture code: their numbers in touch order, e.g. "14789". On lifting the finger the
 * code is checked against the password (verify mode) or handed to onGestureCodeInput.
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** A pattern was drawn while not verifying. */
        void onGestureCodeInput(String inputCode);

        /** The drawn pattern matches the password. */
        void checkedSuccess();

        /** The drawn pattern differs from the password. */
        void checkedFail();
    }

    /**
     * The same list the owning view lays out; this class only changes each point's state.
     */
    private final List<GesturePoint> mPoints;
    /**
     * Selected points in touch order, which is both the code's digit order and the path of the
     * drawn line.
     */
    private final List<GesturePoint> mSelected = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureCallBack mCallBack;
    private final String mPassword;
    private final int mColor;
    /**
     * Decides at lift whether the code is compared with mPassword or passed on; setVerify can
     * change it between gestures.
     */
    private boolean mVerify;
    /**
     * True from ACTION_DOWN until lift or cancel; it gates selection on MOVE and the trailing
     * segment to the finger.
     */
    private boolean mDrawing;
    /**
     * A third of a grid cell's width apart from its 0.3 factor, set by the owner in layout; it
     * stays zero before layout, so nothing can be hit then.
     */
    private float mRadius;
    private float mFingerX, mFingerY;

    /**
     * Run later by clearDrawlineState to return the view to a blank grid.
     */
    private final Runnable mClearTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String password,
                           GestureCallBack callBack) {
        super(context);
        mPoints = points;
        mVerify = isVerify;
        mPassword = password;
        mCallBack = callBack;
        mColor = ContextCompat.getColor(context, R.color.purple);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setVerify(boolean isVerify) {
        mVerify = isVerify;
    }

    public void clearDrawlineState(long delayTime) {
        // Dropping any pending clear first means only the latest delay counts.
        removeCallbacks(mClearTask);
        postDelayed(mClearTask, delayTime);
    }

    private void reset() {
        for (GesturePoint point : mPoints) {
            point.state = GesturePoint.STATE_NORMAL;
        }
        mSelected.clear();
        mDrawing = false;
        invalidate();
    }

    /** Selects the point under (x, y) unless it is already part of the pattern. */
    private void touch(float x, float y) {
        for (GesturePoint point : mPoints) {
            float dx = x - point.centerX;
            float dy = y - point.centerY;
            // Squared distances avoid a square root; the 1.4 factor widens the hit circle to about
            // 1.18 radii. With radius 30 the bound is 1260, so a point 35 px away (1225) is hit
            // and one 36 px away (1296) is not. Selected points are skipped, so each number
            // appears at most once.
            if (point.state == GesturePoint.STATE_NORMAL && dx * dx + dy * dy <= mRadius * mRadius * 1.4f) {
                point.state = GesturePoint.STATE_SELECTED;
                mSelected.add(point);
                // At most one point is taken per touch event.
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture cancels any pending delayed clear and wipes the previous pattern,
                // error marks included.
                removeCallbacks(mClearTask);
                reset();
                mDrawing = true;
                touch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    touch(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    // Cleared before finishInput so the redraw below drops the segment to the
                    // finger.
                    mDrawing = false;
                    finishInput();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        mFingerX = x;
        mFingerY = y;
        invalidate();
        // Claiming every event keeps MOVE and UP events coming for the whole gesture.
        return true;
    }

    private void finishInput() {
        // A lift with no point touched reports nothing.
        if (mSelected.isEmpty()) {
            return;
        }
        StringBuilder code = new StringBuilder();
        for (GesturePoint point : mSelected) {
            code.append(point.num);
        }
        // Touching 1, 4, 7, 8, 9 yields "14789"; in verify mode only an exact string match
        // succeeds.
        if (!mVerify) {
            mCallBack.onGestureCodeInput(code.toString());
        } else if (code.toString().equals(mPassword)) {
            mCallBack.checkedSuccess();
        } else {
            // Error marks make onDraw use the error colour until the next reset.
            for (GesturePoint point : mSelected) {
                point.state = GesturePoint.STATE_ERROR;
            }
            mCallBack.checkedFail();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // All selected points share one state, so the first one decides the line colour.
        boolean error = !mSelected.isEmpty() && mSelected.get(0).state == GesturePoint.STATE_ERROR;
        int lineColor = error ? 0xFFFF4F6E : mColor;
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(lineColor);
        for (int i = 1; i < mSelected.size(); i++) {
            GesturePoint a = mSelected.get(i - 1);
            GesturePoint b = mSelected.get(i);
            canvas.drawLine(a.centerX, a.centerY, b.centerX, b.centerY, mPaint);
        }
        if (mDrawing && !mSelected.isEmpty()) {
            GesturePoint last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(last.centerX, last.centerY, mFingerX, mFingerY, mPaint);
        }
        for (GesturePoint point : mPoints) {
            boolean normal = point.state == GesturePoint.STATE_NORMAL;
            // Normal points get only a grey ring; selected and error points also get a filled dot
            // a third of the radius wide.
            mPaint.setColor(normal ? 0xFFCCCCCC : point.state == GesturePoint.STATE_ERROR ? 0xFFFF4F6E : mColor);
            mPaint.setStyle(Paint.Style.FILL);
            if (!normal) {
                canvas.drawCircle(point.centerX, point.centerY, mRadius / 3, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            canvas.drawCircle(point.centerX, point.centerY, mRadius, mPaint);
        }
    }
}
