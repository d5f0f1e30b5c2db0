/*
 * Walks an XML resource with a pull parser and passes each tag name and value found inside a Main
 * element to parameter(), which sets static debug and first-use flags. Because the flags are
 * static, every parse changes them for the whole process, and a later value for the same key
 * overwrites an earlier one.
 */
package com.belritix.smartmansions.app;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.belritix.smartmansions.utils.FileLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BConfig {
    public static String TAG_APP;

    public static boolean DEBUG = false;
    public static boolean MENU_DEBUG = false;
    public static boolean TOAST_DEBUG = false;

    public static boolean NO_FIRST_USE;

    /*
    ** Parsing a XML file to load values
     */
    protected void parse(Resources resource, int resId) {

        XmlResourceParser xpp = resource.getXml(resId);
        boolean mainNode = false;
        try {
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // Do nothing
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    // Do nothing
                } else if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("Main")) {
                        mainNode = true;
                    } else {
                        if (xpp.getAttributeCount() > 0) {
                            // Example: <Debug value="true"/> inside <Main> calls
                            // parameter("Debug", "true"); the same tag outside Main, or one whose
                            // first attribute is not named value, is skipped.
                            if (mainNode) {
                                if (xpp.getAttributeName(0).equals("value")) {
                                    parameter(xpp.getName(), xpp.getAttributeValue(0));
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().equalsIgnoreCase("Main")) {
                        mainNode = false;
                    }
                }

                eventType = xpp.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // A parse error ends the walk; it is logged only if DEBUG was already on, flags set
            // before the error keep their values, and the parser is still closed.
            if (DEBUG) {
                FileLog.e(TAG_APP, "BConfig ", e);
            }
        }
        xpp.close();
    }

    /*
    ** Loading the parameters based on the tags defines in the XML file
     */
    public void parameter(String tag, String value) {
        // Tags match ignoring case, and parseBoolean gives true only for "true" in any case, so
        // "yes" or "1" set false; unknown tags are ignored.
        if (tag.equalsIgnoreCase("Debug")) {
            DEBUG = Boolean.parseBoolean(value);
        } else if (tag.equalsIgnoreCase("MenuDebug")) {
            MENU_DEBUG = Boolean.parseBoolean(value);
        } else if (tag.equalsIgnoreCase("NoFirstUse")) {
            NO_FIRST_USE = Boolean.parseBoolean(value);
        }
    }

    public static String getAction(Context context, String name) {
        // Example: package "a.b" and name "START" give "a.b.START".
        return context.getPackageName() + "." + name;
    }

}
