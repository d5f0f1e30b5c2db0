/*
 * Wraps the AudioManager focus calls for music playback and turns the system's focus-change codes
 * into two MusicFocusable callbacks. The helper registers itself as the listener, so abandonFocus
 * releases the same registration that requestFocus made.
 */
package com.belritix.smartmansions.musicplayer;

import android.content.Context;

/**
 * Requests and abandons music audio focus from the system AudioManager and reports focus changes
 * to a MusicFocusable.
 */
public class AudioFocusHelper implements android.media.AudioManager.OnAudioFocusChangeListener {

    private final android.media.AudioManager mAudioManager;
    private final MusicFocusable mFocusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mAudioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * Returns true when focus was granted.
     */
    public boolean requestFocus() {
        // Asks for lasting focus on the music stream; any answer other than granted returns false.
        return mAudioManager.requestAudioFocus(this, android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN) == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns true when focus was given up.
     */
    public boolean abandonFocus() {
        return mAudioManager.abandonAudioFocus(this) == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case android.media.AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            // A loss that allows ducking reports canDuck true, so playback may go on quietly. The
            // full and transient losses below report false and expect a pause.
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            case android.media.AudioManager.AUDIOFOCUS_LOSS:
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            // Any other code is ignored, and the focusable is not told.
            default:
                break;
        }
    }
}
