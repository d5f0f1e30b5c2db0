package com.belritix.smartmansions.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once open() has succeeded, also appends each entry at or above the given
 * priority to a log file. When the file would grow past its size limit it is moved to
 * "<file>.1" (replacing the older one) and a new file is started.
 */
public class FileLog {
    private static final String TAG = "FileLog";
    private static final String LEVELS = "??VDIWEA";
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static File sLogFile;
    private static FileOutputStream sLogStream;
    private static int sMinPriority = Log.VERBOSE;
    private static long sMaxSize;
    private static long sSize;

    /**
     * Creates the parent directory and the log file, and appends the following entries to it.
     * A failure (e.g. before the storage permission is granted) leaves logging on logcat only.
     */
    public static synchronized void open(String logFilePath, int minPriority, int maxSizeBytes) {
        sMinPriority = minPriority;
        sMaxSize = maxSizeBytes;
        File file = new File(logFilePath);
        createDirectory(file.getParent());
        try {
            sLogStream = new FileOutputStream(file, true);
            sLogFile = file;
            sSize = file.length();
        } catch (IOException e) {
            Log.w(TAG, "Log file could not be opened: " + logFilePath, e);
        }
    }

    /**
     * Creates the directory and its missing parents.
     */
    public static void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Directory could not be created: " + dirPath);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Log.println throws on a null message, so null is logged as text.
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
        if (priority >= sMinPriority) {
            writeToFile(priority, tag, text);
        }
    }

    private static synchronized void writeToFile(int priority, String tag, String text) {
        if (sLogStream == null) {
            return;
        }
        byte[] entry = (DATE_FORMAT.format(new Date()) + " " + LEVELS.charAt(priority) + "/" + tag
                + ": " + text + "\n").getBytes();
        try {
            if (sSize + entry.length > sMaxSize) {
                sLogStream.close();
                File old = new File(sLogFile.getPath() + ".1");
                old.delete();
                sLogFile.renameTo(old);
                sLogStream = new FileOutputStream(sLogFile, false);
                sSize = 0;
            }
            sLogStream.write(entry);
            sSize += entry.length;
        } catch (IOException e) {
            // The file is given up, and logging goes on to logcat only.
            Log.w(TAG, "Log file write failed, file logging stopped", e);
            sLogStream = null;
        }
    }
}
