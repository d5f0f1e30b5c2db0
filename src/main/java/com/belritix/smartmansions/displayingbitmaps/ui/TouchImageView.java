/*
 * Zooms by setting the view's own scale and pivot instead of an image matrix. Every touch goes to
 * both a pinch detector and a double-tap detector, and both end in one clamping method that sets
 * the same scale on both axes.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image view the floor map is shown in (floor_map_fragment). Pinching zooms between 1x and
 * 4x around the fingers; a double tap zooms to 2x at the tapped point, or back to 1x.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;

    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this pinch step: at 2x, a factor of 1.1 asks for
                // 2.2x, which zoomTo then clamps.
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above 1x, even 4x, returns to 1x; only exactly 1x goes to 2x.
                zoomTo(getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    private void zoomTo(float scale, float x, float y) {
        // Keeps the scale between 1 and 4, so a request for 0.8 stays at 1 and a request for 5
        // stops at 4.
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        setPivotX(x);
        setPivotY(y);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
