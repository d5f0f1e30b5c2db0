/*
 * Wraps a single MediaPlayer that plays local files. It tracks a playback state (Stopped,
 * Preparing, Playing or Paused) and the audio focus, and reports state changes and periodic
 * progress to registered listeners. A play request asks for focus, creates or resets the player,
 * hands it the file descriptor and prepares it asynchronously. onPrepared then sets Playing, and
 * configAndStartMediaPlayer starts, ducks or pauses the player according to the focus. setState is
 * the only place that starts or stops the observer thread, which reports progress every 500 ms
 * while Playing. The listener list also serves as the lock that keeps a player release from
 * overlapping the observer's reads.
 */
package com.belritix.smartmansions.musicplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.service.WakeLockHelper;
import com.belritix.smartmansions.utils.FileLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MusicFocusable {

    public static final String ACTION_TOGGLE_PLAYBACK = "com.example.musicplayer.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.example.musicplayer.PLAY";
    public static final String ACTION_PAUSE = "com.example.musicplayer.PAUSE";
    public static final String ACTION_STOP = "com.example.musicplayer.STOP";
    public static final String ACTION_REWIND = "com.example.musicplayer.REWIND";
    public static final String ACTION_STOP_IF_PAUSED = "com.example.musicplayer.STOP_IF_PAUSED";
    private final IBinder mBinder = new LocalBinder();

    /**
     * Volume for each channel while focus is lost but ducking is allowed; full volume is 1.0.
     */
    public static final float DUCK_VOLUME = 0.1f;

    static final String TAG = "MusicService";

    MediaPlayer mPlayer = null;
    MediaPlayerObserver mMediaPlayerObserver = null;
    AudioFocusHelper mAudioFocusHelper = null;

    /**
     * Written only through setState and read both by the request methods and by the observer
     * thread.
     */
    MusicPlayerListener.State mState = MusicPlayerListener.State.Stopped;

    /**
     * Updated from the results of requestFocus and abandonFocus and from the focus callbacks; its
     * value decides in configAndStartMediaPlayer whether the player pauses, ducks or plays at full
     * volume.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    ComponentName mMediaButtonReceiverComponent;

    AudioManager mAudioManager;
    NotificationManager mNotificationManager;

    String mSongTitle = "";

    /**
     * Id that the notification runnable cancels when notifications are disabled.
     */
    final int MUSIC_NOTIFICATION_ID = 1001;

    protected WakeLockHelper mWifiLockHelper;
    /**
     * Its monitor guards listener iteration, adding and removing listeners, and the release of
     * mPlayer.
     */
    protected List<MusicPlayerListener> mMusicPlayerListeners = new ArrayList<MusicPlayerListener>();
    protected boolean mIsNotificationEnable = false;
    protected final Handler mUpdateNotificationHandler = new Handler();
    /**
     * Runs 500 ms after the last setNotificationEnable call. When enabled, it calls
     * setUpAsForeground only in Playing or Paused; otherwise it cancels the notification.
     */
    protected final Runnable mUpdateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsNotificationEnable) {
                if (getState() == MusicPlayerListener.State.Playing || getState() == MusicPlayerListener.State.Paused)
                    setUpAsForeground(null);
            } else {
                mNotificationManager.cancel(MUSIC_NOTIFICATION_ID);
            }
        }
    };
    private Context mContext;

    /**
     * All system services come from the given context. Before FROYO no focus helper exists and
     * focus counts as held from the start, so tryToGetAudioFocus and giveUpAudioFocus never change
     * mAudioFocus there.
     */
    public MusicService(Context context) {
        mContext = context;
        if (AppConfig.DEBUG) {
            FileLog.i(TAG, "debug: MusicService");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(mContext, this);
        } else {
            mAudioFocus = AudioFocus.Focused;
        }
        mMediaButtonReceiverComponent = new ComponentName(mContext, MusicIntentReceiver.class);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mMediaPlayerObserver = new MediaPlayerObserver();
    }

    /**
     * Removing the pending callback before posting debounces calls: several calls within 500 ms
     * run the runnable once, using the last value.
     */
    public void setNotificationEnable(boolean isNotificationEnable) {
        mUpdateNotificationHandler.removeCallbacks(mUpdateNotificationRunnable);
        mIsNotificationEnable = isNotificationEnable;
        mUpdateNotificationHandler.postDelayed(mUpdateNotificationRunnable, 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The first call builds the player with this service as its prepared, completion and error
     * listener. Later calls reset the existing player to idle so that a new data source can be
     * set.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } else
            mPlayer.reset();
    }

    /**
     * Only a position of -1 triggers the toggle; any other value does nothing.
     */
    public void processTogglePlaybackRequest(String path, int postion) {
        if (postion == -1) {
            processTogglePlaybackRequest(true, path);
        }
    }

    public void processTogglePlaybackRequest(String path) {
        processTogglePlaybackRequest(true, path);
    }

    /**
     * In Stopped it starts playing the path. In any other state it goes to processPauseRequest,
     * which does nothing while Preparing.
     */
    public void processTogglePlaybackRequest(boolean otherUserAction, String path) {
        if (getState() == MusicPlayerListener.State.Stopped) {
            processPlayRequest(false, path);
        } else {
            processPauseRequest();
        }
    }

    /**
     * Focus is requested before loading. If it is refused, the player still prepares, but
     * onPrepared ends in Paused instead of playing.
     */
    void processPlayRequest(boolean otherUserAction, String path) {
        tryToGetAudioFocus();
        playMusic(path);
    }

    /**
     * Acts as a pause toggle: Playing becomes Paused and Paused becomes Playing. The resume path
     * does not check focus. Passing false to relaxResources keeps the player, so it can resume
     * from the same position.
     */
    public void processPauseRequest() {
        if (getState() == MusicPlayerListener.State.Playing) {
            setState(MusicPlayerListener.State.Paused);
            mPlayer.pause();
            relaxResources(false);
        } else if (getState() == MusicPlayerListener.State.Paused) {
            setState(MusicPlayerListener.State.Playing);
            mPlayer.start();
        }
    }


    /**
     * Unlike processPauseRequest, this never pauses; in any state other than Paused it does
     * nothing.
     */
    public void processResumeRequest() {
        if (getState() == MusicPlayerListener.State.Paused) {
            setState(MusicPlayerListener.State.Playing);
            mPlayer.start();
        }
    }

    /**
     * 从什么地方开始播放
     *
     * @param position 毫秒
     */
    public void processSeekRequest(int position) {
        // Seeks only in Playing or Paused; calls made while Preparing or Stopped are dropped.
        if (mPlayer != null) {
            try {
                if (getState() == MusicPlayerListener.State.Playing ||
                        getState() == MusicPlayerListener.State.Paused) {
                    mPlayer.seekTo(position);
                }
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    FileLog.d(TAG, "ERROR processSeekRequest(), e: %s", e);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * While Playing or Paused it only asks for focus again and leaves the position where it is. In
     * any other state it starts the path from the beginning.
     */
    public void processRewindRequest(boolean otherUserAction, String path) {
        if (getState() == MusicPlayerListener.State.Playing ||
                getState() == MusicPlayerListener.State.Paused) {
            tryToGetAudioFocus();
        } else {
            processPlayRequest(otherUserAction, path);
        }
    }

    public void processStopIfPaused() {
        if (getState() == MusicPlayerListener.State.Paused) {
            processStopRequest();
        }
    }

    public void processStopRequest() {
        processStopRequest(true);
    }

    /**
     * With force set, even Stopped or Preparing goes through the full stop. Setting Stopped first
     * clears the observer's active flag before the player is released.
     */
    void processStopRequest(boolean force) {
        if (getState() == MusicPlayerListener.State.Playing || getState() == MusicPlayerListener.State.Paused || force) {
            setState(MusicPlayerListener.State.Stopped);
            relaxResources(true);
            giveUpAudioFocus();
        }
    }

    /**
     * With false nothing happens. Nulling mPlayer inside the lock means an observer that takes the
     * lock afterwards sees null rather than a released player.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        if (releaseMediaPlayer && mPlayer != null) {
            // Under the lock the observer thread holds while it reads the player.
            synchronized (mMusicPlayerListeners) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * mAudioFocus stays Focused if the helper reports that abandoning failed.
     */
    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Expects a non-null mPlayer. Example: focus is lost with canDuck true while playing, so the
     * volume drops to 0.1 and playback continues. With canDuck false the player pauses and the
     * state becomes Paused, so a later onGainedAudioFocus does not restart it.
     */
    void configAndStartMediaPlayer() {
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            if (mPlayer.isPlaying()) {
                if (AppConfig.DEBUG) {
                    FileLog.d(TAG, "configAndStartMediaPlayer(), pause");
                }
                mPlayer.pause();
            }
            // Without focus nothing plays, also when the player has not started yet.
            setState(MusicPlayerListener.State.Paused);
            return;
        } else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
            if (AppConfig.DEBUG) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), DUCK_VOLUME");
            }
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            if (AppConfig.DEBUG) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), setVolume(1)");
            }
            mPlayer.setVolume(1.0f, 1.0f);
        }

        if (!mPlayer.isPlaying()) {
            if (AppConfig.DEBUG) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), start");
            }
            mPlayer.start();
        }
    }

    public void playSong(String url, boolean isDataReady) {
        playSong(url);
    }

    /**
     * In Playing, Paused or Stopped it only requests audio focus; in Preparing it does nothing.
     */
    public void playSong(String url) {
        if (getState() == MusicPlayerListener.State.Playing || getState() == MusicPlayerListener.State.Paused || getState() == MusicPlayerListener.State.Stopped) {
            tryToGetAudioFocus();
        }
    }

    /**
     * A refused request leaves mAudioFocus unchanged, so a later call asks again.
     */
    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * A null path is ignored and the state is left unchanged. Preparing is set before prepareAsync
     * so that onPrepared, which arrives later through the listener, can move the state to Playing.
     */
    private void playMusic(String path) {
        if (path != null) {
            try {
                createMediaPlayerIfNeeded();
                // If opening or setting the source throws, the state is not moved to Preparing and
                // only a debug log is written.
                // The player keeps its own copy of the descriptor, so the stream can close.
                try (FileInputStream stream = new FileInputStream(path)) {
                    mPlayer.setDataSource(stream.getFD());
                }
                setState(MusicPlayerListener.State.Preparing);
                setUpAsForeground("");
                mPlayer.prepareAsync();
            } catch (IllegalStateException ex) {
                if (AppConfig.DEBUG) {
                    FileLog.e(TAG, "IllegalStateException playing next song", ex);
                }
            } catch (IOException ex) {
                if (AppConfig.DEBUG) {
                    FileLog.e(TAG, "IOException playing next song", ex);
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletionHelper(false);
    }

    /**
     * Moving to Stopped and releasing the player means the next play request builds a new
     * MediaPlayer.
     */
    private void onCompletionHelper(boolean error) {
        setState(MusicPlayerListener.State.Stopped);
        relaxResources(true);
    }

    /**
     * Playing is set first, which starts the observer. configAndStartMediaPlayer may then switch
     * the state to Paused if focus is missing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        setState(MusicPlayerListener.State.Playing);
        configAndStartMediaPlayer();
    }

    void setUpAsForeground(String descriptionItem) {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "setUpAsForeground(%s)" + descriptionItem);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     * onCompletionHelper notifies listeners of Stopped a second time; its release does nothing
     * because mPlayer is already null.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (AppConfig.DEBUG) {
            FileLog.e(TAG, "onError: what=" + what + "extra=" + extra);
        }
        setState(MusicPlayerListener.State.Stopped);
        relaxResources(true);
        onCompletionHelper(true);
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "onGainedAudioFocus() - " + getState());
        }
        mAudioFocus = AudioFocus.Focused;
        if (getState() == MusicPlayerListener.State.Playing) {
            configAndStartMediaPlayer();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "onLostAudioFocus(%b)" + canDuck + "state: %s, mCurrentPlayNowDescriptionItem: " + getState());
        }
        getState();
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (mPlayer != null && mPlayer.isPlaying()) {
            configAndStartMediaPlayer();
        }
    }

    /**
     * Listeners are told about Stopped before the list is cleared.
     */
    public void distroy() {
        setState(MusicPlayerListener.State.Stopped);
        relaxResources(true);
        giveUpAudioFocus();
        if (mMusicPlayerListeners != null) {
            mMusicPlayerListeners.clear();
        }
    }

    /**
     * A call with Playing starts the observer thread unless it is already active. Listeners are
     * notified on the caller's thread.
     */
    public void setState(MusicPlayerListener.State state) {
        mState = state;
        if (mState == MusicPlayerListener.State.Playing) {
            mMediaPlayerObserver.start();
        } else {
            mMediaPlayerObserver.stop();
        }
        notifyMusicPlayerListeners(state);
    }

    /**
     * Listeners are called under the list's lock on the caller's thread.
     */
    protected void notifyMusicPlayerListeners(MusicPlayerListener.State state) {
        synchronized (mMusicPlayerListeners) {
            for (MusicPlayerListener musicPlayerListener : mMusicPlayerListeners) {
                musicPlayerListener.onMusicPlayerStatusChanged(state);
            }
        }
    }

    public MusicPlayerListener.State getState() {
        return mState;
    }


    /**
     * A listener already in the list, judged by equals, is not added twice.
     */
    public void addMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        synchronized (mMusicPlayerListeners) {
            if (!mMusicPlayerListeners.contains(musicPlayerListener))
                mMusicPlayerListeners.add(musicPlayerListener);
        }

    }

    /**
     * When the last listener leaves while Playing or Preparing, notification handling is switched
     * on.
     */
    public void removeMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        synchronized (mMusicPlayerListeners) {
            if (mMusicPlayerListeners.contains(musicPlayerListener)) {
                mMusicPlayerListeners.remove(musicPlayerListener);
            }
            if (mMusicPlayerListeners.size() == 0 &&
                    (getState() == MusicPlayerListener.State.Playing ||
                    getState() == MusicPlayerListener.State.Preparing)) {
                setNotificationEnable(true);
            }
        }
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {

        public MusicService getService() {
            return MusicService.this;
        }
    }

    enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    enum PauseReason {
        UserRequest,
        FocusLoss
    }

    /**
     * 获取music player播放的持续时间，单位为毫秒。 播放出错时为0
     */
    public int getProperDuration() {
        if (mPlayer != null) {
            int duration = mPlayer.getDuration();
            return duration > 0 ? duration : 0;
        }
        return 0;
    }

    /**
     * 获取mediaplayer当前播放的位置
     */
    public int getCurrentPlayPosition() {
        if (mPlayer != null) {
            int position = mPlayer.getCurrentPosition();
            return position > 0 ? position : 0;
        }
        return 0;
    }

    protected void startMyMusicPlayer() {
    }

    /**
     * Each activation runs its own thread. The mThread check lets an older thread exit after its
     * current sleep when start has replaced it.
     */
    class MediaPlayerObserver implements Runnable {
        private AtomicBoolean mActive = new AtomicBoolean(false);
        private volatile Thread mThread;

        public void start() {
            // An active observer keeps running; a new one replaces one still ending its last sleep.
            if (!mActive.getAndSet(true)) {
                mThread = new Thread(this);
                mThread.start();
            }
        }

        public void stop() {
            mActive.set(false);
        }

        @Override
        public void run() {
            // Loops while active and while this thread is still the current one; stop takes effect
            // after at most one sleep of up to 1000 ms.
            while (mActive.get() && mThread == Thread.currentThread()) {
                if (getState() == MusicPlayerListener.State.Playing && mPlayer != null) {
                    synchronized (mMusicPlayerListeners) {
                        for (MusicPlayerListener musicPlayerListener : mMusicPlayerListeners) {
                            // The player may have been released since the check above.
                            if (mPlayer == null) break;
                            // Passes null, then the clamped duration, then the raw position, all
                            // in milliseconds.
                            musicPlayerListener.onMusicPlayerProgressChanged(null, getProperDuration(),
                                    mPlayer.getCurrentPosition());
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                Thread.yield();
            }
        }
    }
}
