/*
 * Lets a list row that has a tour be swiped left to reveal one action button, holding the row open
 * instead of dismissing it. ItemTouchHelper calls getMovementFlags and onChildDraw. onChildDraw
 * keeps replacing the RecyclerView's touch listener, and on release that listener decides whether
 * the row stays open. It then chains touch-down and touch-up listeners that catch the tap on the
 * button. swipeBack, buttonShowedState, buttonInstance, currentItemViewHolder and mTourState are
 * shared by these callbacks and listeners, and the button itself is painted only when onDraw is
 * called.
 */
package com.belritix.smartmansions.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.tools.TourState;

public class SwipeController extends ItemTouchHelper.Callback {
    /**
     * Width in pixels of the button: a release with dX below -200 leaves the row open, and while
     * open the row is held at least this far out.
     */
    private static final float buttonWidth = 200;
    /**
     * True from a release until the button closes; while true, convertToAbsoluteDirection reports
     * no swipe direction.
     */
    private boolean swipeBack = false;
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Screen rectangle of the right button, set by drawButtons only while it shows; the touch-up
     * listener hit-tests taps against it.
     */
    private RectF buttonInstance = null;
    /**
     * Row last drawn by onChildDraw, which onDraw paints the button behind; cleared after the
     * closing tap.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    /**
     * May be null, in which case taps on the button are ignored.
     */
    private SwipeControllerActions buttonsActions = null;
    private Context context;

    // only items whose tour state is not NOT_AVAILABLE get the swipe action
    private TourAvailableCallback tourAvailableCallback;

    /**
     * State of the row getMovementFlags looked up last, not of each row; drawButtons picks its
     * icon from it, and the right-button click passes it on.
     */
    private TourState mTourState = TourState.NOT_AVAILABLE;

    public SwipeController(Context context, SwipeControllerActions buttonsActions, TourAvailableCallback tourAvailableCallback) {
        this.context = context;
        this.buttonsActions = buttonsActions;
        this.tourAvailableCallback = tourAvailableCallback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) return 0;
        mTourState = tourAvailableCallback.getTourAvailableStatus(viewHolder.getAdapterPosition());
        if (mTourState != TourState.NOT_AVAILABLE) {
            Log.d("SwipeController", "tour state is different to not available handle swipe");
            // No drag directions, swipe to the left only.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        } else {

            return 0;
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // After a release, answering 0 leaves no swipe direction, so the helper does not dismiss
        // the row; swipeBack stays set while the button shows, so later calls keep blocking until
        // the state returns to GONE.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // With the button open the row is clamped: for RIGHT_VISIBLE a finger offset of -50
            // becomes min(-50, -200) = -200, so the row stays 200 pixels open.
            if (buttonShowedState != ButtonsState.GONE) {
                if (buttonShowedState == ButtonsState.LEFT_VISIBLE)
                    dX = Math.max(dX, buttonWidth);
                if (buttonShowedState == ButtonsState.RIGHT_VISIBLE)
                    dX = Math.min(dX, -buttonWidth);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // While closed, the listener is reinstalled on each frame so it captures the
                // latest dX for the release check.
                setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // Closed rows follow the finger unclamped; when open, the row was already drawn above.
        if (buttonShowedState == ButtonsState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        currentItemViewHolder = viewHolder;
    }

    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // setOnTouchListener replaces any earlier listener, so only the latest listener in the
        // chain is active.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // Uses the offset from the frame that installed this listener: dX = -250 gives
                    // RIGHT_VISIBLE, while dX = -150 leaves GONE and the row springs back.
                    if (dX < -buttonWidth) buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > buttonWidth) buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Row clicks are switched off so the tap meant for the button does not
                        // also click the row.
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets the RecyclerView and ItemTouchHelper handle the event as
                // usual.
                return false;
            }
        });
    }

    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a fresh touch-down arms the up listener, so the release that opened the
                // button is not taken as a tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Redraws the row at offset 0, closing it.
                    SwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive);
                    // Ends the chain with a listener that consumes nothing.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // A tap counts only inside buttonInstance; a tap anywhere else just closes the
                    // row.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition(), mTourState);
                        }
                    }
                    // Reset so that onDraw stops painting and the next swipe starts closed.
                    buttonShowedState = ButtonsState.GONE;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        // The button is 180 pixels wide (200 minus 20) and spans the row's height at its right
        // edge.
        float buttonWidthWithoutPadding = buttonWidth - 20;
        float corners = 16;

        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF rightButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(context.getResources().getColor(R.color.swipe_button_background));
        c.drawRoundRect(rightButton, corners, corners, p);

        // AVAILABLE shows the delete icon; any other swipeable state shows the cancel-download
        // icon.
        if (mTourState == TourState.AVAILABLE) {
            Bitmap deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.content_delete);
            drawBitmap(deleteIcon, c, rightButton, p);
        } else {
            Bitmap cancelIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cancel_download);
            drawBitmap(cancelIcon, c, rightButton, p);
        }

        buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = rightButton;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p) {
        float textSize = 60;
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(textSize);

        float textWidth = p.measureText(text);
        c.drawText(text, button.centerX() - (textWidth / 2), button.centerY() + (textSize / 2), p);
    }

    private void drawBitmap(Bitmap bitmap, Canvas c, RectF button, Paint p) {
        c.drawBitmap(bitmap,
                button.centerX() - (bitmap.getWidth() / 2),
                button.centerY() - (bitmap.getHeight() / 2),
                p);
    }

    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    /**
     * Maps an adapter position to that row's tour state.
     */
    public interface TourAvailableCallback {
        TourState getTourAvailableStatus(int position);
    }

}
