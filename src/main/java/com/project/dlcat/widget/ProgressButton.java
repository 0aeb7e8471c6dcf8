/*
 * Draws the button background itself before letting TextView draw, so the text sits on top of the
 * fill. The caller supplies the state, a 0..100 progress value and the text; each setter stores
 * its value and redraws.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.project.dlcat.R;

/**
 * Buy button of a loan row. State 1 shows the sold share as a bar filling the outlined button
 * from the left with the current text (e.g. "35%") on top; state 0 is the full loan: a grey
 * filled button.
 */
public class ProgressButton extends TextView {
    public static final int STATE_FULL = 0;
    public static final int STATE_PROGRESS = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mColor;
    private int mState = STATE_PROGRESS;
    private float mProgress;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = ContextCompat.getColor(context, R.color.purple);
        setGravity(Gravity.CENTER);
        // Applies the progress look, text colour included, from the start.
        setState(STATE_PROGRESS);
    }

    public void setState(int state) {
        mState = state;
        // Accent-coloured text on the outlined progress button, white text on the grey filled one.
        setTextColor(state == STATE_PROGRESS ? mColor : 0xFFFFFFFF);
        invalidate();
    }

    /** Sold share in percent, 0..100. */
    public void setProgress(float progress) {
        // Out-of-range values are clamped: 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is 1 dp wide.
        float stroke = getResources().getDisplayMetrics().density;
        // A radius of half the height rounds both ends fully into a pill shape.
        float radius = getHeight() / 2f;
        // Inset by half the stroke so the whole outline is drawn inside the view.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        if (mState == STATE_PROGRESS) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x337B4DD8);
            canvas.save();
            // The clip limits the fill to the sold share while keeping the rounded left end: a 200
            // px wide button at 35 fills 70 px.
            canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(mColor);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFCCCCCC);
        }
        // Draws the outline in the progress state, or the grey fill in the full state, with the
        // paint prepared above.
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        super.onDraw(canvas);
    }
}
