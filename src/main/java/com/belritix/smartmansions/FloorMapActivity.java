/*
 * Shows the rooms of one tour (or of one ride when the ride feature is on) as a map or as a list,
 * and swaps between the two in a shared fragment container. onCreate reads the mansion, tour,
 * floor and room from the launching Intent and looks up the room list, cross points and KML path
 * in the application data. It then shows the first view, and from there the toggle's listener
 * replaces the fragment on each change. The activity ends with a result for its caller: RESULT_OK
 * with a switch command from the switch button, or RESULT_CANCELED from onMenuHomePressed.
 * zoomImageFromThumb animates a full-size image out of a thumbnail and back, keeping the running
 * animation in mCurrentAnimator so a new one can cancel it.
 */
package com.belritix.smartmansions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorListFragment;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class FloorMapActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    private ToggleButton mViewToggle;

    public static final String TAG = "FloorMapView";

    public static final String TAG_DEMO = "DemoFloorMapView";

    public static final String INTENT_EXTRA_FLOOR_POSITION = "SelectedFloor";

    public static final String INTENT_EXTRA_FLOOR_NAME = "SelectedFloorName";

    public static final String INTENT_EXTRA_ROOM_POSITION = "SelectedRoom";

    public static final String INTENT_EXTRA_MAP = "Map";

    public static final String INTENT_EXTRA_MAP_TYPE = "MapType";

    public static final String MAP_TYPE_IMAGE_MAP = "image";

    public static final String MAP_TYPE_GOOGLE_MAP = "google";

    /**
     * Index into mRoomList of the selected room, or -1 when the Intent carried none; it is passed
     * on to both the map and the list fragments.
     */
    private int mRoomPosition;

    /**
     * Fragment now in fragment_container; each toggle builds a fresh fragment and replaces this
     * one.
     */
    private Fragment mContent;

    private TMansionRoom mCurrentRoom;

    /**
     * True only when the Intent's map type equals MAP_TYPE_GOOGLE_MAP; a missing or different type
     * selects the image map.
     */
    private boolean isGoogleMap;

    private String mFloorName;

    private String mFloorNumber;

    private ImageView mExpandableImageView;

    private Animator mCurrentAnimator;

    private int mShortAnimationDuration;

    private DialogFactory mDialogFactory;

    private TextView mBackButton;

    private TextView mSwitchButton;

    private ImageButton mMenuButton;

    private TTour mTour;

    private String mMansionId;

    private String mTourName;

    protected SharedPreferencesManager mSharedPreferencesManager = null;

    /**
     * Set to true whenever the list view is shown; read and reset through getIgnoreMapClick and
     * setIgnoreMapClick.
     */
    private boolean mIgnoreMapClick = false;
    
    /**
     * Tour type from the Intent, 0 by default; the value 1 makes onResume report the demo screen
     * name, and both fragments receive it.
     */
    private int mTourType = 0;

    /**
     * Rooms of the tour or ride found in onCreate; stays null when neither is found, which also
     * leaves mCurrentRoom null.
     */
    private ArrayList<TMansionRoom> mRoomList = null;

    private ArrayList<TCrossPoint> mCrossPoints = null;

    private String mKmlPath;

    /**
     * When true, onCreate opens the map view directly instead of going through the toggle.
     */
    private boolean mIsMap = false;
    
    public FloorMapActivity() {
        super(R.string.app_name);
    }

    public FloorMapActivity(int titleRes) {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        FileLog.d(TAG, "onCreate");

        mSharedPreferencesManager = new SharedPreferencesManager(
                getApplicationContext(), "smartmantionsprefsfile");


        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_floor);

        // Keep the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mDialogFactory = new DialogFactory();
        // The platform's short animation time, used as the duration of both the zoom-in and the
        // zoom-out.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // A missing room position gives -1, a missing map flag gives false and a missing tour type
        // gives 0.
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mRoomPosition = getIntent().getIntExtra(INTENT_EXTRA_ROOM_POSITION, -1);
        mFloorNumber = getIntent().getStringExtra(INTENT_EXTRA_FLOOR_POSITION);
        mFloorName = getIntent().getStringExtra(INTENT_EXTRA_FLOOR_NAME);
        mIsMap = getIntent().getBooleanExtra(INTENT_EXTRA_MAP, false);
        String type = getIntent().getStringExtra(INTENT_EXTRA_MAP_TYPE);
        isGoogleMap = (TextUtils.isEmpty(type) || !TextUtils.equals(type, MAP_TYPE_GOOGLE_MAP)) ? false
                : true;

        if (mFloorName != null) {
            sendEventTracking(TAG, mFloorName);
        }

        // Tour data is looked up when either the mansion id or the tour name is present; only when
        // both are empty does mTour stay null with no lists.
        if (!(TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName))) {
            // With the ride feature on, the ride is found by tour name on the current user rather
            // than on a mansion, it supplies no cross points, and mTour is left null.
            if (getResources().getBoolean(R.bool.enable_ride_feature)) {
                // this code is needed to handle the all tour list for media
                // player.
                TRide selectedRide = ((SmartMansionApplication) getApplication())
                        .getSmartMansionApp().getUser().findTourByName(mTourName);
                if (selectedRide != null) {
                    mRoomList = selectedRide.getRoomList();
                    mKmlPath = selectedRide.getKmlPath();
                    mCrossPoints = null;
                }
            } else {
                // Otherwise the tour comes from the mansion found by id and supplies rooms, cross
                // points and the KML path; if no tour matches the name, all three stay null.
                mTour = ((SmartMansionApplication) getApplication())
                        .getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName);
                if (mTour != null) {
                    mRoomList = mTour.getRoomList();
                    mCrossPoints = mTour.getCrossPointList();
                    mKmlPath = mTour.getKmlFilePath();
                }
            }
        } else {
            mTour = null;
        }

        initializeBaseView();

        // Setup back button listener
        mBackButton = (TextView) findViewById(R.id.floor_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);

        // Setup switch button listener and visibility
        mSwitchButton = (TextView) findViewById(R.id.floor_navigation_switch_button);

        // The switch button only appears and takes clicks when the enable_switch_tour_feature
        // resource is true.
        if (getResources().getBoolean(R.bool.enable_switch_tour_feature)) {
            mSwitchButton.setVisibility(View.VISIBLE);
            TypefaceUtils.setTypeFace(mSwitchButton, Typeface.NORMAL);
            mSwitchButton.setOnClickListener(this);
        } else {
            mSwitchButton.setVisibility(View.GONE);
        }
        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        
        // Resolves the selected room only when both a list and a position exist, e.g. position 3
        // picks the fourth room; otherwise no room is current.
        if (mRoomList != null && mRoomPosition != -1) {
            mCurrentRoom = mRoomList.get(mRoomPosition);
        } else {
            mCurrentRoom = null;
        }
        
        mViewToggle = (ToggleButton) findViewById(R.id.toggle_button); 
        // Checked means the map view and unchecked means the list view; each change replaces the
        // fragment.
        mViewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    goToFloorMapFragment();
                } else {
                    goToFloorListFragment();
                }
                
            }
            
        });

        // The map case calls goToFloorMapFragment directly without touching the toggle; otherwise
        // setChecked hands the choice to the listener above, which fires only if the checked state
        // actually changes.
        if (mIsMap) {
            goToFloorMapFragment();
        } else {
            mViewToggle.setChecked(mIsMap);
        }

        // The sliding menu behind the content holds the MainMenuFragment.
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment())
                .commit();
        getSlidingMenu().setTouchModeAbove(2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing to do.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides, through showProgress(false), the progress dialog that onClick shows for the
        // switch button.
        if (mDialogFactory != null) {
            showProgress(false);
        }
    }

    /**
     * Builds a new map fragment on every call: the Google map variant gets the whole tour context,
     * while the image map gets only the current room's map path.
     */
    private void goToFloorMapFragment() {
        if (isGoogleMap) {
            mContent = new TourMapViewFragment(mTour, mRoomList, mCrossPoints, mRoomPosition,mTourType, mKmlPath);
        } else {
            mContent = new FloorMapViewFragment(mCurrentRoom.getMapPath());
        }
        getSupportFragmentManager().beginTransaction().replace(com.belritix.smartmansions.R.id.fragment_container, mContent)
                .commit();
    }

    private void goToFloorListFragment() {
        // Map clicks are flagged to be ignored before the list replaces the map.
        mIgnoreMapClick = true;
        // The fragment takes the items from populateListData together with the selected position,
        // the floor name and the tour type.
        mContent = new FloorListFragment(populateListData(), mRoomPosition, mFloorName, mTourType);
        getSupportFragmentManager().beginTransaction().replace(com.belritix.smartmansions.R.id.fragment_container, mContent)
                .commit();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen visit under TAG_DEMO for tour type 1 and under TAG for any other type.
        if (mTourType == 1) {
            SmartMansionApplication application = (SmartMansionApplication) getApplication();
            application.getInstrumentation().visitScreen(TAG_DEMO);
        } else {
            SmartMansionApplication application = (SmartMansionApplication) getApplication();
            application.getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        FileLog.d(TAG, "onClick for :" + id);

        if (id == R.id.action_bar_menu_button) {
            getSlidingMenu().toggle();
        } else if (id == R.id.floor_navigation_back_button) {
            onBackPressed();
        } else if (id == R.id.floor_navigation_switch_button) {
            // The progress dialog is shown before onSwitchButtonPressed pauses and finishes, so it
            // stays visible during the wait.
            showProgress(true);
            onSwitchButtonPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Ends the activity with RESULT_OK and extra_tour_switch_command set to true, and leaves the
     * switch itself to the caller.
     */
    public void onSwitchButtonPressed() {

        // Wait briefly while the progress dialog is shown.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            FileLog.d(TAG, "InterruptedException while thread sleep" + e);
            // Restores the interrupt status that catching the exception cleared, so code further
            // up can still see it.
            Thread.currentThread().interrupt();
        }

        Intent resultData = new Intent();
        resultData.putExtra("extra_tour_switch_command", true);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    /**
     * Ends the activity with RESULT_CANCELED and extra_result_data set to true, a result the
     * caller can tell apart from the switch command.
     */
    public void onMenuHomePressed() {
        Intent resultData = new Intent();
        resultData.putExtra("extra_result_data", true);
        setResult(Activity.RESULT_CANCELED, resultData);
        finish();
    }

    /*
     * Builds the floor list items for the rooms of the current tour.
     */
    private ArrayList<FloorListItem> populateListData() {
        // Returns null, not an empty list, when there is no tour or room list. Without a selected
        // room no item gets the current icon. Each label is the number and title, e.g. "12 Library".
        ArrayList<FloorListItem> list = new ArrayList<FloorListItem>();
        FloorListItem roomItem = null;
        if (mTour != null && mRoomList != null) {
            for (int i = 0; i < mRoomList.size(); i++) {
                final String roomTitle = mRoomList.get(i).getRoomTitle();
                final String roomNumber = mRoomList.get(i).getRoomNumber();
                // Rooms are matched by room number, so every room sharing the current room's
                // number gets the current icon.
                if (mCurrentRoom != null
                        && TextUtils.equals(mRoomList.get(i).getRoomNumber(), mCurrentRoom.getRoomNumber())) {
                    roomItem = new FloorListItem(roomNumber + " " + roomTitle,
                            R.drawable.icon_current_audio_tour,
                            mRoomList.get(i).getFloorName(), mRoomList.get(i)
                                    .getRoomStopAvailableText());
                } else {
                    roomItem = new FloorListItem(roomNumber + " " + roomTitle,
                            R.drawable.icon_floor_room,
                            mRoomList.get(i).getFloorName(), mRoomList.get(i)
                                    .getRoomStopAvailableText());
                }
                list.add(roomItem);
            }
            return list;
        }
        return null;

    }

    /**
     * Zoom-in animates X, Y and scale in parallel, from the thumbnail's bounds to the container's,
     * and a click on the enlarged image plays the reverse. Sliding-menu touch is changed here and
     * set back to TOUCHMODE_FULLSCREEN only when the zoom-out ends or is cancelled.
     */
    public void zoomImageFromThumb(final View thumbView, String path) {
        getSlidingMenu().setTouchModeAbove(2);
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Load the high-resolution "zoomed-in" image.
        mExpandableImageView = (ImageView) findViewById(R.id.expanded_image);
        // Drawable.createFromPath reads the image file at path again each time a zoom starts.
        mExpandableImageView.setImageDrawable(Drawable.createFromPath(path));

        // Calculate the starting and ending bounds for the zoomed-in image.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the
        // container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container).getGlobalVisibleRect(finalBounds,
                globalOffset);
        // Both rectangles are shifted by the container's offset, so they are measured from the
        // container origin, the same origin that the X and Y properties use.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;
        // Compares aspect ratios. For example, take a thumbnail of 100x100 and a container of
        // 400x800. Since 0.5 is not above 1.0, startScale = 100 / 400 = 0.25, startHeight = 200
        // and deltaHeight = (200 - 100) / 2 = 50. Top and bottom then move out by 50 pixels
        // each.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
                .width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        thumbView.setAlpha(0f);
        mExpandableImageView.setVisibility(View.VISIBLE);

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        mExpandableImageView.setPivotX(0f);
        mExpandableImageView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(
                ObjectAnimator.ofFloat(mExpandableImageView, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing mCurrentAnimator on end or cancel means the next zoom will not try to cancel an
        // animation that has already finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored so that a new zoom or the zoom-out click can cancel this animation.
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        final float startScaleFinal = startScale;
        mExpandableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a zoom-in that is still running, so that two animations do not drive the
                // same properties.
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                // Each single-value ofFloat animator starts from the view's current value, so the
                // zoom-out also works from the middle of a zoom-in.
                set.play(
                        ObjectAnimator
                                .ofFloat(mExpandableImageView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(mExpandableImageView, View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(mExpandableImageView, View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(mExpandableImageView, View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both restore the thumbnail, hide the enlarged image and return
                // touch to full screen, so a cancelled zoom-out does not leave the image open.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        mExpandableImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        mExpandableImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    /**
     * Lets other code reset the flag that goToFloorListFragment sets.
     */
    public void setIgnoreMapClick(boolean flag) {
        mIgnoreMapClick = flag;
    }

    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }

    /**
     * Null on the ride path, or when no tour matched the name.
     */
    public TTour getTour() {
        return mTour;
    }

    /**
     * Uses the tour-switch wait text whatever isShow is; with isShow false the dialog is hidden.
     */
    private void showProgress(boolean isShow) {
        final String progressMessage = getResources().getString(
                R.string.please_wait_tour_switch_in_progress);
        mDialogFactory.showProgressDialog(progressMessage, isShow, this, this);
    }

    /**
     * Only logs; cancelling the dialog does not stop the tour switch.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, TAG + "onCancel called for progress dialog");
    }

}
