/*
 * Shows one room of a tour as a page: the room image loaded at screen size through GlideHelper,
 * navigation buttons whose labels depend on the room's position and the tour type, and an audio
 * bar bound to a per-room MusicService. newInstance packs the room data into fragment arguments,
 * onCreate reads them back and sizes the image, onCreateView builds and wires the views, and
 * onViewCreated starts the image load. onResume and startAutoPlayAudio fetch this room's
 * MusicService from the hosting TourActivity's AudioManager and start playback only when this room
 * is the activity's selected room and autoplay is on. Player callbacks update the play button and
 * seek bar on the UI thread, and a Stopped state can send the user on to the floor map. Most
 * clicks are passed on to the hosting TourActivity.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows a single tour room: its image, navigation controls and audio player.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener,MusicPlayerListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag passed to every FileLog call in this fragment.
     */
    public static final String TAG="TourRoomView";

    /**
     * Argument keys; newInstance writes each one and onCreate reads it back, so both must use the
     * same key.
     */
    private static final String EXTRA_TOUR_ROOM = "extra_tour_room";
    private static final String EXTRA_ROOM_POSITION = "extra_room_position";
    private static final String EXTRA_ROOM_COUNT = "extra_room_count";
    private static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    private static final String EXTRA_ROOM_NEXT= "extra_room_next";
    private static final String EXTRA_ROOM_PREVIOUS= "extra_room_previous";
    private static final String EXTRA_MANSION_NAME= "extra_mansion_name";


    private ProgressBar mImageLoader;
    private TextView mRoomDetails;
    private TextView mTourNavigationFloormap;
    private TextView mShowSubstops;
    private TextView mTourTitle;
    private TextView mBackButton;
    private Button mTourNext;
    private Button mTourPrevious;

    /**
     * Room shown by this page; it is null when the fragment has no arguments, and then
     * onCreateView returns no view.
     */
    private TMansionRoom mRoom;
    private GlideHelper mGlideHelper;
    /**
     * Screen width and height in pixels, set by initGlid and passed to the image load as the
     * target size.
     */
    private int mExpectedWidth;
    private int mExpectedHeight;
    /**
     * A tour type of 1 on the last room turns the Next button into a buy-tour button.
     */
    private int mTourType;
    private String mMansionName;

    /**
     * Host activity, captured in onCreateView; most click handlers cast it straight to
     * TourActivity.
     */
    private Activity activity;
    private FeatureConfiguration mFeatures;

    /**
     * Titles of the neighbouring rooms; an empty next title makes Next open app feedback, and an
     * empty previous title leaves Previous blank with no icon.
     */
    private String mRoomNextTitle;
    private String mRoomPreviousTitle;
    /**
     * Set to this in onCreate just before initGlid, which reads the context through it.
     */
    private Fragment mFragment;

    private ImageView mDirectionsButton;
    private ImageView mEnlargeImageButton;
    private ImageView mImageView;

    private ImageView mTourNavigationMapImage,mTourNavigationFloormapImage;

    /**
     * Zero-based room position and room count; initViewForPosition configures the views only when
     * 0 <= position < count.
     */
    private int mRoomPosition;
    private int mRoomCount;

    /**
     * Lets the more-menu open the transcript once; onResume sets it back to true, and the
     * more-menu and substops clicks clear it.
     */
    private boolean visitTranscript=true;

    /**
     * True while the user drags the seek bar, so progress updates don't move the thumb from under
     * the finger.
     */
    protected boolean mTrackingTouchFlag = false;
    /**
     * Service for this room's audio, taken from the activity's AudioManager by room number; this
     * fragment registers itself as its listener.
     */
    protected MusicService mMusicService;
    protected ImageButton mPlayButton;
    protected SeekBar mMusicProgressBar;
    /**
     * A single runnable reused for every progress update: setParams stores the values, then it is
     * run on the UI thread.
     */
    protected PlayerProgressRunnable mPlayerProgressRunnable;

    private ImageView mTourNextAudio;
    private LinearLayout mPlayAudioLayout;

    /**
     * Created on the thread that builds the fragment, and uses that thread's looper; player status
     * callbacks are posted through it.
     */
    private final Handler mHandler=new Handler();

    private ImageView mMoreMenuDialog;

    /**
     * Reset to true on each resume and cleared when the user opens the floor map; while false, the
     * end of playback does not open the floor map.
     */
    private boolean mNavigateToMap = true;

    /**
     * Factory method to generate a new instance of the fragment for a tour room.
     *
     * @param tour_room The room to get data for
     * @return A new instance of ImageDetailFragment with tour room data
     */
    public static ImageDetailFragment newInstance(TMansionRoom tour_room,int position,int numberOfRows,int tourType,String next,String previous,String mansionName) {
        final ImageDetailFragment f = new ImageDetailFragment();

        // Everything goes into the arguments bundle rather than fields, so the values come back
        // through getArguments in onCreate when the framework recreates the fragment; the room
        // must be Parcelable for this.
        final Bundle args = new Bundle();
        args.putInt(EXTRA_ROOM_POSITION, position);
        args.putString(EXTRA_MANSION_NAME, mansionName);
        args.putInt(EXTRA_ROOM_COUNT, numberOfRows);
        args.putInt(EXTRA_TOUR_TYPE, tourType);
        args.putString(EXTRA_ROOM_NEXT, next);
        args.putString(EXTRA_ROOM_PREVIOUS, previous);
        args.putParcelable(EXTRA_TOUR_ROOM, tour_room);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG,"onCreate called");
        // With no arguments, a position of -1 and a count of 0 make initViewForPosition skip all
        // setup, and the null room makes onCreateView return null.
        if(getArguments()!=null) {
            mRoom = getArguments().getParcelable(EXTRA_TOUR_ROOM);
            mRoomPosition = getArguments().getInt(EXTRA_ROOM_POSITION);
            mRoomCount = getArguments().getInt(EXTRA_ROOM_COUNT);
            mTourType = getArguments().getInt(EXTRA_TOUR_TYPE);
            mRoomNextTitle = getArguments().getString(EXTRA_ROOM_NEXT);
            mRoomPreviousTitle = getArguments().getString(EXTRA_ROOM_PREVIOUS);
            mMansionName = getArguments().getString(EXTRA_MANSION_NAME);
        } else {
            mRoomPosition=-1;
            mRoomCount=0;
            mTourType=0;
            mRoom=null;
            mRoomPreviousTitle=null;
            mMansionName=null;
            mRoomNextTitle=null;
        }
        // Must be set before initGlid(), which reads the context through mFragment.
        mFragment=this;
        // Also fills mExpectedWidth and mExpectedHeight, which onViewCreated needs for the image
        // load.
        initGlid();
    }

    /**
     * Only logs; hiding the fragment does not pause its audio.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FileLog.d(TAG,"onHiddenChanged called");
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLog.d(TAG,"onPause called");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileLog.d(TAG,"onActivityCreated called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.d(TAG,"onCreateView called");
        activity = getActivity();
        // Feature flags are read from resources; the empty anonymous subclass adds no behaviour.
        mFeatures = new FeatureConfigurationImpl(getResources()) {
        };
        final View v;
        // No room means no view; the views set up below stay null in that case.
        if(mRoom==null) return null;
        v= inflater.inflate(R.layout.image_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mImageLoader=(ProgressBar) v.findViewById(R.id.loading);
        if (mImageView != null) {
            // Tapping the image enlarges it through TourActivity; onViewCreated later replaces
            // this listener.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TourActivity.class.isInstance(getActivity())) {
                        ((TourActivity)getActivity()).enlargeImageView(mImageView,mRoom);
                    }
                }
            });
        }
        mRoomDetails=(TextView)v.findViewById(R.id.tour_room_details);
        TypefaceUtils.setTypeFace(mRoomDetails, Typeface.NORMAL);

        mTourNextAudio = (ImageView) v.findViewById(R.id.tour_next_room_audio);
        // The next-room audio button is hidden on the last room whatever the tour type, and
        // otherwise shown only when the auto-play-next feature is on; for example, with 5 rooms it
        // is hidden at position 4 and, with the feature on, shown at position 3.
        if(mTourType==1 && mRoomPosition==(mRoomCount-1)) {
            // last room of the tour: no next room audio
            mTourNextAudio.setVisibility(View.GONE);
        } else if( mRoomPosition==(mRoomCount-1)) {
            mTourNextAudio.setVisibility(View.GONE);
        } else {
            if(mFeatures.isAutoPlayNextAudioEnabled()) {
                mTourNextAudio.setOnClickListener(this);
                mTourNextAudio.setVisibility(View.VISIBLE);
            } else {
                mTourNextAudio.setVisibility(View.GONE);
            }
        }

        // The details label is set only when the room has a number; number "12" and title
        // "Library" give "12 Library".
        if(!TextUtils.isEmpty(mRoom.getRoomNumber())) {
            mRoomDetails.setText(mRoom.getRoomNumber() + " " + mRoom.getRoomTitle());
        }

        mTourNavigationFloormapImage = (ImageView)v.findViewById(R.id.tour_navigation_floor_list_image_button);
        // Each control below uses this fragment as its listener, and onClick tells them apart by
        // view id.
        mTourNavigationFloormapImage.setOnClickListener(this);

        mTourNavigationMapImage = (ImageView)v.findViewById(R.id.tour_navigation_map_button);
        mTourNavigationMapImage.setOnClickListener(this);

        mDirectionsButton = (ImageView)v.findViewById(R.id.directions_button);
        mDirectionsButton.setOnClickListener(this);

        mMoreMenuDialog = (ImageView)v.findViewById(R.id.more_menu_button);
        mMoreMenuDialog.setOnClickListener(this);

        mEnlargeImageButton = (ImageView)v.findViewById(R.id.enlarge_button);
        mEnlargeImageButton.setOnClickListener(this);

        mBackButton = (TextView)v.findViewById(R.id.tour_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);

        mTourTitle =(TextView)v.findViewById(R.id.tour_navigation_title);
        TypefaceUtils.setTypeFace(mTourTitle, Typeface.BOLD);
        mTourNext = (Button)v.findViewById(R.id.tour_room_next_button);
        TypefaceUtils.setTypeFace(mTourNext, Typeface.BOLD);
        mTourNext.setOnClickListener(this);

        mTourPrevious = (Button)v.findViewById(R.id.tour_room_previous_button);
        TypefaceUtils.setTypeFace(mTourPrevious, Typeface.BOLD);
        mTourPrevious.setOnClickListener(this);

        mTourNavigationFloormap = (TextView)v.findViewById(R.id.tour_navigation_floormap_button);
        TypefaceUtils.setTypeFace(mTourNavigationFloormap, Typeface.NORMAL);
        mTourNavigationFloormap.setOnClickListener(this);

        mShowSubstops = (TextView)v.findViewById(R.id.tour_browse_substops_button);
        mShowSubstops.setOnClickListener(this);
        TypefaceUtils.setTypeFace(mShowSubstops, Typeface.BOLD);

        // Must run before initViewForPosition, which uses mPlayAudioLayout through
        // managerAudioBarVisibility.
        initMusicView(v);

        initViewForPosition(mRoomPosition,mRoomCount,v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.d(TAG, "onDestroy called for mRoomPosition " + mRoomPosition);
        // Cancels any pending Glide request for the image view, then drops the drawable so the
        // bitmap is no longer held by the view.
        mGlideHelper.clear(mImageView);
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
        // Stops playback, unregisters this fragment and destroys the room's service, then drops
        // the reference so later callbacks can't reach it.
        if (mMusicService != null) {
            mMusicService.processStopRequest();
            mMusicService.removeMusicPlayerListener(this);
            mMusicService.distroy();
            mMusicService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLog.d(TAG,"onResume called for mRoomPosition "+mRoomPosition+" User Visible Hint "+getUserVisibleHint());
        // Lets the end of playback open the floor map and the more-menu open the transcript again
        // after the user comes back to this page.
        mNavigateToMap = true;
        visitTranscript = true;
        String selectedRoomNumber = "";
        // Only the page whose room number equals the activity's selected room may autoplay, and
        // only when the activity's autoplay flag is set; any other page still gets its service
        // attached, without playing, so the play button and seek bar show the service's current
        // state.
        if(activity instanceof TourActivity) {
            selectedRoomNumber = ((TourActivity)activity).getSelectedRoomNumber();
        }
        if(mRoom != null) {
            if (!TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber()) ) {
                boolean shouldManageMusicPlayer = false;
                if (activity instanceof TourActivity) {
                    TourActivity tourActivity = (TourActivity)activity;
                    shouldManageMusicPlayer = tourActivity.isAutoplayFlagEnabled();
                }
                manageMusicServiceForPosition(mRoom.getRoomNumber(), shouldManageMusicPlayer);
            } else {
                manageMusicServiceForPosition(mRoom.getRoomNumber(), false);
            }
        }
    }

    /**
     * Makes the same choice as onResume and can be called by the activity with the room number
     * that has just been selected; for selected "12" on a page for room "12" with autoplay on,
     * playback starts.
     */
    public void startAutoPlayAudio(String selectedRoomNumber) {
        FileLog.d(TAG, "startAutoPlayAudio called for selectedRoomNumber " + selectedRoomNumber);
        if(mRoom != null) {
            if (!TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber())) {
                boolean shouldManageMusicPlayer = false;
                if (activity instanceof TourActivity) {
                    TourActivity tourActivity = (TourActivity)activity;
                    shouldManageMusicPlayer = tourActivity.isAutoplayFlagEnabled();
                }
                manageMusicServiceForPosition(mRoom.getRoomNumber(),shouldManageMusicPlayer);
            } else {
                manageMusicServiceForPosition(mRoom.getRoomNumber(), false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FileLog.d(TAG, "onViewCreated called");
        // Replaces the listener set in onCreateView, so tapping the image now zooms from the
        // thumbnail using the room's image path.
        if (mImageView != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TourActivity.class.isInstance(getActivity())) {
                        ((TourActivity) getActivity()).zoomImageFromThumb(v, mRoom.getImagePath());
                    }
                }
            });
        }
        if(mRoom != null) {
            // Requests the image at full screen size, the values initGlid stored in onCreate.
            loadImageIntoView(mRoom.getImagePath(),mImageView,mExpectedWidth,mExpectedHeight);
        }
    }

    /**
     * Needs the fragment attached, since it reads the display metrics through getActivity; a 1080
     * x 1920 display gives mExpectedWidth 1080 and mExpectedHeight 1920.
     */
    public void initGlid() {
        mGlideHelper = new GlideHelper(mFragment.getContext());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mExpectedHeight=displayMetrics.heightPixels;
        mExpectedWidth=displayMetrics.widthPixels;
    }

    public void loadImageIntoView(String roomPath, ImageView imageView, int expectedWidth, int expectedHeight) {
        // The default picture is the placeholder; the listener hides the loading spinner whether
        // the load succeeds or fails, and returning false lets Glide still set the loaded image or
        // error drawable on the view.
        mGlideHelper.loadLocalThumbnailBitmap(roomPath, imageView,expectedWidth,expectedHeight, R.drawable.default_picture_nothumb, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; most branches call TourActivity through the cast
        // activity field.
        int id = v.getId();
        if (id == R.id.play_audio_button) {
            playRoomAudio();
        } else if(id == R.id.more_menu_button) {
            // Opens the transcript only while the flag is set and then clears it, so repeated taps
            // do nothing until the next onResume.
            if(visitTranscript) {
                visitTranscript=false;
                ((TourActivity) activity).showTranscript();
            }
        } else if(id == R.id.enlarge_button) {
            ((TourActivity) activity).enlargeImageView(mImageView,mRoom);
        } else if(id == R.id.directions_button) {
            showDirectionView(mRoom);
        } else if(id == R.id.tour_navigation_back_button) {
            activity.onBackPressed();
        } else if(id == R.id.tour_navigation_floormap_button) {
            // The floor map text button and the map icon open the floor map with lands on, and the
            // floor list icon opens it with lands off.
            goToFloorMap(true);
        } else if(id == R.id.tour_navigation_floor_list_image_button) {
            goToFloorMap(false);
        } else if(id == R.id.tour_navigation_map_button) {
            goToFloorMap(true);
        } else if(id == R.id.tour_room_next_button) {
            // The action is chosen by comparing the button's current label with the strings that
            // initViewForPosition may have set: the buy-tour label starts the purchase flow, the
            // feedback label opens app feedback, and any other label goes to the next room.
            if(!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(),getResources().getText(R.string.buy_tour))) {
                ((TourActivity)activity).launchBuyTourFlow(true);
            } else if(!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(),getResources().getText(R.string.app_feedback_button_title))) {
                ((TourActivity) activity).goToAppFeedback();
            } else {
                ((TourActivity) activity).goToNextRoom();
            }
        } else if(id == R.id.tour_room_previous_button) {
            ((TourActivity) activity).goToPreviousRoom();
        } else if(id == R.id.tour_next_room_audio) {
            ((TourActivity) activity).playNextRoom();
        } else if(id == R.id.tour_browse_substops_button) {
            // Cleared before opening the substops, so the more-menu won't open the transcript
            // until the next onResume.
            visitTranscript =false;
            ((TourActivity) activity).goToSubstops(mRoom.getRoomNumber());
        }
    }

    public void initMusicView(View v) {
        // The seek bar starts at 0 of 0 until the first progress update sets the real duration.
        mMusicProgressBar = (SeekBar) v.findViewById(R.id.progress_bar);
        if (mMusicProgressBar != null) {
            mMusicProgressBar.setOnSeekBarChangeListener(this);
            mMusicProgressBar.setProgress(0);
            mMusicProgressBar.setMax(0);
        }
        mPlayAudioLayout = (LinearLayout) v.findViewById(R.id.play_audio_layout);
        mPlayButton = (ImageButton) v.findViewById(R.id.play_audio_button);
        mPlayButton.setOnClickListener(this);
        mPlayerProgressRunnable=new PlayerProgressRunnable();
    }


    /**
     * Carries the duration and play position reported by the player to the UI thread; since one
     * instance is shared, a run uses whatever setParams stored last.
     */
    private class PlayerProgressRunnable implements Runnable {

        private int mDuration;
        private int mCurrentPosition;
        private String mStringDuration;

        public void setParams(int duration, int currentPosition) {
            mDuration = duration;
            mStringDuration = String.format("%s", mDuration);
            mCurrentPosition = currentPosition;
        }

        public void run() {

            // The maximum is always updated, but the progress is left alone while the user is
            // dragging.
            if (mMusicProgressBar != null) {
                mMusicProgressBar.setMax(mDuration);
            }

            if (mMusicProgressBar != null && !mTrackingTouchFlag) {
                mMusicProgressBar.setProgress(mCurrentPosition);
            }

        }
    }

    /**
     * Used by the Stopped callback and takes the lands setting from a boolean resource; like the
     * overload below, it navigates only if the fragment is visible and its room is the activity's
     * selected room, so another room's page won't open the floor map, and the flag is cleared even
     * when it does not navigate.
     */
    protected void goToFloorMap() {
        mNavigateToMap = false;
        if (isVisible() && activity instanceof TourActivity) {
            String selectedRoomNumber = ((TourActivity)activity).getSelectedRoomNumber();
            if(mRoom != null && !TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(),getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen));
            }
        }
    }

    /**
     * Same check as above, with the lands setting given by the caller.
     */
    protected void goToFloorMap(boolean useLands) {
        mNavigateToMap = false;
        if (isVisible() && activity instanceof TourActivity) {
            String selectedRoomNumber = ((TourActivity)activity).getSelectedRoomNumber();
            if(mRoom != null && !TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(),useLands);
            }
        }
    }

    /**
     * Shows the pause icon while Preparing or Playing and the play icon in every other state; only
     * Stopped also resets the seek bar to 0 of 0, so Paused keeps its position.
     */
    protected void updatePlayPauseMusicPlayerButton() {
        if (mPlayButton != null && mMusicService != null) {
            if (mMusicService.getState() == MusicPlayerListener.State.Preparing || mMusicService.getState() == MusicPlayerListener.State.Playing) {
                mPlayButton.setBackgroundResource(R.drawable.icon_pause);
            } else {
                if (mMusicService.getState() == MusicPlayerListener.State.Stopped && mMusicProgressBar != null) {
                    mMusicProgressBar.setProgress(0);
                    mMusicProgressBar.setMax(0);
                }
                mPlayButton.setBackgroundResource(R.drawable.icon_play);
            }
        }

    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While set, PlayerProgressRunnable stops moving the thumb.
        mTrackingTouchFlag=true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTrackingTouchFlag=false;
        // The seek is sent only when the user lets go, using the seek bar's final progress.
        if (mMusicService != null) {
            mMusicService.processSeekRequest(seekBar.getProgress());
        }
    }

    @Override
    public void onMusicPlayerStatusChanged(final State state) {
        // update the play button and, once playback stops, go to the floor map
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Preparing and any other state are ignored here; a Stopped state also opens the
                // floor map only when both this fragment's flag and the activity's
                // getNavigateToMap allow it.
                if(state == State.Playing || state == State.Paused || state == State.Stopped) {
                    updatePlayPauseMusicPlayerButton();
                    if (state == State.Stopped) {
                        boolean navigateToMap = mNavigateToMap;
                        if(activity instanceof TourActivity) {
                            navigateToMap = mNavigateToMap && ((TourActivity)activity).getNavigateToMap();
                        }
                        if (navigateToMap) {
                            goToFloorMap();
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onMusicPlayerProgressChanged(String roomNumber,int duration, int currentPosition) {
        // The runnable is null until initMusicView has run, so earlier updates are dropped.
        if (mPlayerProgressRunnable == null) {
            return;
        }
        mPlayerProgressRunnable.setParams(duration, currentPosition);
        // runOnUiThread runs the runnable at once when called on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(mPlayerProgressRunnable);
    }

    /**
     * Nothing to scroll on a single-room page, so this callback does nothing.
     */
    @Override
    public void scrollToCurrentPlayingSong(String roomNumber) {

    }

    public void playRoomAudio() {
        // Needs the activity, a service and a room with an audio path; it reports the click for
        // tracking and lets the activity handle substop audio before toggling playback of this
        // room's audio.
        if (activity != null && mMusicService != null && mRoom!=null &&!TextUtils.isEmpty(mRoom.getAudioPath())) {
            ((TourActivity)activity).sendClickEventTracking("Toggle Main Audio", mRoom.getRoomNumber());
            ((TourActivity)activity).manageAudioPlaybackForSubstop();
            mMusicService.processTogglePlaybackRequest(mRoom.getAudioPath());
        }
    }

    /**
     * Services are created on demand, one per room number, and kept in the activity's
     * AudioManager, so coming back to a room gets the same service and its playback state.
     */
    public void manageMusicServiceForPosition(String roomNumber,boolean play) {
        final AudioManager audioManager = ((TourActivity)activity).getAudioManager();
        if (audioManager.getService(roomNumber)==null) {
            audioManager.addService(roomNumber,new MusicService(activity));
        }
        FileLog.d("DEBUG","set Music service for roomNumber - "+roomNumber);
        setMusicService(audioManager.getService(roomNumber));
        // When playing, the activity's auto-play-next flag is cleared after a 500 ms wait, and the
        // duration and position pushed to the seek bar are read after that wait.
        if(play) {
            playRoomAudio();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if(activity instanceof TourActivity) {
                TourActivity tourActivity = (TourActivity)activity;
                tourActivity.setAutoPlayNextAudio(false);
            }
            if(mPlayerProgressRunnable!=null) {
                mPlayerProgressRunnable.setParams(mMusicService.getProperDuration(), mMusicService.getCurrentPlayPosition());
                activity.runOnUiThread(mPlayerProgressRunnable);
            }
        } else {
            // Without playing, the seek bar is still synced with the service, which may be partway
            // through playback from an earlier visit.
            if(mPlayerProgressRunnable!=null) {
                mPlayerProgressRunnable.setParams(mMusicService.getProperDuration(), mMusicService.getCurrentPlayPosition());
                activity.runOnUiThread(mPlayerProgressRunnable);
            }
        }
        // stop and release any substop playback
        if(audioManager.getService(AudioManager.AM_KEY_SUBSTOP)!=null) {
            audioManager.getService(AudioManager.AM_KEY_SUBSTOP).processStopRequest();
            audioManager.getService(AudioManager.AM_KEY_SUBSTOP).distroy();
            audioManager.removeService(AudioManager.AM_KEY_SUBSTOP);

        }
    }


    public void setMusicService(MusicService service) {
        // Registers this fragment for player callbacks and brings the play button in line with the
        // service's current state.
        FileLog.d("DEBUG","set Music service "+service.toString());
        mMusicService = service;
        if (mMusicService != null) {
            mMusicService.addMusicPlayerListener(this);
            updatePlayPauseMusicPlayerButton();
        }
    }

    /**
     * For 5 rooms, position 4 with tour type 1 labels Next as buy tour, position 4 with no next
     * title labels it as feedback, and position 2 shows the next room's title.
     */
    public void initViewForPosition(int position,int no_of_rows,View v) {
        if(position >=0 && position <no_of_rows) {
            managerAudioBarVisibility(mRoom);
            // An empty previous title leaves the Previous button with no text and no icon.
            if (TextUtils.isEmpty(mRoomPreviousTitle)) {
                mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTourPrevious.setText(null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_nevigation_previous);
                mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                mTourPrevious.setText(String.valueOf(mRoomPreviousTitle));
            }
            if (mTourType == 1 && position == (mRoomCount - 1)) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_nevigation_next);
                mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                mTourNext.setText(getResources().getString(R.string.buy_tour));
            } else if (TextUtils.isEmpty(mRoomNextTitle)) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_nevigation_next);
                mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                mTourNext.setText(getResources().getString(R.string.app_feedback_button_title));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_nevigation_next);
                mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                mTourNext.setText(String.valueOf(mRoomNextTitle));
            }

            if (mRoom != null) {
                String floorName = mRoom.getFloorName();
                View tourFooterView = v.findViewById(R.id.tour_footer);
                // The footer is made at least as tall as the sliding-up icon plus the footer
                // margin dimension.
                tourFooterView.setMinimumHeight(getResources().getDrawable(R.drawable.icon_sliding_up).getMinimumHeight() + (int) getResources().getDimension(R.dimen.tour_screen_footer_margin));
                // The substops button is shown and clickable only when the room has substops; its
                // label is the room's substop text, or the default "more" string when that text is
                // empty.
                if (mRoom.getSubstops() != null && !mRoom.getSubstops().isEmpty()) {
                    mShowSubstops.setBackgroundResource(R.drawable.icon_sliding_up);
                    mShowSubstops.setClickable(true);
                    mShowSubstops.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mRoom.getSubstopText())) {
                        mShowSubstops.setText(getResources().getString(R.string.navigation_bar_more_button_text));
                    } else {
                        mShowSubstops.setText(mRoom.getSubstopText());
                    }
                } else {
                    mShowSubstops.setBackgroundResource(0);
                    mShowSubstops.setClickable(false);
                    mShowSubstops.setVisibility(View.GONE);
                }
                // A floor named "Today", in any case, shows no title.
                if ("Today".equalsIgnoreCase(floorName)) {
                    mTourTitle.setText("");
                } else {
                    if (!TextUtils.isEmpty(mRoom.getFloorName())) {
                        // show only the part of the floor name before the first '-'
                        String[] floorNameToken = mRoom.getFloorName().split("-");
                        // A floor name of "Floor 1-West" shows as "Floor 1".
                        if (floorNameToken.length >= 1) {
                            mTourTitle.setText(floorNameToken[0]);
                        } else {
                            mTourTitle.setText(mRoom.getFloorName());
                        }
                    } else {
                        mTourTitle.setText(mRoom.getFloorName());
                    }
                }
            }
        }
    }

    private void managerAudioBarVisibility(TMansionRoom mRoom) {
        // The audio bar is shown only when the room has an audio path and that asset exists;
        // otherwise it is hidden.
        final AssetManagerUtil assetManagerUtil=new AssetManagerUtil(activity.getApplicationContext());
        if(mPlayAudioLayout!=null) {
            if (!TextUtils.isEmpty(mRoom.getAudioPath())&&assetManagerUtil.exists(mRoom.getAudioPath())) {
                mPlayAudioLayout.setVisibility(View.VISIBLE);
            } else {
                mPlayAudioLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showDirectionView(TMansionRoom room) {
        // Does nothing unless the activity reports a current location; the directions go from that
        // location to the room's coordinates.
        Location currentLocation = null;
        if(activity instanceof TourActivity) {
            currentLocation = ((TourActivity) activity).getCurrentLocation();
        }
        if(currentLocation!=null && room !=null) {
            FileLog.d(TAG,"showDirectionView for room : "+room +" From Current Location :"+currentLocation);
            String directionsUrl = "http://maps.google.com/maps?f=d&hl=en&saddr="+currentLocation.getLatitude()+","+currentLocation.getLongitude()+"&daddr="+room.getRoomLattitude()+","+room.getRoomLongitude();
            // Opens a Google Maps directions URL through a chooser, so the user picks which app
            // handles it.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl)), "Select an application"));
        }
    }

}
