package com.belritix.smartmansions.ui;

import com.belritix.smartmansions.tools.TourState;

/**
 * Actions of the buttons SwipeController reveals on a swiped row. Subclasses override the ones
 * they handle; the others do nothing.
 */
public abstract class SwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position, TourState state) {
    }
}
