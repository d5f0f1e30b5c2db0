/*
 * Downloads one URL to a local file on a background thread and reports its progress to two
 * listeners. onPreExecute announces Started, doInBackground records the content length and copies
 * the body to the file chunk by chunk, and onPostExecute reports Stopped with the returned path.
 * The transfer listener hears started, one transferred call per chunk, then completed, aborted or
 * failed.
 */
package com.belritix.smartmansions.service;

import android.os.AsyncTask;

import com.belritix.smartmansions.utils.FileLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, Integer, String> {

    public static final String TAG = "FileDownloadTask-";

    private final String mFileUrl;
    private final DownloadFileListner mDownloadCallback;
    private DataTransferListener mDataTransferCallback;
    private boolean mFileDownloadCancelled;
    private File mFile;
    private String mFileDownloadPath;

    private long mFileSize;
    /**
     * Each read fills at most 4 * 1024 * 1024 = 4,194,304 bytes, which bounds every transferred()
     * count.
     */
    public final static int BUFFER_SIZE = 4 * 1024 * 1024;
    /**
     * 10 * 1000 = 10,000 ms, applied to both the connect and the read timeout.
     */
    public static final int SOCKET_TIMEOUT = 10 * 1000;

    public FileDownloadTask(String fileUrl, String filePath, DownloadFileListner downloadCallback, DataTransferListener dataTransferCallback) {
        this.mFileUrl = fileUrl;
        this.mDownloadCallback = downloadCallback;
        this.mFile = new File(filePath);
        this.mDataTransferCallback = dataTransferCallback;
        this.mFileDownloadCancelled = false;
    }

    /**
     * Holds the content length seen by doInBackground: 0 before the connection is made and -1 when
     * the server sends no length.
     */
    protected long getFileSize() {
        return mFileSize;
    }

    protected long getFileDownloadSize() throws IllegalStateException, IOException {
        return mFileSize;
    }

    /**
     * Runs on the main thread instead of onPostExecute once cancel() has been called, so no
     * Stopped state is reported for a cancelled task.
     */
    @Override
    protected void onCancelled(String result) {
        FileLog.d(TAG, "onCancelled called by user cancellation");
        mFileDownloadCancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Started, mFileUrl);
    }

    @Override
    protected String doInBackground(Void... v) {
        try {
            URL downloadUrl = new URL(mFileUrl);

            URLConnection connection = downloadUrl.openConnection();
            connection.setConnectTimeout(SOCKET_TIMEOUT);
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.connect();

            // getContentLength returns an int, so a body larger than Integer.MAX_VALUE bytes comes
            // back as -1.
            mFileSize = connection.getContentLength();

            mDataTransferCallback.started();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(mFile);
            byte data[] = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked after the read but before the write, so the chunk read when cancellation
                // is noticed is neither reported nor saved.
                if (isCancelled() || mFileDownloadCancelled) {
                    break;
                }
                mDataTransferCallback.transferred(count);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Cancellation leads to aborted and the Aborted state, then falls through to return
            // null.
            if (isCancelled() || mFileDownloadCancelled) {
                mDataTransferCallback.aborted();
                mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Aborted, null);
            } else {
                mDataTransferCallback.completed();
                return mFile.getAbsolutePath();
            }

        } catch (MalformedURLException e) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Failed, e);
            FileLog.d(TAG, "Exception while FTP Connection : Message :" + e.getLocalizedMessage());
        } catch (IOException e) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Failed, e);
            FileLog.d(TAG, "Exception while FTP Connection : Message :" + e.getLocalizedMessage());
        } catch (Exception e) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Failed, e);
            FileLog.d(TAG, "Exception while FTP Connection : Message :" + e.getLocalizedMessage());
        }
        // Reached after cancellation or any exception; onPostExecute then reports Stopped with a
        // null path unless the task was cancelled.
        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        this.mFileDownloadPath = filePath;
        mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListner.State.Stopped, mFileDownloadPath);
        FileLog.d(TAG, "Success !!! File downloaded and saved at :" + mFileDownloadPath);
    }
}
