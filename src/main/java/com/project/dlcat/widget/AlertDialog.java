/*
 * Wraps a platform Dialog around an inflated layout and offers chained setters for its title,
 * message and two buttons. builder() must run first, because it inflates the views and creates the
 * Dialog that every setter and show() use. The button setters record which buttons exist. show()
 * then sets the visibility of the positive button and the divider from that record, just before
 * displaying.
 */
package com.project.dlcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.R;

/**
 * The app's confirm dialog: optional title, a message and one or two buttons. A button runs its
 * listener and closes the dialog; an empty button text shows the default word.
 */
public class AlertDialog {
    private final Context mContext;
    /**
     * Created in builder() and null until then, so calling a setter or show() before builder()
     * fails.
     */
    private Dialog mDialog;
    private TextView mTvTitle;
    private TextView mTvMsg;
    private TextView mBtnPositive;
    private TextView mBtnNegative;
    private View mDivider;
    /**
     * Set only by setPositiveButton. show() decides from it whether the positive button appears,
     * since nothing else sets that button's visibility.
     */
    private boolean mHasPositive;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.widget_alert_dialog, null);
        mTvTitle = (TextView) view.findViewById(R.id.widget_dialog_title);
        mTvMsg = (TextView) view.findViewById(R.id.widget_dialog_msg);
        mBtnPositive = (TextView) view.findViewById(R.id.widget_dialog_positive);
        mBtnNegative = (TextView) view.findViewById(R.id.widget_dialog_negative);
        mDivider = view.findViewById(R.id.widget_dialog_divider);
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.setContentView(view);
        // The dialog is four fifths of the screen width (864 px on a 1080 px screen) and as tall
        // as its content.
        mDialog.getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTvTitle.setText(title);
        // An empty or null title hides the title view, so the message sits at the top.
        mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mTvMsg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        mHasPositive = true;
        // Empty or null text falls back to the built-in default label.
        setButton(mBtnPositive, TextUtils.isEmpty(text) ? "确定" : text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mBtnNegative, TextUtils.isEmpty(text) ? "取消" : text, listener);
        // Unlike the positive button, the negative one becomes visible right here, and show()
        // reads this visibility to learn that it exists.
        mBtnNegative.setVisibility(View.VISIBLE);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the caller's listener, so every button closes the dialog, even with a
                // null listener.
                mDialog.dismiss();
            }
        });
    }

    /** Without any button the dialog still offers the default positive one to close it. */
    public void show() {
        // A dialog with only a negative button keeps it alone; the default positive button is
        // added only when neither button was set.
        if (!mHasPositive && mBtnNegative.getVisibility() != View.VISIBLE) {
            setPositiveButton("", null);
        }
        mBtnPositive.setVisibility(mHasPositive ? View.VISIBLE : View.GONE);
        // The divider separates two buttons, so it shows only when both are visible.
        mDivider.setVisibility(mBtnNegative.getVisibility() == View.VISIBLE
                && mBtnPositive.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mDialog.show();
    }
}
