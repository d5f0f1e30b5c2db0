package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.belritix.smartmansions.tools.GuiCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utilities for copying, extracting, deleting etc.. from AssetManager
 */
public class AssetManagerUtil {
    /**
     * The same 1 KB buffer size is used for asset copying and for unzipping.
     */
    private static int BUFFER_SIZE = 1024;
    public static final String TAG = "AssetManagerUtil ";

    private Context mContext;

    private String mContentStoragePath;

    // The last failure copyAssets caught, reported by copyMansionAssets.
    private Exception mCopyError;

    public AssetManagerUtil(Context context) {
        this.mContext = context;

    }

    public String getContentStoragePath() {
        return mContentStoragePath;
    }

    public void setContentStoragePath(String mContentStoragePath) {
        this.mContentStoragePath = mContentStoragePath;
    }

    /**
     * Method to copy data from Asset directory of the package to External storage.
     *
     * @param a_Path     - Asset Directory
     * @param a_FileName - Only file name pattern wanted to copy.
     *                   <ul>
     *                   <li>	if file name wants to search a pattern present in the file for copy. Ex: 'A '</li>
     *                   </ul>
     */
    public void copyAssets(String a_Path, String a_FileName) {

        FileLog.d(TAG, "copyAssets from a_Path:" + a_Path + " a_FileName :" + a_FileName);
        FileLog.d(TAG, "copyAssets debugging " + Environment.getDataDirectory() + mContext.getPackageName());

        AssetManager asset_manager = mContext.getAssets();
        String[] asset_list = null;
        // The default content path is stored in the field, so later calls on this instance reuse
        // it.
        if (mContentStoragePath == null) {
            mContentStoragePath = Environment.getExternalStorageDirectory().toString() + "/Android/Data/" + mContext.getPackageName();
        }
        try {
            asset_list = asset_manager.list(a_Path);
        } catch (IOException e) {
            FileLog.e(TAG, e.getMessage());
        }
        int assetCount = asset_list.length;
        for (int i = 0; i < assetCount; i++) {
            String fileName = asset_list[i];
            try {
                // The existence check strips the name at its first dot. For "hall.zip" it looks
                // for "hall" in the content path, so each archive is expected to unpack into a
                // folder of its own base name.
                if (fileName.contains(a_FileName) && !exists(mContentStoragePath, fileName)) {

                    FileLog.d(TAG, "file not exist , start copy and unzip file");

                    // The archive is first copied to the external storage root as a temporary
                    // file, then unpacked into the content path. Both streams close even when the
                    // copy fails.
                    try (InputStream in = asset_manager.open(a_Path.isEmpty() ? fileName : a_Path + "/" + fileName);
                         OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                            + "/" + fileName)) {
                        copyFile(in, out);
                    }
                    FileLog.d(TAG, "copyFile complete, start unzip now");
                    unzip(Environment.getExternalStorageDirectory().toString() + "/" + fileName, mContentStoragePath);
                    FileLog.d(TAG, "unzip complete");
                } else {
                    FileLog.d(TAG, "file already exist skip copy");
                }
            } catch (Exception e) {
                FileLog.e(TAG, e.getMessage());
                mCopyError = e;
            } finally {
                // Runs for every matching name, including skipped and failed ones. deleteFile does
                // nothing when the temporary file is absent.
                if (fileName.contains(a_FileName)) {
                    deleteFile(Environment.getExternalStorageDirectory().toString(), fileName);// deleting zip file from sdcard after unzip
                }
            }

        }
    }

    /**
     * Deletes the File and the sub-files if any.
     *
     * @param a_Path     the path to be searched for.
     * @param a_FileName the File Name to be searched for.
     * @return true if the file or directory is deleted else return false.
     */
    public boolean deleteFile(String a_Path, String a_FileName) {
        boolean delete_status = false;
        FileLog.d(TAG, "delete called for a_Path:" + a_Path + " a_FileName :" + a_FileName);
        File file = new File(a_Path + "/" + a_FileName);
        if (file.exists()) {
            // Renaming to a timestamp name frees the original path before the possibly slow
            // recursive delete.
            File to = new File(a_Path + "/" + System.currentTimeMillis());
            file.renameTo(to);
            delete_status = deleteRecursive(to);
            FileLog.d(TAG, "delete status for :" + file.getAbsolutePath() + " is -" + delete_status);
        }
        return delete_status;

    }

    /**
     * Deletes the File and the sub-files if any.
     *
     * @param a_Path the path to be deleted.
     * @return true if the file or directory is deleted else return false.
     */
    public boolean deleteFile(String a_Path) {
        boolean delete_status = false;
        FileLog.d(TAG, "delete called for a_Path:" + a_Path);
        File file = new File(a_Path);
        if (file.exists()) {
            delete_status = deleteRecursive(file);
            FileLog.d(TAG, "delete status for :" + file.getAbsolutePath() + " is -" + delete_status);
        }

        return delete_status;
    }

    /**
     * Checks whether the given directory or file is present.
     *
     * @param a_Path the path to be searched for.
     * @return true if the file or directory is present else return false.
     */
    public boolean exists(String a_Path) {

        FileLog.d(TAG, "exists called for a_Path:" + a_Path);
        File file = new File(a_Path);
        if (file.isDirectory()) {
            return true;
        } else {
            return file.exists();
        }

    }

    /**
     * Checks whether the given directory or file is present.
     *
     * @param a_Path     the path to be searched for.
     * @param a_FileName the File Name to be searched for.
     * @return true if the file or directory is present else return false.
     */
    public boolean exists(String a_Path, String a_FileName) {
        // The name is cut at the first dot, so "wing.a.zip" becomes "wing".
        if (a_FileName.indexOf(".") != -1) {
            a_FileName = a_FileName.substring(0, a_FileName.indexOf("."));
        }
        FileLog.d(TAG, "exists called for a_Path:" + a_Path + " a_FileName :" + a_FileName);

        File file = new File(a_Path + "/" + a_FileName);
        if (file.isDirectory()) {
            return true;
        } else {
            return file.exists();
        }
    }

    /**
     * Method to get the size of the content / directory.
     *
     * @param a_Path     the path where content is copied.
     * @param a_FileName the file to find the size
     * @return long the size of the content.
     */
    public long getContentSize(String a_Path, String a_FileName) {

        if (a_FileName.indexOf(".") != -1) {
            a_FileName = a_FileName.substring(0, a_FileName.indexOf("."));
        }
        FileLog.d(TAG, "getContentSize called for a_Path:" + a_Path + " a_FileName :" + a_FileName);
        File file = new File(a_Path + "/" + a_FileName);

        return file.length();
    }

    /**
     * Method to get the size of the content / directory.
     *
     * @param a_Path the path where content is copied.
     * @return long the size of the content.
     */
    public long getContentSize(String a_Path) {

        FileLog.d(TAG, "getContentSize called for a_Path:" + a_Path);
        File file = new File(a_Path);

        return file.length();
    }

    /**
     * method to copy file from input stream to output stream
     *
     * @throws IOException if reading or writing fails.
     */
    private void copyFile(InputStream a_InputStream, OutputStream a_OutputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read_count;

        // read returns -1 at end of stream. Only the bytes actually read are written.
        while ((read_count = a_InputStream.read(buffer)) != -1) {
            a_OutputStream.write(buffer, 0, read_count);
        }

    }

    /**
     * Returns a_Location once all entries are processed. An exception that ends extraction reaches
     * the caller as an IOException; the entries already written stay.
     */
    public static String unzip(String a_ZipFile, String a_Location) throws IOException {
        FileLog.d(TAG, "unzip called for a_ZipFile:" + a_ZipFile + " a_Location :" + a_Location);
        ZipInputStream zipFile = new ZipInputStream(new FileInputStream(a_ZipFile));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            boolean eof = false;
            while (!eof) {
                ZipEntry entry = zipFile.getNextEntry();
                if (entry == null) {
                    eof = true;
                    return a_Location;
                } else {
                    String filename = a_Location + "/" + entry.getName();
                    // Skip entries that would resolve outside the target directory
                    if (!new File(filename).getCanonicalPath().startsWith(new File(a_Location).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        FileLog.d(TAG, "file is directory create file at :" + filename);
                        File newFile = new File(filename);
                        FileLog.d(TAG, "unzip file: " + newFile.getName() + " for Path :" + newFile.getAbsolutePath());
                        if (!newFile.isDirectory()) {
                            FileLog.d(TAG, "unzip file is directory create one");
                            newFile.mkdirs();
                        }
                        continue;
                    } else {
                        FileLog.d(TAG, "file is not directory write file at :" + filename);
                        // The parent folder is made here too, for archives without folder entries.
                        new File(filename).getParentFile().mkdirs();
                        // false overwrites any existing file rather than appending to it.
                        FileOutputStream fos = new FileOutputStream(filename, false);
                        try {
                            int numRead = zipFile.read(buffer);
                            while (numRead > 0) {
                                fos.write(buffer, 0, numRead);
                                numRead = zipFile.read(buffer);
                            }
                            zipFile.closeEntry();
                        } finally {
                            fos.close();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            FileLog.d(TAG, "Exception while unzip operation " + exception.getMessage());
            throw new IOException(exception);
        } finally {
            zipFile.close();
        }
        return null;
    }

    /**
     * AsyncTask based method for copyAssets
     *
     * @param callback   notified when the copy has finished.
     * @param a_Path     the asset directory to copy from.
     * @param a_FileName the file name pattern of the assets to copy.
     */
    public void copyMansionAssets(final GuiCallback<String> callback, final String a_Path, final String a_FileName) {

        // The callback runs on the main thread: onError with the last failure copyAssets caught
        // (it goes on with the other files), else onSuccess.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                copyAssets(a_Path, a_FileName);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (mCopyError != null) {
                    callback.onError(mCopyError);
                } else {
                    callback.onSuccess("");
                }
            }
        }.execute();
    }

    /**
     * AsyncTask based method for unzip.
     *
     * @param a_ZipFile - Zip File.
     * @param a_Location - Location where unzip file content is placed.
     */
    public void unzipMansionAssets(final GuiCallback<String> callback, final String a_ZipFile, final String a_Location) {

        // Progress uses fixed milestones of 0, 50, 75 and 100 out of 100, not bytes.
        new AsyncTask<Void, Long, String>() {
            // The failure unzip reported, passed to onError once the archive is deleted.
            private IOException mUnzipError;

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                callback.onProgress(values[0], values[1]);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                publishProgress(0L, 100L);
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    publishProgress(50L, 100L);
                    long beforeTime = System.currentTimeMillis();
                    FileLog.d(TAG, "FileUnzip start at :" + beforeTime);
                    unzip(a_ZipFile, a_Location);
                    long afterTime = System.currentTimeMillis();
                    FileLog.d(TAG, "FileUnzip end at :" + afterTime + " time taken :" + (afterTime - beforeTime) / 1000 + " seconds");
                } catch (IOException e) {
                    FileLog.d(TAG, "FileUnzip failed :" + e.toString());
                    mUnzipError = e;
                }
                // The location is returned either way; a failure goes to onError.
                return a_Location;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Called directly rather than through publishProgress, since onPostExecute already
                // runs on the main thread.
                callback.onProgress(75L, 100L);
                long beforeTime = System.currentTimeMillis();
                FileLog.d(TAG, "FileDelete start at :" + beforeTime);
                // The archive is deleted whatever the unzip outcome.
                boolean delete_status = deleteFile(a_ZipFile);
                long afterTime = System.currentTimeMillis();
                FileLog.d(TAG, "FileDelete end at :" + afterTime + " time taken :" + (afterTime - beforeTime) / 1000 + " seconds");
                FileLog.d(TAG, "File delete status for :" + a_ZipFile + " is -" + delete_status);
                callback.onProgress(100L, 100L);
                if (mUnzipError != null) {
                    callback.onError(mUnzipError);
                } else {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are deleted first because a directory can be deleted only when it is empty.
            // The result reflects only the top-level delete.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }
}
