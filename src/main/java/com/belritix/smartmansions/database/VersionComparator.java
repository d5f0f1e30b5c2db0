/*
 * Orders upgrade script file names by the two numbers in "_upgrade_<from>-<to>", comparing the
 * from-version first and then the to-version. Both are compared as integers, not as text.
 */
package com.belritix.smartmansions.database;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VersionComparator implements Comparator<String> {

    private static final String TAG = SQLiteAssetHelper.class.getSimpleName();
    private Pattern pattern;

    VersionComparator() {
        // matches() needs the whole name to fit, with group 1 holding the from-version and group 2
        // the to-version.
        pattern = Pattern.compile(".*_upgrade_([0-9]+)-([0-9]+).*");
    }

    @Override
    public int compare(String edbFile1, String edbFile2) {
        Matcher matcher1 = pattern.matcher(edbFile1);
        Matcher matcher2 = pattern.matcher(edbFile2);

        if (!matcher1.matches() && AppConfig.DEBUG) {
            FileLog.w(TAG, "could not parse upgrade script file: " + edbFile1);
        }
        if (!matcher2.matches() && AppConfig.DEBUG) {
            FileLog.w(TAG, "could not parse upgrade script file: " + edbFile2);
        }
        int sv1 = Integer.valueOf(matcher1.group(1));
        int sv2 = Integer.valueOf(matcher2.group(1));
        int ev1 = Integer.valueOf(matcher1.group(2));
        int ev2 = Integer.valueOf(matcher2.group(2));
        // For example, "_upgrade_2-3" vs "_upgrade_2-4" gives -1 from the end versions, and
        // "_upgrade_10-11" vs "_upgrade_9-10" gives 1 because 10 > 9 numerically.
        if (sv1 == sv2)
            return (ev1 == ev2) ? 0 : (ev1 < ev2) ? -1 : 1;
        else
            return (sv1 < sv2) ? -1 : 1;
    }
}
