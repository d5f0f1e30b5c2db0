/*
 * Holds MusicService instances in a Hashtable keyed by string slot names, together with four room
 * and substop indexes that nothing here ties to the pool. addService replaces whatever a key held,
 * and getService and removeService look keys up. onDestroy calls distroy on every service before
 * dropping the table. After that, lookups return null or false until addService re-creates the
 * table.
 */
package com.belritix.smartmansions.musicplayer;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class keeps the Music Services in a pool, keyed by playback slot, and gives access to them.
 */
public class AudioManager {

    public static final String TAG = "AudioManager";

    /**
     * Initial Hashtable capacity only; the table still grows if more keys are added.
     */
    public static final int AM_TABLE_CAPACITY = 4;

    public static final String AM_KEY_CURRENT = "current_playback";
    public static final String AM_KEY_NEXT = "next_playback";
    public static final String AM_KEY_PREVIOUS = "previous_playback";
    public static final String AM_KEY_SUBSTOP = "substop_playback";

    /**
     * Room indexes of the current, next and previous playbacks and the substop index; -1 when unset.
     */
    private int currentRoomIndex = -1;
    private int nextRoomIndex = -1;
    private int previousRoomIndex = -1;
    private int substopIndex = -1;

    Hashtable<String, MusicService> mMusicServicePool = null;

    public AudioManager () {
        initialize();
    }

    private void initialize() {
        mMusicServicePool = new Hashtable <String, MusicService> (AM_TABLE_CAPACITY);
    }

    /**
     * Hashtable rejects a null key or service with NullPointerException. A service replaced under
     * the same key leaves the pool without distroy being called on it.
     */
    public void addService (String key, MusicService service) {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "add Music Service for room - " + key);
        }
        if (mMusicServicePool != null) {
            if (mMusicServicePool.containsKey(key)) {
                mMusicServicePool.remove(key);
            }
            mMusicServicePool.put(key, service);
        }
        else {
            // The pool is null after onDestroy; it is rebuilt here so adding still works.
            initialize();
            mMusicServicePool.put(key, service);
        }
    }

    public boolean removeService (String key) {
        boolean result = false;
        if (mMusicServicePool != null && mMusicServicePool.containsKey(key)) {
            if (AppConfig.DEBUG) {
                FileLog.d(TAG, "remove Music Service for room - " + key);
            }
            // True only when the key was present and a service was actually removed.
            if (mMusicServicePool.remove(key) != null) {
                result = true;
            }
        }
        return result;
    }

    public MusicService getService (String key) {
        MusicService service = null;
        // Returns null when the key is absent or the pool has been destroyed.
        if (mMusicServicePool != null && mMusicServicePool.containsKey(key)) {
            service = mMusicServicePool.get(key);
        }
        return service;
    }

    public int getCurrentRoomIndex() {
        return currentRoomIndex;
    }

    public void setCurrentRoomIndex(int currentRoomIndex) {
        this.currentRoomIndex = currentRoomIndex;
    }

    public int getNextRoomIndex() {
        return nextRoomIndex;
    }

    public void setNextRoomIndex(int nextRoomIndex) {
        this.nextRoomIndex = nextRoomIndex;
    }

    public int getPreviousRoomIndex() {
        return previousRoomIndex;
    }

    public void setPreviousRoomIndex(int previousRoomIndex) {
        this.previousRoomIndex = previousRoomIndex;
    }

    public int getSubstopIndex() {
        return substopIndex;
    }

    public void setSubstopIndex(int substopIndex) {
        this.substopIndex = substopIndex;
    }

    public void onDestroy () {
        if (mMusicServicePool != null) {
            // Each pooled service is destroyed before the table is cleared and nulled, so no
            // service stays referenced here.
            Enumeration<MusicService> services = mMusicServicePool.elements();
            while (services.hasMoreElements()) {
                MusicService service = services.nextElement();
                service.distroy();
            }
            mMusicServicePool.clear();
            mMusicServicePool = null;
        }
    }
}
