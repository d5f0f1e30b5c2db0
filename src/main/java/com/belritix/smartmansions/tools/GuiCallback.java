package com.belritix.smartmansions.tools;

import android.os.AsyncTask;

/**
 * Callback of an asynchronous job, such as copying or unzipping tour content. AbstractGuiCallback
 * implements the cancel and error parts.
 */
public interface GuiCallback<T> {

    /**
     * Called on the main thread with the result once the job has finished.
     */
    void onSuccess(T data);

    /**
     * @param value done so far, a Long.
     * @param max   the total, a Long.
     */
    void onProgress(Object value, Object max);

    boolean onError(Exception e);

    void cancel();

    boolean isCancelled();

    /**
     * Hands over the task that cancel and isCancelled act on.
     */
    void taskCancel(AsyncTask task);
}
