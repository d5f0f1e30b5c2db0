package com.belritix.smartmansions.musicplayer;

/**
 * Receives the playback state and progress of a MusicService.
 */
public interface MusicPlayerListener {

    enum State {
        Stopped, Preparing, Playing, Paused
    }

    void onMusicPlayerStatusChanged(State state);

    /**
     * Called from the service's progress observer thread, not the main thread.
     */
    void onMusicPlayerProgressChanged(String source, int duration, int position);

    void scrollToCurrentPlayingSong(String source);
}
