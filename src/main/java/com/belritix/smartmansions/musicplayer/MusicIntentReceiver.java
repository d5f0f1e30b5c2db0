/*
 * Turns system broadcasts into commands for MusicService, but only while that service is running.
 * An audio-becoming-noisy broadcast becomes a PAUSE command. A media-button key-down becomes PLAY,
 * PAUSE, TOGGLE_PLAYBACK, STOP, STOP_IF_PAUSED or REWIND. Each command is an intent whose action
 * string carries the command and whose explicit class targets MusicService.
 */
package com.belritix.smartmansions.musicplayer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;

public class MusicIntentReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "MusicIntentReceiver";

    /**
     * Scans the running services, with Integer.MAX_VALUE as the limit so none is cut off, and
     * matches on MusicService's full class name.
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equals(service.service.getClassName())) {
                if (AppConfig.DEBUG) {
                    FileLog.d(LOG_TAG, "service is running: %s" + service.service.getClassName());
                }
                return true;
            }
        }
        if (AppConfig.DEBUG) {
            FileLog.d(LOG_TAG, "music service not run: %s" + MusicService.class.getName());
        }
        return false;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (ctx == null || intent == null || intent.getAction() == null) {
            return;
        }

        // startService would start a stopped service, so broadcasts are dropped unless the player
        // is already running.
        if (!isServiceRunning(ctx)) return;

        // Sent when audio is about to switch to the speaker, for example when headphones are
        // unplugged, so playback is paused.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            ctx.startService(new Intent("com.example.musicplayer.PAUSE").setClass(ctx, MusicService.class));
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // One press sends both a down and an up event; acting on down only handles each press
            // once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ctx.startService(new Intent("com.example.musicplayer.PLAY")
                            .setClass(ctx, MusicService.class));
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ctx.startService(new Intent("com.example.musicplayer.PAUSE")
                            .setClass(ctx, MusicService.class));
                    break;

                // The headset hook button and the play/pause key both toggle playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    ctx.startService(new Intent("com.example.musicplayer.TOGGLE_PLAYBACK")
                            .setClass(ctx, MusicService.class));
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ctx.startService(new Intent("com.example.musicplayer.STOP")
                            .setClass(ctx, MusicService.class));
                    break;

                // The next key sends STOP_IF_PAUSED rather than a skip command.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    ctx.startService(new Intent("com.example.musicplayer.STOP_IF_PAUSED")
                            .setClass(ctx, MusicService.class));
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // The previous key sends REWIND.
                    ctx.startService(new Intent("com.example.musicplayer.REWIND")
                            .setClass(ctx, MusicService.class));
                    break;

                // Any other key is ignored.
                default:
                    break;
            }
        }
    }
}
