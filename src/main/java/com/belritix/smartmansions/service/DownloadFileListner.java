package com.belritix.smartmansions.service;

/**
 * State changes of a FileDownloadTask. The object sent with each state: Started the URL, Aborted
 * null, Failed the caught Exception, Stopped the absolute file path, or null when cancelled or
 * failed.
 */
public interface DownloadFileListner {

    enum State {
        Started, Aborted, Failed, Stopped
    }

    void onDownloadProcessStatusChanged(State state, Object object);
}
