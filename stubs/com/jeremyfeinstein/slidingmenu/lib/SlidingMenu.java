// Stand-in for jfeinstein10's SlidingMenu: a menu view behind the content view, which slides right to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu fills the width less the behind offset. Opening slides the content right by the
 * menu's width, with the shadow drawn along the content's left edge and the menu dimmed by the
 * fade degree while it is still partly covered. A horizontal swipe opens or closes the menu as
 * the touch mode allows.
 */
public class SlidingMenu extends FrameLayout {

    /** A swipe from the left edge opens the menu. */
    private static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMarginWidth;

    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private float mDownX;
    private boolean mSwipeAllowed;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /**
     * Puts the menu behind the content, in place of any earlier menu.
     */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        menu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0);
        applyBehindOffset();
    }

    /**
     * Puts the content above the menu, in place of any earlier content.
     */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
    }

    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getResources().getDimensionPixelSize(resID);
        applyBehindOffset();
    }

    public void setShadowWidthRes(int resID) {
        mShadowWidth = getResources().getDimensionPixelSize(resID);
        invalidate();
    }

    public void setShadowDrawable(int resID) {
        mShadowDrawable = getContext().getDrawable(resID);
        invalidate();
    }

    /**
     * @param degree from 0 (no dimming) to 1 (a covered menu is black)
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * @param mode 0: swipe from the left edge, {@link #TOUCHMODE_FULLSCREEN}: swipe anywhere,
     *             2: no swipe opens the menu
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        slide(!mMenuShowing);
    }

    public void showContent() {
        slide(false);
    }

    private void applyBehindOffset() {
        if (mMenu != null) {
            ((ViewGroup.MarginLayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
            mMenu.requestLayout();
        }
    }

    private void slide(boolean open) {
        mMenuShowing = open;
        mMenu.setVisibility(VISIBLE);
        mContent.animate().translationX(open ? getWidth() - mBehindOffset : 0)
                .setUpdateListener(animation -> invalidate())
                .withEndAction(() -> mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            // An open menu closes by a swipe on the content; a closed one opens as the mode allows.
            mSwipeAllowed = mMenuShowing ? mDownX >= mContent.getTranslationX()
                    : mTouchModeAbove == TOUCHMODE_FULLSCREEN
                            || mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMarginWidth;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mSwipeAllowed) {
            float dx = event.getX() - mDownX;
            if (mMenuShowing ? dx < -mTouchSlop : dx > mTouchSlop) {
                mSwipeAllowed = false;
                toggle();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps receiving a gesture no child took, so that it can still become a swipe.
        return onInterceptTouchEvent(event) || mSwipeAllowed;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) mContent.getTranslationX();
        if (left <= 0) {
            return;
        }
        if (mFadeDegree > 0) {
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - left / (float) (getWidth() - mBehindOffset))));
            canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
        }
        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
