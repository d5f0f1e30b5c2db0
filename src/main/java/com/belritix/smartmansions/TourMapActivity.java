/*
 * Shows the rooms of one tour in a fragment container as either a map or a list, with a toggle to
 * switch between them, a navigation bar (back, menu and one extra button whose role changes with
 * the view), and a sliding main menu behind the content. onCreate reads the mansion id, tour name,
 * room position and floor name from the launching intent. It looks up the room list either among
 * the user's rides or among the mansion's tours, depending on a resource flag, and finishes when
 * no valid room is found. The extra button reads "near me" while the map shows and becomes a
 * search icon in list mode, and onMenuExtraButtonClick chooses its action from that label.
 * Submitted searches go to whichever listener was registered through setSearchExcutedListener.
 */
package com.belritix.smartmansions;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;

public class TourMapActivity extends BaseActivity implements View.OnClickListener {

	protected SharedPreferencesManager mSharedPreferencesManager = null;

	private String mMansionId;
	/**
	 * A value of 1 makes onResume report the demo screen name instead of the regular one.
	 */
	private int mTourType = 0;
	private String mTourName;
	private TTour mTour;
	private ArrayList<TMansionRoom> mRoomList = null;
	private ArrayList<TCrossPoint> mCrossPoints = null;
	private String mKmlPath;

	private TMansionRoom mCurrentRoom;
	/**
	 * Defaults to -1 when the intent carries no position, which makes onCreate treat the room as
	 * missing and finish.
	 */
	private int mRoomPosition;
	private String mFloorName;
	private boolean mOpenMapsFirst = false;

	private LinearLayout mNavigationBar;
	private TextView mBackButton;
	private TextView mExtraButton;
	private ImageButton mMenuButton;

	private SearchView mSearchView;
	private SearchExecuted mSearchExcutedListener;

	private Animator mCurrentAnimator;
	private int mShortAnimationDuration;

	private ToggleButton mViewToggle;

	/**
	 * The fragment currently in the container; it is replaced by a newly built instance on every
	 * map/list switch.
	 */
	private Fragment mContent;

	/**
	 * Set to true once list mode has been shown; other code can read or reset it through the
	 * public getter and setter.
	 */
	private boolean mIgnoreMapClick = false;

	public static final String TAG = "TourMapView";
	public static final String TAG_DEMO = "DemoFloorMapView";

	public static final String INTENT_EXTRA_ROOM_POSITION = "SelectedRoom";
	public static final String INTENT_EXTRA_FLOOR_POSITION = "SelectedFloor";
	public static final String INTENT_EXTRA_FLOOR_NAME = "SelectedFloorName";
	public static final String INTENT_EXTRA_SHOW_MAPS = "ShowMaps";
	/**
	 * True only when the "MapType" extra is exactly "google"; it selects TourMapViewFragment over
	 * FloorMapViewFragment in map mode.
	 */
	private boolean isGoogleMap;

	public interface SearchExecuted {
		public void onSearchExecuted(String query);
	}

	public TourMapActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "onCreate");
		mSharedPreferencesManager = new SharedPreferencesManager(
				getApplicationContext(),
				"smartmantionsprefsfile");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_tour_map);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mMansionId = getIntent().getStringExtra("extra_mansion_id");
		mTourType = getIntent().getIntExtra("TourType", 0);
		mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
		mRoomPosition = getIntent().getIntExtra(
				TourMapActivity.INTENT_EXTRA_ROOM_POSITION, -1);
		mFloorName = getIntent().getStringExtra(
				TourMapActivity.INTENT_EXTRA_FLOOR_NAME);
		mOpenMapsFirst = getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_MAPS,
				false);

		String mapType = getIntent().getStringExtra("MapType");
		isGoogleMap = !TextUtils.isEmpty(mapType)
				&& TextUtils.equals(mapType, "google");

		if (mFloorName != null) {
			sendEventTracking(TourMapActivity.TAG, mFloorName);
		}

		// Lookup runs when either the id or the name is present. The ride branch ignores the
		// mansion id, leaves mTour null and sets no cross points, so the map fragment then gets
		// only the ride's rooms and KML path.
		if (!TextUtils.isEmpty(mMansionId) || !TextUtils.isEmpty(mTourName)) {
			if (getResources().getBoolean(R.bool.enable_ride_feature)) {
				TRide ride = ((SmartMansionApplication) getApplication())
						.getSmartMansionApp().getUser()
						.findTourByName(mTourName);
				if (ride != null) {
					mRoomList = ride.getRoomList();
					mKmlPath = ride.getKmlPath();
					mCrossPoints = null;
				}
			} else {
				mTour = ((SmartMansionApplication) getApplication())
						.getSmartMansionApp().getMansion(mMansionId)
						.findTourByName(mTourName);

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

		mSearchView = (SearchView) findViewById(R.id.search);
		mSearchView.setVisibility(View.GONE);

		mNavigationBar = (LinearLayout) findViewById(R.id.floor_navigation_bar);
		mNavigationBar.setVisibility(View.VISIBLE);

		mBackButton = (TextView) findViewById(R.id.floor_navigation_back_button);
		TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
		mBackButton.setOnClickListener(this);

		mExtraButton = (TextView) findViewById(R.id.floor_navigation_extra_button);
		TypefaceUtils.setTypeFace(mExtraButton, Typeface.NORMAL);
		mExtraButton.setOnClickListener(this);

		mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		mMenuButton.setOnClickListener(this);

		// With 5 rooms, positions 0 to 4 select a room, while -1 or 5 take the else branch.
		// finish() does not end onCreate: the rest still runs, but no content fragment is added
		// below because mCurrentRoom is null.
		if (mRoomList != null && mRoomPosition >= 0
				&& mRoomPosition < mRoomList.size()) {
			mCurrentRoom = mRoomList.get(mRoomPosition);
		} else {
			mCurrentRoom = null;
			// Kill activity since things are broken.
			finish();
		}
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				FileLog.d(TAG, "Searching for: " + query);
				mSearchView.setVisibility(View.GONE);
				mNavigationBar.setVisibility(View.VISIBLE);
				if (mSearchExcutedListener != null) {
					mSearchExcutedListener.onSearchExecuted(query);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Only an empty query is forwarded on each keystroke, so clearing the field lets
				// the listener reset its results. Non-empty text waits for submit.
				if (TextUtils.isEmpty(newText)
						&& mSearchExcutedListener != null) {
					mSearchExcutedListener.onSearchExecuted(newText);
				} else {
					FileLog.d(TAG,
							"Not executing search , waiting for user enter press");
				}
				return true;
			}
		});

		mViewToggle = (ToggleButton) findViewById(R.id.toggle_button);

		// Both the toggle and the container must exist in the inflated layout, otherwise no
		// content fragment is ever added.
		if (mViewToggle != null && findViewById(R.id.fragment_container) != null) {
			if (mCurrentRoom != null) {
				// The layout starts the toggle checked, so checked means the view opened first and
				// one tap switches to the other. Here checked shows the map; in the other branch
				// checked shows the list.
				if (mOpenMapsFirst) {

					mViewToggle.setBackgroundResource(R.drawable.btn_switch);
					mViewToggle
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										goToFloorMapFragment();
									} else {
										goToFloorListFragment();
									}
								}
							});
					// The first fragment is added directly because the checked-change listener
					// only fires when the state changes, not on registration.
					goToFloorMapFragment();
				} else {

					mViewToggle
							.setBackgroundResource(R.drawable.btn_switch_list);
					mViewToggle
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										goToFloorListFragment();
									} else {
										goToFloorMapFragment();
									}
								}
							});
					goToFloorListFragment();
				}
			}
		}

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment()).commit();
		getSlidingMenu().setTouchModeAbove(2);

	}

	/**
	 * switches to the floor map fragment
	 */
	private void goToFloorMapFragment() {
		// The label is set to the exact "near me" string, because onMenuExtraButtonClick compares
		// against it to route taps to the near-me dialog.
		if (mExtraButton != null) {
			mExtraButton.setCompoundDrawables(null, null, null, null);
			mExtraButton.setText(getResources().getString(
					R.string.navigation_bar_near_me_button_text));
		}
		if (isGoogleMap) {
			mContent = new TourMapViewFragment(mTour, mRoomList, mCrossPoints,
					mRoomPosition, mTourType, mKmlPath);
		} else {
			// Safe to dereference here because this method is only reached from the mCurrentRoom
			// != null branch in onCreate.
			mContent = new FloorMapViewFragment(mCurrentRoom.getMapPath());
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mContent).commit();
	}

	/**
	 * switches to the floor list fragment
	 * */
	private void goToFloorListFragment() {
		// once the user is in list mode ignore single mode of tour map
		// fragment.
		mIgnoreMapClick = true;
		// Clearing the text means the comparison in onMenuExtraButtonClick no longer matches "near
		// me", so taps go to the search view.
		if (mExtraButton != null) {
			mExtraButton.setText("");
			mExtraButton.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.icon_search), null);
		}
		mContent = new TourListFragment(mMansionId, mTourName, mRoomPosition,
				mFloorName, mTourType);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mContent).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches report the screen visit on every resume, not only on first creation.
		if (mTourType == 1) {
			((SmartMansionApplication) getApplication()).getInstrumentation()
					.visitScreen(TourMapActivity.TAG_DEMO);
		} else {
			((SmartMansionApplication) getApplication()).getInstrumentation()
					.visitScreen(TourMapActivity.TAG);
		}
	}

	/**
	 * Handler for menu, back and extra button clicks in the |TourMapActivity|
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "onClick for :" + id);
		if (id == R.id.action_bar_menu_button) {
			getSlidingMenu().toggle();
		} else if (id == R.id.floor_navigation_back_button) {
			onBackPressed();
		} else if (id == R.id.floor_navigation_extra_button) {
			onMenuExtraButtonClick();
		}
	}

	@Override
	public void onBackPressed() {
		// Every exit through back stores "user_opted" as true before finishing.
		super.onBackPressed();
		updateUserOptForAutoNavigationToRoom(true);
		finish();
	}

	/**
	 * Home and logout both finish with RESULT_CANCELED. The boolean extra tells the caller which
	 * one happened (true here, false for logout), and only this path also stores "user_opted".
	 */
	public void onMenuHomePressed() {
		updateUserOptForAutoNavigationToRoom(true);
		Intent intent = new Intent();
		intent.putExtra("extra_result_data", true);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private void updateUserOptForAutoNavigationToRoom(boolean value) {
		if (mSharedPreferencesManager != null) {
			FileLog.d(TAG, "updateUserOptForAutoNavigationToRoom with value "
					+ value);
			mSharedPreferencesManager.putBoolean("user_opted", value);
			mSharedPreferencesManager.apply();
			mSharedPreferencesManager.commit();
		}
	}

	public void onMenuExtraButtonClick() {
		// depending on the button text: near me or search
		String currentBtn = mExtraButton.getText().toString();
		// The comparison is case-insensitive against the localized string, so it stays in step
		// with the text set in goToFloorMapFragment.
		if (getResources().getString(R.string.navigation_bar_near_me_button_text)
				.equalsIgnoreCase(currentBtn)) {
			onNearMeButtonClicked();
		} else {
			onSearchButtonClicked();
		}
	}

	/**
	 * Hides the navigation bar while the search view shows; onQueryTextSubmit swaps them back.
	 */
	public void onSearchButtonClicked() {
		FileLog.d(TAG, "onSearchButtonClicked");
		// show searchview
		mSearchView.setQueryHint(getResources().getString(
				R.string.search_hint_text));
		mSearchView.setQuery("", false);
		mSearchView.setVisibility(View.VISIBLE);
		mNavigationBar.setVisibility(View.GONE);
	}

	public void onNearMeButtonClicked() {
		FileLog.d(TAG, "onNearMeButtonClicked");
		// Passing -1 shows the single-choice list with no item preselected.
		showAlertDialog(-1);
	}

	public void setIgnoreMapClick(boolean value) {
		this.mIgnoreMapClick = value;
	}

	public boolean getIgnoreMapClick() {
		return mIgnoreMapClick;
	}

	/**
	 * current is passed through only so the handler can log it; it does not affect the chosen
	 * query.
	 */
	private void showAlertDialog(final int current) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.navigation_bar_near_me_button_text)
				.setSingleChoiceItems(R.array.near_me_menu_items, current,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								TourMapActivity.this.handleAlertDialogChoice(
										which, current);
							}
						}).show();
	}

	private void handleAlertDialogChoice(int which, int current) {
		FileLog.d(TAG, "handleAlertDialogChoice which " + which + " current "
				+ current);
		String selected;
		String[] items = getResources().getStringArray(R.array.near_me_menu_items);
		// Guards against an index outside the string array; selected then stays null and the
		// empty-query branch below skips the launch.
		if (which < items.length) {
			selected = items[which].toLowerCase();
		} else {
			selected = null;
		}
		if (!TextUtils.isEmpty(selected)) {
			if ("northwind office".equalsIgnoreCase(selected)) {
				selected = "northwind";
			}
			// The lowercased item label becomes the map query; for example, an item labelled
			// "Parking" would yield geo:0,0?q=parking.
			Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + selected);
			FileLog.d(TAG, "handleAlertDialogChoice executing search for query "
					+ gmmIntentUri.toString());
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// Addresses the view intent only to the Google Maps app package rather than letting
			// the system pick a handler.
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		} else {
			FileLog.d(TAG, "handleAlertDialogChoice empty query not executing search");
		}

	}

	public void setSearchExcutedListener(
			SearchExecuted searchExcutedListener) {
		this.mSearchExcutedListener = searchExcutedListener;
	}

	/**
	 * Unlike onMenuHomePressed, this does not touch the "user_opted" preference.
	 */
	public void onMenuLogoutPressed() {
		Intent intent = new Intent();
		intent.putExtra("extra_result_data", false);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
