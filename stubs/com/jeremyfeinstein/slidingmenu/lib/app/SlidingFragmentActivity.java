// Stand-in for jfeinstein10's SlidingFragmentActivity: a support FragmentActivity whose content slides over a behind menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * onCreate puts nothing in the window, so subclasses may still request window features after
 * it; the SlidingMenu, holding the content and the behind view, goes into the window with
 * setContentView.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
        super.setContentView(mSlidingMenu);
    }

    /**
     * Sets the menu shown behind the content, in place of any earlier one.
     */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Also finds the views of the behind menu, including before the menu is in the window.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && mSlidingMenu != null) {
            view = mSlidingMenu.findViewById(id);
        }
        return view;
    }
}
