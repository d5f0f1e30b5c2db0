package com.belritix.smartmansions.utils;

/**
 * A list row with a label, an icon and a second text line.
 */
public class SimpleListItem {
    private String mMenuItemLabel;
    private int mMenuItemIconId;
    private String mExtraItemLabel;

    public SimpleListItem(String label, int iconResId, String extraLabel) {
        mMenuItemLabel = label;
        mMenuItemIconId = iconResId;
        mExtraItemLabel = extraLabel;
    }

    public String getMenuItemLabel() {
        return mMenuItemLabel;
    }

    public int getMenuItemIconId() {
        return mMenuItemIconId;
    }

    public String getExtraItemLabel() {
        return mExtraItemLabel;
    }
}
