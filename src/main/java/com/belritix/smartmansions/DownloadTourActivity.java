/*
 * Gets the current user's tour content onto the device and then opens TourActivity. onCreate picks
 * a tour from the user's tour map. When its content already exists, the screen goes straight to a
 * permission check and the tour. Otherwise it shows a welcome popup whose button requests
 * permissions and starts DownloadService, which reports back through a DownloadResultReceiver to
 * onReceiveResult. Progress is drawn on the UI thread by a shared DownloadProgressRunnable, and a
 * finished download leads back to the permission check. Request codes 105 (download) and 106 (open
 * tour) tell the two permission flows apart in onRequestPermissionsResult.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity Screen to display download text content status and download tour
 * status and navigate to the tour screen.
 * 
 */
public class DownloadTourActivity extends Activity implements DownloadResultReceiver.Receiver {

	public static final String TAG = "DownloadTourView";

	/**
	 * Created for each download and detached in onDestroy so that later results reach no screen.
	 */
	private DownloadResultReceiver mReceiver;
	private RoundCornerProgressBar mDownloadProgress;
	private TextView mDownloadInstruction, mDownloadProgressText;

	/**
	 * Created by setDownloadView before the service starts and reused for every update, so each
	 * setParams call overwrites the previous values.
	 */
	private DownloadProgressRunnable mDownloadProgressRunnable;

	/**
	 * True after the service reports started or running, and false after finished or error.
	 */
	private boolean isDownloadInProgress = false;

	private FeatureConfiguration mFeatures;

	private Activity mContext;

	/**
	 * Passed to startActivityForResult for TourActivity and matched again in onActivityResult.
	 */
	public final static int START_TOUR_REQUEST_CODE = 103;
	protected SharedPreferencesManager mSharedPreferencesManager;

	/**
	 * Used to post the welcome popup.
	 */
	private final Handler mActivityHandler = new Handler();

	private TUser user;

	/**
	 * Set in onCreate; every later step reads this tour, and mTourContentName holds the name
	 * passed to TourActivity.
	 */
	private TRide mTour;
	private String mTourContentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "onCreate");
		mContext = this;
		setContentView(R.layout.activity_download_tour);
		user = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
				.getUser();
		// Cancels and returns early, so the rest of the class can assume a user with a non-empty
		// tour map.
		if (user == null || user.getTourMap() == null || user.getTourMap().isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// the last tour in the map is the one that is used
		for (Iterator<TRide> iterator = user.getTourMap().values().iterator(); iterator
				.hasNext();) {
			mTour = iterator.next();
			mTourContentName = mTour.getName();
		}
		mSharedPreferencesManager = new SharedPreferencesManager(
				getApplicationContext(), "smartmantionsprefsfile");

		mFeatures = ((SmartMansionApplication) getApplication())
				.getFeatureConfiguration();
		mDownloadInstruction = (TextView) findViewById(R.id.download_text);
		mDownloadProgress = (RoundCornerProgressBar) findViewById(R.id.download_progress_bar);
		mDownloadProgressText = (TextView) findViewById(R.id.progress_bar_progress_text);

		mDownloadProgress.setProgressColor(getResources().getColor(
				R.color.slider_progress_green_start_color));
		mDownloadProgress.setProgressBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		// Only a starting scale; each progress update replaces the maximum with the total size the
		// service reports.
		mDownloadProgress.setMax(100);
				
		mDownloadProgress.setRadius(0);
		// check if the content zip is already present then download not needed
		if (!isContentAvailable(mTour)) {
			// Posting runs the popup after onCreate has returned, instead of inside it.
			mActivityHandler.post(mShowPopup);
		} else {
			// The content is already on disk, so no download is offered.
			checkPermissionAndGoToTour(mTour.getName());

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running reports to no screen once this one is gone.
		if (mReceiver != null) {
			mReceiver.setReceiver(null);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Runnable that shows the welcome popup.
	private final Runnable mShowPopup = new Runnable() {

		@Override
		public void run() {
			FileLog.d(TAG, " show welcome popup run()");
			showWelcomePopup();
		}
	};

	/**
	 * user is non-null here because onCreate returns early otherwise. An empty user name or tour
	 * distance falls back to "Guest" or a fixed distance string.
	 */
	private void showWelcomePopup() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		ViewGroup mainLayout = (ViewGroup) layoutInflater.inflate(
				R.layout.welcome_popup, null);
		final TextView userName = (TextView) mainLayout
				.findViewById(R.id.welcome_user_text);
		final TextView distance = (TextView) mainLayout
				.findViewById(R.id.welcome_distance_text);
		final Button button = (Button) mainLayout
				.findViewById(R.id.button_download);
		if (!TextUtils.isEmpty(user.getUserName())) {
			userName.setText(getResources().getString(
					R.string.welcome_user_text, user.getUserName()));
		} else {
			userName.setText(getResources().getString(
					R.string.welcome_user_text, "Guest"));
		}
		if (!TextUtils.isEmpty(user.getTourDistance())) {
			distance.setText(getResources().getString(R.string.distance_text,
					user.getTourDistance()));
		} else {
			distance.setText(getResources()
					.getString(R.string.distance_text, "900 mi/1400 KM"));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(mainLayout);
		final Dialog dialog = builder.create();
		// Must be requested before the dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileLog.d(TAG, "On Click Download Tour");
				startDownloadFile();
				dialog.dismiss();
			}
		});
		// Returns true for every key, so the dialog consumes all key events, and back closes the
		// whole screen rather than only the popup.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialog.dismiss();
				}
				return true;
			}
		});
		// Cancelling the popup also closes the screen, since nothing can proceed without the
		// download.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				dialog.dismiss();
			}
		});
		// The transparent background is set only on API 20 and lower.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){  
			  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
		}
		dialog.show();

	}

	/**
	 * When any permission is missing, it requests them with code 105, and the download starts from
	 * onRequestPermissionsResult once all are granted.
	 */
	public void startDownloadFile() {
		ArrayList<String> pendingPermissions = getPendingPermissions();
		if (!pendingPermissions.isEmpty()) {
			String[] permissionsArr = pendingPermissions
					.toArray(new String[pendingPermissions.size()]);
			ActivityCompat.requestPermissions(mContext, permissionsArr,
					105);
		} else {
			startActualFileDownload();
		}
	}

	private void startActualFileDownload() {
		if(user==null || user.getTourMap() == null){
			return;
		} else if(user.getTourMap().isEmpty()){
			return;
		}
		final String tUrl = mTour.getDownloadPath();
		// An empty download path returns before the progress views are shown, so the screen keeps
		// only the dismissed popup.
		if(TextUtils.isEmpty(tUrl)){
			FileLog.d(TAG, "Tour download path is null do not start download");
			return;
		}
		// Must run before the service starts, because it creates the progress runnable that each
		// result uses.
		setDownloadView();
		String path = SmartMansion.getContentStoragePath() + "/download";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The substring keeps the last path segment with its slash, and File collapses the doubled
		// separator. For example, a URL ending in /tour.zip becomes download/tour.zip under the
		// content storage path.
		File destinationFile = new File(dir.getAbsolutePath() + "/" + tUrl.substring(tUrl.lastIndexOf("/")));
		// The Handler binds to the calling thread's looper, so results are delivered on the UI
		// thread.
		mReceiver = new DownloadResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		final Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("fileftpurl", tUrl);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("filepath", destinationFile.getAbsolutePath());
		// Passes the source URL, the receiver, the destination path and a list position of 0 to
		// the service as extras.
		intent.putExtra("filepositioninlist", 0);
		this.startService(intent);

	}


	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case DownloadService.STATUS_STARTED:
			if (resultData != null) {
				isDownloadInProgress = true;
			}
			/* Handle the start of the Download in background */
			break;
		case DownloadService.STATUS_RUNNING:
			// The progress array holds the current and total sizes as decimal strings; with a
			// message, the bar is hidden and the message text is shown.
			final String[] progress = resultData
					.getStringArray("progress");
			final String message = resultData
					.getString("process");
			if (message != null) {
				updateProgress(Integer.parseInt(progress[0]),
						Integer.parseInt(progress[1]), message);
				isDownloadInProgress = true;
				return;
			}
			// Without a message, the bar is updated only when both numbers are present.
			if (progress != null && null != progress[0] && null!=progress[1]) {
				updateProgress(Integer.parseInt(progress[0]),
						Integer.parseInt(progress[1]), null);

			}
			isDownloadInProgress = true;
			break;
		case DownloadService.STATUS_FINISHED:
			isDownloadInProgress = false;
			// downloadComplete moves on only if the content path now exists; otherwise the screen
			// stays on the progress view.
			downloadComplete();
			break;
		case DownloadService.STATUS_ERROR:
			/* Handle the error */
			updateProgress(0, 0, null);
			showFailurePopup();
			isDownloadInProgress = false;
			break;
		default:
			break;
		}
	}

	/**
	 * setParams runs right away, and runOnUiThread runs the runnable at once when called on the UI
	 * thread, or posts it otherwise.
	 */
	private void updateProgress(int currentProgress, int maxProgress,
			String message) {
		mDownloadProgressRunnable
				.setParams(maxProgress, currentProgress, message);
		runOnUiThread(mDownloadProgressRunnable);
	}

	private void showFailurePopup() {
		FileLog.d(TAG, "showFailurePopup ");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.popup_download_tour_content_status_text)
				.setMessage(R.string.popup_download_tour_content_message_text)
				.setPositiveButton(R.string.popup_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileLog.d(TAG, "onClick dialog OK");
								finish();
							}
						}).show();
	}

	private void downloadComplete() {
		FileLog.d(TAG, "downloadComplete for "+ mTourContentName);
		if (isContentAvailable(mTour)) {
			checkPermissionAndGoToTour(mTourContentName);
		}
	}

	public boolean isContentAvailable(TRide tour) {
		// Without a user there is no content to check; otherwise the result is whether
		// AssetManagerUtil finds the tour's content path.
		if(user == null){
			return false;
		}
		AssetManagerUtil assetUtil = new AssetManagerUtil(
				getApplicationContext());
		return assetUtil.exists(tour.getContentPath());
	}

	public void checkPermissionAndGoToTour(String tourName) {
		// Stored so that the 106 permission result can open the same tour.
		mTourContentName = tourName;
		ArrayList<String> pendingPermissions = getPendingPermissions();
		if (!pendingPermissions.isEmpty()) {
			String[] permissionsArr = pendingPermissions
					.toArray(new String[pendingPermissions.size()]);
			ActivityCompat.requestPermissions(mContext, permissionsArr,
					106);
		} else {
			goToTour(tourName, mFeatures.isAutoPlayAudioEnabled());
		}
	}
	
	private void goToTour(String tourName, boolean autoPlayAudioEnabled) {
		Intent i = new Intent(this, TourActivity.class);
		i.putExtra("extra_mansion_tour_name", tourName);
		i.putExtra("extra_autoplay_audio", autoPlayAudioEnabled);
		startActivityForResult(i, DownloadTourActivity.START_TOUR_REQUEST_CODE);
		// This screen finishes right after launching the tour.
		finish();
	}

	private void setDownloadView() {
		FileLog.d(TAG, "setDownloadView ");
		if (null != mDownloadInstruction) {
			mDownloadInstruction.setVisibility(View.VISIBLE);
		}
		if (null != mDownloadProgress) {
			// The progress runnable is created only when the progress bar is found in the layout.
			mDownloadProgress.setVisibility(View.VISIBLE);
			mDownloadProgressRunnable = new DownloadProgressRunnable(
					mDownloadProgress, mDownloadProgressText);
			updateProgress(0, 0, null);
		}
		if (null != mDownloadProgressText) {
			mDownloadProgressText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if the start tour activity has finished, if so finish this
		// activity
		if (requestCode == DownloadTourActivity.START_TOUR_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// A RESULT_OK from the tour screen also closes this one.
			finish();
		}
	}

	/**
	 * Holds the latest size, position and message and applies them to the bar and text when run on
	 * the UI thread.
	 */
	private class DownloadProgressRunnable implements Runnable {

		private RoundCornerProgressBar mProgressUpdater;
		private TextView mCurrentProgressUpdate;
		private int mCurrentProgress, mTotalSize;
		private String mProgressString;
		private long mProgressPercentage;

		DownloadProgressRunnable(RoundCornerProgressBar progressBar,
				TextView downloadProgressText) {
			mProgressUpdater = progressBar;
			mCurrentProgressUpdate = downloadProgressText;
		}

		void setParams(int maxSize, int currProgress, String progressMessage) {
			mTotalSize = maxSize;
			mCurrentProgress = currProgress;
			mProgressString = progressMessage;
		}

		@Override
		public void run() {
			if (mProgressUpdater != null) {
				// An empty message means numeric mode. The percentage is recomputed only when the
				// total is above 0, so a 0/0 update shows the last percentage, which starts at 0.
				if (TextUtils.isEmpty(mProgressString)) {
					mProgressUpdater.setMax(mTotalSize);
					mProgressUpdater.setVisibility(View.VISIBLE);
					mProgressUpdater.setProgress(mCurrentProgress);
					if(mTotalSize > 0){
						mProgressPercentage = getCurrentProgressPercentage();
				}
					mCurrentProgressUpdate
							.setText(getResources()
									.getString(
											R.string.download_screen_progress_text,
											mProgressPercentage));
				} else {
					// A message replaces the percentage text and hides the bar.
					mCurrentProgressUpdate.setText(mProgressString);
					mProgressUpdater.setVisibility(View.GONE);
				}

			}

		}

		long getCurrentProgressPercentage() {
			// Works in long, so the multiplication by 100 cannot overflow int for large sizes. For
			// example, 512 of 2048 gives 51200 / 2048 = 25. Callers must make sure the total is
			// above 0.
			long currentProgress = (long) mProgressUpdater.getProgress();
				long tempValue = currentProgress * 100;
			long progressPercentage = tempValue
					/ mTotalSize;
			if (AppConfig.DEBUG) {
				FileLog.d(
						TAG,
						"mProgressPercentage :"
								+ progressPercentage + " Current Progress :"
								+ currentProgress + " Total Size :" + mTotalSize
								+ "temp value :" + tempValue);
			}
			return progressPercentage;
		}
	}

	/**
	 * Checks storage and both location permissions and returns the ones not yet granted; an empty
	 * list means all are held.
	 */
	private ArrayList<String> getPendingPermissions() {
		ArrayList<String> pendingPermissionsList = new ArrayList<String>();
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissionsList
					.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissionsList
					.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissionsList
					.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return pendingPermissionsList;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any request code other than 105 and 106 is ignored.
		if (requestCode == 105) {

			if (isAllPermissionsGranted(grantResults)) {
				startActualFileDownload();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.permission_denial_message),
						Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == 106) {
			if (isAllPermissionsGranted(grantResults)) {
				goToTour(mTourContentName, mFeatures.isAutoPlayAudioEnabled());
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.permission_denial_message),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Stops at the first denial. An empty result array also gives false, so the caller shows the
	 * denial message.
	 */
	private boolean isAllPermissionsGranted(int[] grantResults) {
		boolean allPermissionsGranted = false;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_GRANTED) {
				allPermissionsGranted = true;
			} else {
				return false;
			}
		}
		return allPermissionsGranted;
	}

}
