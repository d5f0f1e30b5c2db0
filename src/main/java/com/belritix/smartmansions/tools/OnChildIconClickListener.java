package com.belritix.smartmansions.tools;

/**
 * Told when the icon of a child row in MapExpandableListAdapter is clicked.
 */
public interface OnChildIconClickListener {

    void onChildIconClicked(int groupPosition, int childPosition);
}
