package com.project.dlcat.widget.pull;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：the items a {@link SwipeMenuListView} shows, left to right, behind a row swiped left.
 * Each item is a coloured block of the same width with a centred title.
 */
public class SwipeMenu {

    private final int mItemWidth;
    private final List<CharSequence> mTitles = new ArrayList<CharSequence>();
    private final List<Integer> mBackgrounds = new ArrayList<Integer>();

    /**
     * Every item has this width in pixels.
     */
    SwipeMenu(int itemWidth) {
        mItemWidth = itemWidth;
    }

    void addMenuItem(CharSequence title, int background) {
        mTitles.add(title);
        // Titles and backgrounds are index-aligned; adding only through this method keeps both
        // lists the same length.
        mBackgrounds.add(background);
    }

    public int getMenuItemCount() {
        return mTitles.size();
    }

    public CharSequence getTitle(int index) {
        return mTitles.get(index);
    }

    int getBackground(int index) {
        return mBackgrounds.get(index);
    }

    int getItemWidth() {
        return mItemWidth;
    }

    /** Width of the whole menu, which is how far a row can be swiped. */
    int getWidth() {
        // Example: the single 80dp item at density 3 gives 240px.
        return mItemWidth * mTitles.size();
    }
}
