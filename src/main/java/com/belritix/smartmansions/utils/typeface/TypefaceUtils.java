package com.belritix.smartmansions.utils.typeface;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's fonts to text views.
 */
public class TypefaceUtils {

    /**
     * Sets the app's typeface for the style (Typeface.NORMAL or Typeface.BOLD) on the view, or
     * the default typeface in that style while the fonts are not loaded. A null view is skipped.
     */
    public static void setTypeFace(TextView view, int style) {
        if (view == null) {
            return;
        }
        Typeface typeface = TypefaceManager.getTypeface(style);
        if (typeface != null) {
            view.setTypeface(typeface);
        } else {
            view.setTypeface(null, style);
        }
    }
}
