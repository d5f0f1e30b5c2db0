package com.belritix.smartmansions.utils;

/**
 * A row of the download list: one tour (or ride) with its download state.
 */
public class DownloadTourListItem {
    private int mListItemIconRes;
    // Tour name, the key of the tour.
    private String mListItemLabel;
    // Name shown in the row.
    private String mListItemDisplayLabel;
    // The tour content is on storage.
    private boolean mTourDownloaded;
    // The download of this tour is running.
    private boolean mTourDownloading;
    // The download button is greyed while another download runs.
    private boolean mTourDownloadingDisabled;
    // The delete row is not clickable while another download runs.
    private boolean mTourDisabled;

    public DownloadTourListItem(int iconResId, String label, String displayLabel, boolean tourDownloaded,
                                boolean tourDownloading, boolean tourDownloadingDisabled, boolean tourDisabled) {
        mListItemIconRes = iconResId;
        mListItemLabel = label;
        mListItemDisplayLabel = displayLabel;
        mTourDownloaded = tourDownloaded;
        mTourDownloading = tourDownloading;
        mTourDownloadingDisabled = tourDownloadingDisabled;
        mTourDisabled = tourDisabled;
    }

    public int getListItemIconRes() {
        return mListItemIconRes;
    }

    public String getListItemLabel() {
        return mListItemLabel;
    }

    public String getListItemDisplayLabel() {
        return mListItemDisplayLabel;
    }

    public boolean isTourDownloaded() {
        return mTourDownloaded;
    }

    public void setTourDownloaded(boolean tourDownloaded) {
        mTourDownloaded = tourDownloaded;
    }

    public boolean isTourDownloading() {
        return mTourDownloading;
    }

    public void setTourDownloading(boolean tourDownloading) {
        mTourDownloading = tourDownloading;
    }

    public boolean isTourDownloadingDisabled() {
        return mTourDownloadingDisabled;
    }

    public void setTourDownloadingDisabled(boolean tourDownloadingDisabled) {
        mTourDownloadingDisabled = tourDownloadingDisabled;
    }

    public boolean isTourDisabled() {
        return mTourDisabled;
    }

    public void setTourDisabled(boolean tourDisabled) {
        mTourDisabled = tourDisabled;
    }
}
