/*
 * Base screen for the app's sliding-menu activities. onCreate sets the title, builds a
 * FeatureConfiguration from resources and sets up the SlidingMenu that sits behind the content.
 * Subclasses call initializeBaseView once their layout holds the menu views. It wires the hotel
 * image when the ride feature flag is on, and otherwise the donate and buy-tickets texts, which
 * open configured URLs in a browser. The hotel image leads to showDonateScreen, which opens the
 * current user's hotel PDF from local storage or from its URL, and the tracking helpers forward
 * category and action pairs to the application's instrumentation.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;

public class BaseActivity extends SlidingFragmentActivity implements IConstants {

	private static final String TAG = "BaseActivity";
	// TextViews that is common to all apps that uses menu
	private TextView mDonateNow, mByTickets;
	// Image that is common to all apps that uses menu
	private ImageView myHotel;
	// Title that used in action bar for current class.
	private int mTitleRes = R.string.app_name;

	/**
	 * Rebuilt from the activity's resources in every onCreate, and null before the first call.
	 */
	public FeatureConfiguration mFeatureConfiguration;

	/**
	 * Constructor to create FragmentActivity base class to show side menu.
	 * 
	 * @param titleRes
	 *            title string Resource
	 */
	public BaseActivity(int titleRes) {
		this.mTitleRes = titleRes;
	}

	public BaseActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mFeatureConfiguration = new FeatureConfigurationImpl(getResources()) {};
		// The menu layout goes behind the main content, and the SlidingMenu settings below apply
		// to it.
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// Leaves a strip of the content, sized by slidingmenu_offset, visible while the menu is
		// open.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A value between 0 and 1; 0.35 partly fades the menu as it slides in.
		sm.setFadeDegree(0.35f);
		// Lets a swipe anywhere on the content open the menu, not only a swipe from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/*
	 * Initialize the necessary elements that is common to all android apps that
	 * uses our Framework.
	 */
	public void initializeBaseView() {
		// Relies on findViewById, so call it after the layout is set. The enable_ride_feature flag
		// decides which set of views is wired, and the other set is left as the layout defines it.
		boolean enableMyRideTab = getResources().getBoolean(R.bool.enable_ride_feature);
		if (enableMyRideTab) {
			myHotel = (ImageView) findViewById(R.id.my_hotel);
			myHotel.setVisibility(View.VISIBLE);
			myHotel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDonateScreen();
				}
			});
		} else {
			mDonateNow = (TextView) findViewById(R.id.donate_now);
			// An empty track-my-bus URL leaves the text without a click handler, but its typeface
			// is still set below.
			if(!TextUtils.isEmpty(getResources().getString(R.string.url_track_my_bus))){
				mDonateNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openUrlInBrowser(getResources().getString(R.string.url_track_my_bus));
					}
				});
			}
			TypefaceUtils.setTypeFace(mDonateNow, Typeface.NORMAL);

			mByTickets = (TextView) findViewById(R.id.buy_tickets);
			// The buy-tickets view may be absent from the layout, and its typeface is applied only
			// when a URL is configured.
			if(!TextUtils.isEmpty(getResources().getString(R.string.url_by_tickets)) && null != mByTickets){
				mByTickets.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrlInBrowser(getResources().getString(R.string.url_by_tickets));
					}
				});
				TypefaceUtils.setTypeFace(mByTickets, Typeface.NORMAL);
			}
		}
	}

	private void openUrlInBrowser(String url) {
		FileLog.d(TAG, "openUrlInBrowser " + url);
		// Any app that handles ACTION_VIEW for the parsed Uri receives the URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}


	protected void showDonateScreen() {
		FileLog.d(TAG, "open pdf clicked open pdf in browser");
		AssetManagerUtil assetUtil = new AssetManagerUtil(getApplicationContext());
		// The user comes from the application's SmartMansion object; when it is null, nothing
		// opens and only a log line is written.
		TUser user = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
		if (user != null) {

			// The local file is used only when its path is non-empty and AssetManagerUtil reports
			// that it exists; otherwise the code falls back to the PDF URL.
			if (!TextUtils.isEmpty(user.getHotelPDFPath()) && assetUtil.exists(user.getHotelPDFPath())) {
				FileLog.d(TAG, "open pdf file present , open stored file");
				final String pdfPath = user.getHotelPDFPath();
				File pdfFile = new File(pdfPath);
				// The authority is the package name plus ".fileprovider", and
				// FileProvider.getUriForFile throws IllegalArgumentException when no provider with
				// that authority covers the file.
				Intent target = new Intent(Intent.ACTION_VIEW);
				// A file:// Uri may not leave the app (API 24+), so the file is shared through the FileProvider.
				target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdfFile),
						"application/pdf");
				// NO_HISTORY keeps the PDF viewer out of the back stack, and the read grant lets
				// the viewer open the content Uri.
				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(target);
			} else if (!TextUtils.isEmpty(user.getHotelPDFUrl())) {
				FileLog.d(TAG,
						"open pdf file not possible empty path or file not present, fallback to pdf url");
				final String pdfUrl = user.getHotelPDFUrl();
				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
				startActivity(urlIntent);
			} else {
				FileLog.d(TAG, "open pdf file not possible empty pdf path & pdf url");
			}
		} else {
			FileLog.d(TAG, "open pdf file not possible mansion is null");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns whatever the instrumentation's event call reports.
	 */
	public boolean sendEventTracking(String category, String action){
		return ((SmartMansionApplication)getApplicationContext()).getInstrumentation().event(category,action);
	}

	public boolean sendClickEventTracking(String category, String action){
		return ((SmartMansionApplication)getApplicationContext()).getInstrumentation().buttonClick(category,action);
	}
	
	/**
	 * Unlike the two helpers above, this one discards the instrumentation's result.
	 */
	protected void sendInAppPurchaseEventTracking(String category, String action){
		((SmartMansionApplication)getApplicationContext()).getInstrumentation().inAppPurchaseEvent(category, action);
	}
}
