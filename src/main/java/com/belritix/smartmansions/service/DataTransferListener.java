package com.belritix.smartmansions.service;

/**
 * Transfer callbacks of a FileDownloadTask, all called on its worker thread.
 */
public interface DataTransferListener {

    /**
     * Called once the content length is known.
     */
    void started();

    /**
     * @param size bytes read by the last read, not a running total.
     */
    void transferred(int size);

    void completed();

    void failed();

    void aborted();
}
