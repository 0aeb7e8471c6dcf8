/*
 * Builds a dialog anchored to the bottom whose rows are created in code from a string array. Each
 * row reports its array index to one optional listener, and the fixed cancel row only closes the
 * dialog.
 */
package com.project.dlcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.dlcat.R;

/**
 * A menu sliding up at the bottom of the screen: one row per item and a cancel row. Tapping an
 * item closes the menu and reports its index.
 */
public class MenuDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final LinearLayout mItemContent;
    private OnItemClickListener mListener;

    public MenuDialog(Context context, int theme) {
        super(context, theme);
        // The layout must provide the item container and the cancel row looked up below.
        setContentView(R.layout.widget_menu_dialog);
        mItemContent = (LinearLayout) findViewById(R.id.widget_menu_items);
        findViewById(R.id.widget_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        // Anchored to the bottom and stretched to full width, with the height following the rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setItems(String[] items) {
        // Calling setItems again replaces the previous rows instead of adding to them.
        mItemContent.removeAllViews();
        // Row height of 48 dp, converted to pixels for the screen density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // A 1-pixel divider goes only between rows, so n items give n - 1 lines.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(0xFFDDDDDD);
                mItemContent.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(0xFF333333);
            // Final copy of the loop index, since the click listener runs later.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes first; with no listener set, the tap only closes the menu.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(index);
                    }
                }
            });
            mItemContent.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
