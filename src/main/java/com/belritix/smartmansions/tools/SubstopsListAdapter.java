/*
 * Fills each substop row with a thumbnail, a numbered title and audio controls, and keeps one
 * track's seek bar and play/pause icon in step with a MusicService. Only one list position plays
 * at a time, held in mPlayingPosition, and a shared PlayerProgressRunnable points at the row views
 * that currently show that track; getView re-points or detaches those views as rows are recycled.
 * A toggle click on a new row stops and destroys the old service before creating a fresh one, and
 * service callbacks are pushed to the UI thread. onDistroy parks the live service in the
 * activity's AudioManager, where resumeMusicView can pick it up again.
 */
package com.belritix.smartmansions.tools;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.musicplayer.PlayerProgressRunnable;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Adapter for the substop list view.
 * 
 * <p>
 * This adapter manage only music progressbar and music control button.
 * </p>
 * 
 */
public class SubstopsListAdapter extends ArrayAdapter<TMansionSubstop> implements View.OnClickListener,
        MusicPlayerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Logging tag.
     */
    public static final String TAG = "SubstopsListAdapter :-";

    /**
     * Invalid play position constant.
     */
    private static final int NOT_PLAYING = -1;

    /**
     * Reference to the context.
     */
    private Activity mContext;

    /**
     * Reference to the substop data.
     */
    private ArrayList<TMansionSubstop> mListData;

    /**
     * Current view holder.
     */
    private ViewHolder mViewHolder;

    /**
     * Runnable for current progress status update.
     */
    protected PlayerProgressRunnable mPlayerProgressRunnable;

    /**
     * Current playing position.
     */
    private int mPlayingPosition = NOT_PLAYING;

    /**
     * The audio progress has been changing flag.
     */
    protected boolean mTrackingTouchFlag = false;

    /**
     * For running on UI thread.
     */
    private final Handler mHandler = new Handler();

    private DisplayMetrics mDisplayMatrics;

    /**
     * Substop whose more-menu button was last clicked; its transcript is what showTranscript
     * receives.
     */
    private TMansionSubstop mSelectedSubstop;

    /**
     * Substop of the row being bound, set by getView and read by setupView, so setupView must only
     * run right after getView has set it for the same position.
     */
    private TMansionSubstop mListItem;

    /**
     * Last duration and play position reported by the service; mCurrentPosition restores the bar
     * when the playing row is rebound after scrolling.
     */
    private int mCurrentDuration;

    private int mCurrentPosition;

    /**
     * Service this adapter is registered with as a listener; setMusicService is the place that
     * swaps it and moves the registration.
     */
    private MusicService mMusicService;

    private GlideHelper mGlideHelper;
    /**
     * Thumbnail size asked of Glide, set once in initGlid from the window's display, e.g. a
     * 1080x1920 screen gives 360 wide by 480 high.
     */
    private int mExpectedHeight;

    private int mExpectedWidth;

    /**
     * The list is kept by reference, so getCount and getView see later changes to it; thumbnail
     * sizing is fixed here through initGlid.
     */
    public SubstopsListAdapter(Activity context, int res, ArrayList<TMansionSubstop> list, DisplayMetrics matrics) {
        super(context, res, list);
        this.mContext = context;
        this.mListData = list;
        mDisplayMatrics = matrics;
        initGlid();
    }

    @Override
    public View getView(int position, View a_ConvertView, ViewGroup a_Parent) {

        // Must be set before setupView, which reads the item from this field rather than from its
        // position argument.
        mListItem = mListData.get(position);

        // A fresh holder is only kept for newly inflated rows; recycled rows swap it for the
        // holder stored in their tag.
        mViewHolder = new ViewHolder();
        if (a_ConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            a_ConvertView = inflater.inflate(R.layout.substops_list_item, a_Parent, false);
            mViewHolder.mSubstopIcon = (ImageView) a_ConvertView.findViewById(R.id.substop_image_view);
            mViewHolder.mSubstopIconLoader = (ProgressBar) a_ConvertView
                    .findViewById(R.id.loading);
            mViewHolder.mTooglePlaybackButton = (ImageView) a_ConvertView
                    .findViewById(R.id.substop_audio_toggle);
            mViewHolder.mMoreIconButton = (ImageView) a_ConvertView
                    .findViewById(R.id.substop_more_menu_button);
            mViewHolder.mMusicProgressBar = (SeekBar) a_ConvertView
                    .findViewById(R.id.substop_audio_progress_bar);
            mViewHolder.mSubstopTitle = (TextView) a_ConvertView
                    .findViewById(R.id.substop_title);

            mViewHolder.mEnlargeIcon = (ImageView) a_ConvertView
                    .findViewById(R.id.substop_enlarge_button);

            // The adapter is the one click listener for all four views; onClick tells them apart
            // by id and reads the row position from tags that setupView refreshes on every bind.
            mViewHolder.mTooglePlaybackButton.setOnClickListener(this);
            mViewHolder.mMoreIconButton.setOnClickListener(this);
            mViewHolder.mSubstopIcon.setOnClickListener(this);
            mViewHolder.mEnlargeIcon.setOnClickListener(this);

            // Storing the holder lets recycled rows skip the findViewById lookups above.
            a_ConvertView.setTag(mViewHolder);
            FileLog.d(TAG, "Progress bar initialized mMusicProgressBar :"
                    + mViewHolder.mMusicProgressBar.getId());
        } else {
            mViewHolder = (ViewHolder) a_ConvertView.getTag();
        }

        setupView(mViewHolder, position);
        return a_ConvertView;
    }

    public void setupView(ViewHolder a_ViewHolder, int a_Position) {
        loadImageIntoView(mListItem.getImagePath(), a_ViewHolder.mSubstopIcon, mExpectedWidth,
                mExpectedHeight, a_ViewHolder.mSubstopIconLoader);
        // The position is stored under the image view's id as key so onClick can read it with the
        // same key, while the enlarge and more buttons use the plain tag.
        mViewHolder.mSubstopIcon.setTag(R.id.substop_image_view, a_Position);
        a_ViewHolder.mEnlargeIcon.setTag(a_Position);
        a_ViewHolder.mSubstopTitle.setText(mListItem.getSubstopNumber() + " "
                + mListItem.getSubstopName());
        TypefaceUtils.setTypeFace(mViewHolder.mSubstopTitle, Typeface.NORMAL);
        FileLog.d(TAG, "Passing Progress bar to pause button mMusicProgressBar :"
                + mViewHolder.mMusicProgressBar.getId());

        // Playing row but no runnable yet: resumeMusicView fetches the service kept by the
        // activity's AudioManager and builds a runnable around this row's views.
        if (a_Position == mPlayingPosition && mPlayerProgressRunnable == null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);
            resumeMusicView(mViewHolder.mMusicProgressBar, mViewHolder.mTooglePlaybackButton);
        } else if (a_Position == mPlayingPosition && mPlayerProgressRunnable != null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);
            /**
             * PlayerProgressRunnable is instantiated in resumeMusicView or
             * initMusicView when we start playing music. We store the
             * progressbar and toggleplayback to update them later.
             */
            mPlayerProgressRunnable.mBarToUpdate = mViewHolder.mMusicProgressBar;
            mPlayerProgressRunnable.mImageToUpdate = mViewHolder.mTooglePlaybackButton;
            mViewHolder.mMusicProgressBar.setProgress(mCurrentPosition);
            updatePlayPauseMusicPlayerButton(mViewHolder.mMusicProgressBar, mViewHolder.mTooglePlaybackButton);
        } else if (mPlayerProgressRunnable != null && a_Position != mPlayingPosition) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);
            mViewHolder.mMusicProgressBar.setProgress(0);
            mViewHolder.mTooglePlaybackButton.setBackgroundResource(R.drawable.icon_play);
            if (mPlayerProgressRunnable.mBarToUpdate == mViewHolder.mMusicProgressBar) {
                mPlayerProgressRunnable.mBarToUpdate = null;
            }

            if (mPlayerProgressRunnable.mImageToUpdate == mViewHolder.mTooglePlaybackButton) {
                mPlayerProgressRunnable.mImageToUpdate = null;
            }
        }

        // Rebuilt on every bind because a recycled toggle button may now belong to a different
        // position.
        mViewHolder.mTooglePlaybackButton.setTag(new ViewTag(a_Position,
                mViewHolder.mMusicProgressBar, mViewHolder.mTooglePlaybackButton));
        mViewHolder.mMoreIconButton.setTag(a_Position);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    /**
     * Reattaches to a service kept by the activity's AudioManager; with any other context only the
     * bar is reset.
     */
    public void resumeMusicView(SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "resumeMusicView a_ProgressBar - " + a_ProgressBar + " and a_TogglePlayback -"
                + a_TogglePlayback);
        if (a_ProgressBar != null) {

            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            // Bar starts at zero; the runnable, given the service's duration and position below,
            // redraws it.
            a_ProgressBar.setMax(0);
        }

        if (SubstopActivity.class.isInstance(mContext)) {

            MusicService service = ((SubstopActivity) mContext).getAudioManager()
                    .getService(AudioManager.AM_KEY_SUBSTOP);
            setMusicService(service, a_ProgressBar, a_TogglePlayback);
            ((SubstopActivity) mContext).getAudioManager().setSubstopIndex(mPlayingPosition);
            // Built with no image, then both update targets are set directly so the play/pause
            // icon is still driven.
            mPlayerProgressRunnable = new PlayerProgressRunnable(a_ProgressBar, null);
            mPlayerProgressRunnable.mBarToUpdate = a_ProgressBar;
            mPlayerProgressRunnable.mImageToUpdate = a_TogglePlayback;
            mPlayerProgressRunnable.setParams(service.getProperDuration(),
                    service.getCurrentPlayPosition());

            // Runs the runnable once now so the restored progress shows without waiting for the
            // next progress callback.
            mContext.runOnUiThread(mPlayerProgressRunnable);
            updatePlayPauseMusicPlayerButton(mPlayerProgressRunnable.mBarToUpdate,
                    mPlayerProgressRunnable.mImageToUpdate);
        }

    }

    /**
     * Always creates a new service; callers must first release the previous one, as
     * manageAudioPlaybackForPosition does, while setMusicService only moves the listener
     * registration.
     */
    public void initMusicView(SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "initMusicView a_ProgressBar - " + a_ProgressBar + " and a_TogglePlayback -"
                + a_TogglePlayback);
        if (a_ProgressBar != null) {

            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            a_ProgressBar.setMax(0);
        }
        setMusicService(new MusicService(mContext), a_ProgressBar, a_TogglePlayback);
        mPlayerProgressRunnable = new PlayerProgressRunnable(a_ProgressBar, a_TogglePlayback);

    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();
        FileLog.d(TAG, "onClick called" + viewID);
        if (viewID == R.id.substop_audio_toggle) {
            ViewTag tag = (ViewTag) v.getTag();
            // The activity's manageAudioPlaybackForRoom runs before this row's own toggle logic.
            if (SubstopActivity.class.isInstance(mContext)) {
                ((SubstopActivity) mContext).manageAudioPlaybackForRoom();
            }
            manageAudioPlaybackForPosition(tag);

        } else if (viewID == R.id.substop_more_menu_button) {
            // With a null tag the previous mSelectedSubstop is reused for the transcript.
            Integer clickedPosition = (Integer) v.getTag();
            if (clickedPosition != null) {
                mSelectedSubstop = null;
                mSelectedSubstop = mListData.get(clickedPosition);
            }
            showTranscript(mSelectedSubstop.getTranscript(), mSelectedSubstop);
        } else if (viewID == R.id.substop_image_view) {
            // The image view keeps its position under a keyed tag, unlike the enlarge button read
            // below.
            int clickPosition = (Integer) v.getTag(R.id.substop_image_view);
            enlargeImage(v, clickPosition);
        } else if (viewID == R.id.substop_enlarge_button) {
            int clickPosition = (Integer) v.getTag();
            enlargeImage(v, clickPosition);
        }
    }

    /**
     * Preparing and Playing show the pause icon; every other state shows play, and Stopped also
     * zeroes the bar. Does nothing without an icon view or a service.
     */
    protected void updatePlayPauseMusicPlayerButton(SeekBar a_ProgressBar,
            ImageView a_TogglePlayback) {
        FileLog.d(TAG, "updatePlayPauseMusicPlayerButton a_ProgressBar - " + a_ProgressBar
                + " and a_TogglePlayback -" + a_TogglePlayback);
        if (a_TogglePlayback == null || mMusicService == null) {
            return;
        }

        if (mMusicService.getState() == State.Preparing || mMusicService.getState() == State.Playing) {
            a_TogglePlayback.setBackgroundResource(R.drawable.icon_pause);
        } else {
            if (mMusicService.getState() == State.Stopped) {
                if (a_ProgressBar != null) {
                    a_ProgressBar.setProgress(0);
                    a_ProgressBar.setMax(0);
                }
            }
            a_TogglePlayback.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * Unregisters from the old service so its callbacks stop reaching this adapter, then registers
     * with the new one and syncs the button; passing null just detaches.
     */
    public void setMusicService(MusicService a_MusicService, SeekBar a_ProgressBar,
            ImageView a_TogglePlayback) {
        if (mMusicService != null) {
            mMusicService.removeMusicPlayerListener(this);
        }

        mMusicService = null;
        mMusicService = a_MusicService;
        if (mMusicService != null) {
            mMusicService.addMusicPlayerListener(this);
            updatePlayPauseMusicPlayerButton(a_ProgressBar, a_TogglePlayback);
        }
    }

    @Override
    public void onMusicPlayerStatusChanged(final State a_State) {
        // The Handler was created on the thread that built the adapter, so the view updates below
        // run there whatever thread the service calls from.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Preparing is ignored here; Stopped also clears mPlayingPosition, so a later
                // click on the same row takes the new-item path and restarts instead of calling
                // pause.
                if ((a_State == State.Playing || a_State == State.Paused || a_State == State.Stopped)
                        && mPlayerProgressRunnable != null) {
                    if (a_State == State.Stopped) {
                        setPlayingPosition(NOT_PLAYING);
                    }
                    updatePlayPauseMusicPlayerButton(mPlayerProgressRunnable.mBarToUpdate,
                            mPlayerProgressRunnable.mImageToUpdate);
                }
            }
        });
    }

    @Override
    public void onMusicPlayerProgressChanged(String a_Source, int durtation, int a_CurrentPosition) {
        FileLog.d(TAG, "debug .. player durtation mCurrentDuration :" + mCurrentDuration
                + " mCurrentPosition :" + mCurrentPosition);
        // Stored even with no runnable so setupView can restore the bar when the playing row is
        // rebound.
        mCurrentDuration = durtation;
        mCurrentPosition = a_CurrentPosition;
        if (mPlayerProgressRunnable == null) {
            return;
        }

        mPlayerProgressRunnable.setParams(durtation, a_CurrentPosition);
        ((SubstopActivity) mContext).runOnUiThread(mPlayerProgressRunnable);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While set, progress ticks leave the thumb where the user drags it.
        if (mPlayerProgressRunnable != null) {
            mPlayerProgressRunnable.mTrackingTouchFlag = true;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * The bar's progress goes straight to processSeekRequest, so the bar must use the same units
     * the service reports positions in.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mPlayerProgressRunnable != null) {
            mPlayerProgressRunnable.mTrackingTouchFlag = false;
        }
        if (mMusicService != null) {
            mMusicService.processSeekRequest(seekBar.getProgress());
        }
    }

    /**
     * Left empty; this adapter does no scrolling for the current song.
     */
    @Override
    public void scrollToCurrentPlayingSong(String a_SelectedUrl) {

    }

    /**
     * Parks the service and playing index in the AudioManager under AM_KEY_SUBSTOP for
     * resumeMusicView, then detaches. Afterwards mListData is null, so getView and getCount must
     * not run again.
     */
    public void onDistroy() {
        if (mMusicService != null) {
            if (SubstopActivity.class.isInstance(mContext)) {
                ((SubstopActivity) mContext).getAudioManager().addService(AudioManager.AM_KEY_SUBSTOP, mMusicService);
                ((SubstopActivity) mContext).getAudioManager().setSubstopIndex(mPlayingPosition);
            }

            mMusicService.removeMusicPlayerListener(this);
            mMusicService = null;
        }

        if (mViewHolder != null && mViewHolder.mSubstopIcon != null) {
            mViewHolder.mSubstopIcon.setImageDrawable(null);
            mViewHolder = null;
        }

        if (mListItem != null) {
            mListItem = null;
        }

        if (mListData != null) {
            mListData = null;
        }

    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    static class ViewHolder {
        int position;
        ImageView mSubstopIcon;
        TextView mSubstopTitle;
        ImageView mTooglePlaybackButton;
        ImageView mMoreIconButton;
        ImageView mEnlargeIcon;
        ProgressBar mSubstopIconLoader;
        SeekBar mMusicProgressBar;
    }

    /**
     * NOT_PLAYING (-1) means no row is playing.
     */
    public void setPlayingPosition(int a_Position) {
        FileLog.d(TAG, "playing position " + " " + a_Position);
        mPlayingPosition = a_Position;
    }

    /**
     * This function call onClick of audio playback and pause .
     * 
     * @param tag tag of the clicked playback button
     */
    public void manageAudioPlaybackForPosition(ViewTag tag) {
        if (tag == null) {
            return;
        }

        final int clickPosition = tag.position;
        TMansionSubstop selectedSubstop = mListData.get(tag.position);
        sendClickEventTracking("Toggle Substop Audio", selectedSubstop.getSubstopNumber());
        FileLog.d(TAG, "clickPosition " + clickPosition + " and mPlayingPosition:" + mPlayingPosition);
        // E.g. row 2 playing and row 5 clicked: row 2's service is stopped and destroyed, its
        // button refreshed, and a new service starts row 5's audio; clicking row 5 again reaches
        // the pause branch.
        if (clickPosition != mPlayingPosition) {
            /**
             * if new item is clicked to play.
             */
            setPlayingPosition(clickPosition);
            if (mMusicService != null) {
                /**
                 * if previous item is playing release its connection and set
                 * its progress.
                 */
                mMusicService.removeMusicPlayerListener(this);
                mMusicService.processStopRequest();
                if (mPlayerProgressRunnable != null) {

                    // Refreshes the old row's icon before the runnable drops its views.
                    updatePlayPauseMusicPlayerButton(mPlayerProgressRunnable.mBarToUpdate,
                            mPlayerProgressRunnable.mImageToUpdate);
                    mPlayerProgressRunnable.mBarToUpdate = null;
                    mPlayerProgressRunnable.mImageToUpdate = null;
                    mPlayerProgressRunnable = null;

                }
                mMusicService.distroy();
                mMusicService = null;

            }
            /**
             * start new audio and set its progress.
             */
            FileLog.d(TAG, "calling initMusicView " + tag.position);
            // initMusicView always sets mMusicService, so the call below has a service.
            initMusicView(tag.progress, tag.togglePlayback);
            mMusicService.processTogglePlaybackRequest(selectedSubstop.getAudioPath());
        } else {
            // Same item clicked again: toggle pause/resume.
            mMusicService.processPauseRequest();
        }
    }

    /**
     * show transcript popup if substop has transcript.
     */
    private void showTranscript(final String transcript, TMansionSubstop selectedSubstop) {
        FileLog.d(TAG, "showTranscript for room : " + transcript);
        sendClickEventTracking("View Substop Transcript", selectedSubstop.getSubstopNumber());
        if (SubstopActivity.class.isInstance(mContext)) {
            final boolean isVisitTranscript = ((SubstopActivity) mContext).isVisitTranscript();
            if (transcript != null && isVisitTranscript) {
                ((SubstopActivity) mContext).setVisitTranscript(false);
                TranscriptPopupActivity.launchPopup(mContext, transcript);
            }
        }

    }

    /**
     * A position of -1 is ignored; otherwise the substop's image path goes to the activity's zoom
     * with the clicked view as its start.
     */
    public void enlargeImage(View v, int a_ClickPostiion) {
        if (a_ClickPostiion == NOT_PLAYING) {
            return;
        }
        mSelectedSubstop = null;
        TMansionSubstop selectedSubstop = mListData.get(a_ClickPostiion);
        sendClickEventTracking("Enlarge Substop Image", selectedSubstop.getSubstopNumber());
        if (SubstopActivity.class.isInstance(mContext)) {
            ((SubstopActivity) mContext).zoomImageFromThumb(v, selectedSubstop.getImagePath());
        }
    }

    /**
     * Bundles a row position with that row's seek bar and toggle view so a toggle click starts
     * playback in the right views; the no-argument form uses -1 and nulls.
     */
    public class ViewTag {
        public ViewTag() {
            position = -1;
            progress = null;
            togglePlayback = null;
        }

        /**
         * Both views are read for logging, so neither may be null here.
         */
        public ViewTag(final int Position_, SeekBar progress_, ImageView mTogglePlaybackButton) {
            FileLog.d(TAG, "Initializing Progress bar inside ViewTag :" + progress_.getId()
                    + " a_TogglePlayback:" + mTogglePlaybackButton.getId());
            position = Position_;
            progress = progress_;
            togglePlayback = mTogglePlaybackButton;
        }

        int position;

        SeekBar progress;

        ImageView togglePlayback;
    }

    /**
     * @return the current music service
     */
    public MusicService getCurrentMusicService() {
        return mMusicService;
    }
    
    /**
     * Tracks the user interactions to Instrumentation service.
     * 
     * @param eventName Name of the event
     * @param label label for the event
     * @return true if event is successfully tracked else return false
     */
    private boolean sendClickEventTracking(String eventName, String label) {
        return ((SmartMansionApplication) mContext.getApplicationContext()).getInstrumentation()
                .buttonClick(eventName, label);
    }
    
    private void initGlid() {

        mGlideHelper = new GlideHelper(mContext);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division: a 1920-pixel-high display gives 480, and 1080 wide gives 360 below.
        mExpectedHeight = displayMetrics.heightPixels / 4;
        mExpectedWidth = displayMetrics.widthPixels / 3;

    }

    // Loads the local thumbnail into the view with a default placeholder and
    // hides the loading spinner once loading finishes or fails.

    private void loadImageIntoView(String imageUrl, ImageView imgView, int width, int hight,
            final ProgressBar progressBar) {
        // Both callbacks hide the spinner and return false, so Glide still handles the result
        // itself, showing the image or its error drawable.
        mGlideHelper.loadLocalThumbnailBitmap(imageUrl, imgView, width, hight,
                R.drawable.default_picture_nothumb, new RequestListener() {

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, Target target,
                            boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }, false, false);
    }
}
