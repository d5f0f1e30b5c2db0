package com.belritix.smartmansions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.maputils.TourGeofenceController;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Plays one tour: a pager with one ImageDetailFragment per room. Opens the floor map or the tour
 * map, sub-stops and transcripts for the selected room, moves to the room a map or a geofence
 * picks, and returns a buy or route-switch request to the screen that started it.
 */
public class TourActivity extends BaseActivity implements GeofenceTrackerListner {

    public static final String TAG = "TourView";

    public static final String TAG_DEMO = "DemoTourView";

    /**
     * TourGeofenceTracker asks for better location settings with this request code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    private static final int REQUEST_CODE_MAP = 2;

    /**
     * Told by the activity which page the pager selected. ImagePagerAdapter implements it.
     */
    public interface PageSelectedListener {
        void onPageSelected(int position, String roomNumber);
    }

    protected SharedPreferencesManager mSharedPreferencesManager = null;

    private String mMansionId;

    private String mTourName;

    private int mTourType = 0;

    private TTour mTour;

    private ArrayList<TMansionRoom> mRoomList = null;

    private ArrayList<TCrossPoint> mCrossPoints = null;

    /**
     * Rides and tours with marker images have coordinates: they get the Google map and geofences.
     */
    private boolean mGeoTour = false;

    private ViewPager mPager;

    private ImagePagerAdapter mAdapter;

    private int mSelectedPosition = 0;

    private String mSelectedRoomNumber;

    /**
     * The "extra_autoplay_audio" setting: every selected room starts playing.
     */
    private boolean mAutoPlayAudio;

    /**
     * One-shot request to play the selected room, consumed by its page.
     */
    private boolean mAutoPlayFlag;

    private boolean mIsResumed = false;
    // Set once endTour has run, so the tour's shared instances are ended once.
    private boolean mTourEnded = false;

    private Location mCurrentLocation;

    private AppRating mAppRating;

    public TourActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mSharedPreferencesManager = new SharedPreferencesManager(
                getApplicationContext(), "smartmantionsprefsfile");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mAutoPlayAudio = getIntent().getBooleanExtra("extra_autoplay_audio", false);
        mAutoPlayFlag = mAutoPlayAudio;

        String mansionName = "";
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            TRide ride = ((SmartMansionApplication) getApplication())
                    .getSmartMansionApp().getUser().findTourByName(mTourName);
            if (ride != null) {
                mRoomList = ride.getRoomList();
                mGeoTour = true;
            }
        } else {
            TMansion mansion = ((SmartMansionApplication) getApplication())
                    .getSmartMansionApp().getMansion(mMansionId);
            mansionName = mansion.getName();
            mTour = mansion.findTourByName(mTourName);
            if (mTour != null) {
                mRoomList = mTour.getRoomList();
                mCrossPoints = mTour.getCrossPointList();
                mGeoTour = mTour.isGoogleMapEnabled();
            }
        }
        // The first page must know it is the selected one before it resumes.
        if (mRoomList != null && !mRoomList.isEmpty()) {
            mSelectedRoomNumber = mRoomList.get(0).getRoomNumber();
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mRoomList, mTourType, mansionName);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onRoomSelected(position);
            }
        });

        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment())
                .commit();
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        mAppRating = new AppRating(this, mSharedPreferencesManager);
        mAppRating.onSessionStart();

        if (mGeoTour) {
            TourGeofenceTracker.getInstance().init(this, mRoomList, mCrossPoints);
            TourGeofenceTracker.getInstance().addListner(this);
            TourGeofenceController.getInstance().init(getApplicationContext(), mTour, null);
        }

        if (mFeatureConfiguration.isDisplayFloorMapFirst() && mSelectedRoomNumber != null) {
            goToFloorMap(mRoomList.get(0).getFloorName(), mRoomList.get(0).getFloorNumber(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // Tour type 1 is reported under the demo screen name.
        if (mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG_DEMO);
        } else {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
        // Starts location updates once the location permission has been granted.
        if (mGeoTour) {
            TourGeofenceTracker.getInstance().onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mTourEnded) {
            endTour(isFinishing());
        }
    }

    /**
     * Ends the tour's location tracking and geofences and, when the tour is left, every room and
     * sub-stop playback. A route switch ends them before the next tour starts; onDestroy then ends
     * nothing, so the shared instances of the next tour stay.
     */
    private void endTour(boolean leaving) {
        mTourEnded = true;
        if (mGeoTour) {
            TourGeofenceTracker.getInstance().onDestroy();
            TourGeofenceTracker.onDistroyInstance();
            TourGeofenceController.getInstance().removeAllGeofences(null);
            TourGeofenceController.onDistroyInstance();
        }
        if (leaving) {
            ((SmartMansionApplication) getApplication()).releaseAudioManager();
        }
    }

    /**
     * Offers the rating dialog once when AppRating allows it; the next back leaves the tour.
     */
    @Override
    public void onBackPressed() {
        if (mAppRating.canShow()) {
            showRatingDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The selected room changes first, so the page of the previous room ignores the Stopped
     * event of its audio and does not open the map.
     */
    private void onRoomSelected(int position) {
        String previousRoomNumber = mSelectedRoomNumber;
        mSelectedPosition = position;
        mSelectedRoomNumber = mRoomList.get(position).getRoomNumber();
        if (mAutoPlayAudio) {
            mAutoPlayFlag = true;
        }
        mAppRating.onTourStopVisited();
        FileLog.d(TAG, "onRoomSelected " + position + " room " + mSelectedRoomNumber);

        MusicService previous = getAudioManager().getService(previousRoomNumber);
        if (previous != null && !TextUtils.equals(previousRoomNumber, mSelectedRoomNumber)
                && previous.getState() != MusicPlayerListener.State.Stopped) {
            previous.processStopRequest();
        }
        mAdapter.onPageSelected(position, mSelectedRoomNumber);
    }

    /**
     * Shows the room at the index of the tour's room list. With autoplay its audio starts, also
     * when it is already the selected room and not playing.
     */
    private void goToRoom(int position, boolean autoplay) {
        if (mRoomList == null || position < 0 || position >= mRoomList.size()) {
            return;
        }
        if (position != mPager.getCurrentItem()) {
            if (autoplay) {
                mAutoPlayFlag = true;
            }
            mPager.setCurrentItem(position);
        } else if (autoplay) {
            MusicService service = getAudioManager().getService(mSelectedRoomNumber);
            if (service == null || (service.getState() != MusicPlayerListener.State.Playing
                    && service.getState() != MusicPlayerListener.State.Preparing)) {
                mAutoPlayFlag = true;
                mAdapter.onPageSelected(position, mSelectedRoomNumber);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.d(TAG, "onActivityResult request " + requestCode + " result " + resultCode);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK && mGeoTour) {
                TourGeofenceTracker.getInstance().onStart();
            }
        } else if (requestCode == REQUEST_CODE_MAP && data != null) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("extra_tour_buy_command", false)) {
                    launchBuyTourFlow(true);
                } else if (data.getBooleanExtra("extra_tour_switch_command", false)) {
                    // The download popup opens the paired route of this tour.
                    Intent rv = new Intent();
                    rv.putExtra("extra_tour_switch_command", true);
                    rv.putExtra("extra_mansion_tour_name", mTourName);
                    setResult(RESULT_OK, rv);
                    endTour(true);
                    finish();
                } else if (data.hasExtra("extra_room_position")) {
                    // "user_opted" is false when a geofence, not the user, picked the room.
                    boolean userOpted = mSharedPreferencesManager.getBoolean("user_opted", true);
                    goToRoom(data.getIntExtra("extra_room_position", -1), !userOpted);
                }
            } else if (data.hasExtra("extra_result_data")) {
                // Home or logout from the map also leaves the tour.
                finish();
            }
        }
    }

    public String getSelectedRoomNumber() {
        return mSelectedRoomNumber;
    }

    public boolean isAutoplayFlagEnabled() {
        return mAutoPlayFlag;
    }

    public void setAutoPlayNextAudio(boolean flag) {
        mAutoPlayFlag = flag;
    }

    public AudioManager getAudioManager() {
        return ((SmartMansionApplication) getApplication()).getAudioManager();
    }

    /**
     * Stops and releases the sub-stop audio before a room plays.
     */
    public void manageAudioPlaybackForSubstop() {
        AudioManager audioManager = getAudioManager();
        MusicService substopService = audioManager.getService(AudioManager.AM_KEY_SUBSTOP);
        if (substopService != null) {
            substopService.processStopRequest();
            substopService.distroy();
            audioManager.removeService(AudioManager.AM_KEY_SUBSTOP);
            audioManager.setSubstopIndex(-1);
        }
    }

    /**
     * Pages open the map by themselves when their audio stops only while this screen is in front.
     */
    public boolean getNavigateToMap() {
        return mIsResumed && mFeatureConfiguration.isAutoTourNavigationEnabled();
    }

    /**
     * Opens the map of the selected room: TourMapActivity with the advanced map feature, else
     * FloorMapActivity (TourMapViewFragment casts its host the same way). useLands shows the map
     * rather than the list first.
     */
    public void goToFloorMap(String floorName, String floorNumber, boolean useLands) {
        FileLog.d(TAG, "goToFloorMap " + floorName + " " + floorNumber + " map first " + useLands);
        Intent intent;
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            intent = new Intent(this, TourMapActivity.class);
            intent.putExtra(TourMapActivity.INTENT_EXTRA_SHOW_MAPS, useLands);
        } else {
            intent = new Intent(this, FloorMapActivity.class);
            intent.putExtra(FloorMapActivity.INTENT_EXTRA_MAP, useLands);
            intent.putExtra(FloorMapActivity.INTENT_EXTRA_FLOOR_POSITION, floorNumber);
        }
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        intent.putExtra("TourType", mTourType);
        intent.putExtra(FloorMapActivity.INTENT_EXTRA_ROOM_POSITION, mSelectedPosition);
        intent.putExtra(FloorMapActivity.INTENT_EXTRA_FLOOR_NAME, floorName);
        intent.putExtra(FloorMapActivity.INTENT_EXTRA_MAP_TYPE, mGeoTour
                ? FloorMapActivity.MAP_TYPE_GOOGLE_MAP : FloorMapActivity.MAP_TYPE_IMAGE_MAP);
        startActivityForResult(intent, REQUEST_CODE_MAP);
    }

    public void zoomImageFromThumb(View thumbView, String imagePath) {
        zoomImage(this, thumbView, imagePath);
    }

    public void enlargeImageView(ImageView imageView, TMansionRoom room) {
        zoomImage(this, imageView, room.getImagePath());
    }

    public void showTranscript() {
        TranscriptPopupActivity.launchPopup(this, mRoomList.get(mSelectedPosition).getTranscript());
    }

    /**
     * Returns the buy request to the starter with the mansion id and the tour to buy: the main
     * tour a demo tour belongs to, else this tour.
     */
    public void launchBuyTourFlow(boolean buy) {
        String tourName = mTourName;
        if (mTour != null && !TextUtils.isEmpty(mTour.getMainTourName())) {
            tourName = mTour.getMainTourName();
        }
        Intent rv = new Intent();
        rv.putExtra("extra_tour_buy_command", buy);
        rv.putExtra("SelectedMansion", mMansionId);
        rv.putExtra("SelectedTour", tourName);
        setResult(RESULT_OK, rv);
        finish();
    }

    public void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        sendClickEventTracking("AppFeedback", TAG);
        if (!NetworkUtils.checkNetworkConnection(getApplicationContext())) {
            NetworkUtils.showNetworkPopup(this);
            return;
        }
        Intent itnt = ShareUtils.getInstance(getApplication()).sendEmail(
                getString(R.string.app_feedback_mail_to), getString(R.string.app_feedback_email_text),
                getString(R.string.app_feedback_subject_text));
        if (itnt != null) {
            try {
                startActivity(Intent.createChooser(itnt, getString(R.string.app_feedback_title_text)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void goToNextRoom() {
        if (mPager.getCurrentItem() < mAdapter.getCount() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    public void goToPreviousRoom() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * The next room starts playing when its page is selected.
     */
    public void playNextRoom() {
        setAutoPlayNextAudio(true);
        goToNextRoom();
    }

    public void goToSubstops(String roomNumber) {
        Intent intent = new Intent(this, SubstopActivity.class);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        intent.putExtra(SubstopActivity.INTENT_EXTRA_ROOM_NUMBER, roomNumber);
        startActivity(intent);
    }

    /**
     * The last position from the geofence tracker, or null when none is known.
     */
    public Location getCurrentLocation() {
        if (mCurrentLocation != null) {
            return mCurrentLocation;
        }
        return TourGeofenceTracker.getInstance().getLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    /**
     * Same rules as the map screens: the room must allow another play and, with the set feature,
     * belong to the tour's current set. Then it is shown and played, and a transcript of the room
     * left behind is closed.
     */
    @Override
    public void onGeofenceReached(int position) {
        FileLog.d(TAG, "onGeofenceReached called for position " + position);
        if (mRoomList == null || position < 0 || position >= mRoomList.size()) {
            return;
        }
        TMansionRoom room = mRoomList.get(position);
        boolean isSetValueValid = true;
        if (mTour != null && getResources().getBoolean(R.bool.enable_set_feature)) {
            isSetValueValid = mTour.getOngoingSetValue() == room.getSetValue();
        }
        if (room.canPlayStop() && isSetValueValid) {
            room.setStopPlayCount(room.getStopPlayCount() + 1);
            Intent finishTranscript = new Intent(TranscriptPopupActivity.FinishTranscriptReceiver.ACTION_FINISH);
            finishTranscript.addCategory(Intent.CATEGORY_DEFAULT);
            finishTranscript.setPackage(getPackageName());
            sendBroadcast(finishTranscript);
            goToRoom(position, true);
        }
    }

    /**
     * A cross point can only raise the tour's current set.
     */
    @Override
    public void onCrossPointReached(int position) {
        if (mTour == null || mCrossPoints == null || position < 0 || position >= mCrossPoints.size()) {
            return;
        }
        try {
            int toSetValue = Integer.parseInt(mCrossPoints.get(position).getToSet());
            FileLog.d(TAG, "onCrossPointReached setValue " + mTour.getOngoingSetValue() + " toSet " + toSetValue);
            if (mTour.getOngoingSetValue() < toSetValue) {
                mTour.setOngoingSetValue(toSetValue);
            }
        } catch (NumberFormatException e) {
            FileLog.d(TAG, "NumberFormatException in onCrossPointReached " + e.getMessage());
        }
    }

    private void showRatingDialog() {
        mAppRating.setShownAlready(true);
        RatingDialogs.createRatingDialog(this, new RatingDialogs.RatingCallback() {
            @Override
            public void noThanks() {
                FileLog.d(TAG, "rating dialog: no thanks");
            }

            @Override
            public void rateApplication() {
                mAppRating.launchPlayStore();
                mAppRating.handleRatingCompletePreference(true);
            }

            @Override
            public void doNotShowAgain(boolean check) {
                mAppRating.handleRatingCompletePreference(check);
            }

            @Override
            public void provideFeedback() {
                goToAppFeedback();
            }
        }).show();
    }

    /**
     * Zooms the image at path from the thumbnail to the bounds of R.id.container, shown in
     * R.id.expanded_image, and back when that is clicked. The side menu cannot be swiped open
     * meanwhile (touch mode 2); mode 1 is restored afterwards. SubstopActivity uses it too.
     */
    static void zoomImage(final BaseActivity activity, final View thumbView, String path) {
        final ImageView expandedView = (ImageView) activity.findViewById(R.id.expanded_image);
        final int duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        activity.getSlidingMenu().setTouchModeAbove(2);
        expandedView.setImageDrawable(Drawable.createFromPath(path));

        // Both rectangles in the container's coordinates, the space of View.X and View.Y.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        activity.findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // The start bounds get the container's aspect ratio, so the image is not stretched.
        final float startScale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float deltaWidth = (startScale * finalBounds.width() - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float deltaHeight = (startScale * finalBounds.height() - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        thumbView.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);
        expandedView.setX(startBounds.left);
        expandedView.setY(startBounds.top);
        expandedView.setScaleX(startScale);
        expandedView.setScaleY(startScale);
        expandedView.animate().x(finalBounds.left).y(finalBounds.top).scaleX(1f).scaleY(1f)
                .setDuration(duration).setInterpolator(new DecelerateInterpolator());

        expandedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedView.setOnClickListener(null);
                expandedView.animate().x(startBounds.left).y(startBounds.top).scaleX(startScale)
                        .scaleY(startScale).setDuration(duration).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thumbView.setAlpha(1f);
                                expandedView.setVisibility(View.GONE);
                                activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                            }
                        });
            }
        });
    }
}
