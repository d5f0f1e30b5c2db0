package com.belritix.smartmansions.utils.typeface;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.belritix.smartmansions.utils.FileLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the app's fonts named in an XML resource of the form
 * &lt;fonts&gt;&lt;font style="0" file="fonts/App-Regular.ttf"/&gt;...&lt;/fonts&gt;, where style is a
 * Typeface style (0 normal, 1 bold) and file an asset path.
 */
public class TypefaceManager {
    private static final String TAG = "TypefaceManager";
    // Written once by initialize on the loading thread, read by the UI.
    private static volatile SparseArray<Typeface> sTypefaces;

    public static void initialize(Application app, int fontsXmlResId) {
        SparseArray<Typeface> typefaces = new SparseArray<Typeface>();
        XmlResourceParser parser = app.getResources().getXml(fontsXmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                    String file = parser.getAttributeValue(null, "file");
                    int style = Integer.parseInt(parser.getAttributeValue(null, "style"));
                    typefaces.put(style, Typeface.createFromAsset(app.getAssets(), file));
                }
            }
            sTypefaces = typefaces;
        } catch (Exception e) {
            FileLog.e(TAG, "Fonts could not be loaded", e);
        } finally {
            parser.close();
        }
    }

    /**
     * @return the app's typeface for the style, or null when it is not loaded
     */
    static Typeface getTypeface(int style) {
        SparseArray<Typeface> typefaces = sTypefaces;
        return typefaces == null ? null : typefaces.get(style);
    }
}
