package com.belritix.smartmansions.utils;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Builds the share and e-mail intents, and finds the media files of the tour content.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static ShareUtils sInstance;

    private Application mApp;

    private ShareUtils(Application app) {
        mApp = app;
    }

    public static synchronized ShareUtils getInstance(Application app) {
        if (sInstance == null) {
            sInstance = new ShareUtils(app);
        }
        return sInstance;
    }

    /**
     * Writes the drawable as a PNG file to the content storage path and returns an intent that
     * sends it with the text, or null when the file cannot be written.
     */
    public Intent shareFile(int drawableResId, String title, String message, String subject) {
        Bitmap bitmap = BitmapFactory.decodeResource(mApp.getResources(), drawableResId);
        if (bitmap == null) {
            FileLog.e(TAG, "Drawable to share is not a bitmap: " + drawableResId);
            return null;
        }
        File file = new File(SmartMansion.getContentStoragePath(),
                mApp.getResources().getResourceEntryName(drawableResId) + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            FileLog.e(TAG, "Share file could not be written: " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    FileLog.e(TAG, "Share file could not be closed: " + file, e);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(mApp, mApp.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    /**
     * @return an intent that opens an e-mail to mailTo, or null when there is no address
     */
    public Intent sendEmail(String mailTo, String body, String subject) {
        if (TextUtils.isEmpty(mailTo)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * @return the path itself when it names a file, the first audio file inside it when it
     * names a folder, else ""
     */
    public static String getAudioUrlFromDirectory(String path) {
        return getMediaPath(path, AUDIO_EXTENSIONS);
    }

    /**
     * @return the path itself when it names a file, the first image file inside it when it
     * names a folder, else ""
     */
    public static String getImageUrlFromDirectory(String path) {
        return getMediaPath(path, IMAGE_EXTENSIONS);
    }

    private static String getMediaPath(String path, String[] extensions) {
        File file = new File(path);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        // listFiles gives null for a missing folder, e.g. a tour that is not downloaded yet.
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File child : files) {
                String name = child.getName().toLowerCase();
                for (String extension : extensions) {
                    if (child.isFile() && name.endsWith(extension)) {
                        return child.getAbsolutePath();
                    }
                }
            }
        }
        return "";
    }
}
