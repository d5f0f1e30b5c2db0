package com.belritix.smartmansions.ui;

/**
 * Which button of a swiped row SwipeController shows.
 */
enum ButtonsState {
    GONE, LEFT_VISIBLE, RIGHT_VISIBLE
}
