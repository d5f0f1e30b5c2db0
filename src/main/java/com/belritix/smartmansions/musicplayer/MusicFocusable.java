package com.belritix.smartmansions.musicplayer;

/**
 * Told by AudioFocusHelper when audio focus is gained or lost.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    /**
     * @param canDuck true when playback may go on at a lower volume, false when it must pause.
     */
    void onLostAudioFocus(boolean canDuck);
}
