package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SntpClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Splash activity class. Validates the stored password against the current
 * date before starting the download or authentication view activity.
 * 
 */
public class AuthSplashActivity extends Activity implements DialogInterface.OnCancelListener {

	public static final String TAG = "SplashView";

	public static final int SPLASH_MIN_DURATION = 500;

	/** Indicates whether the next activity has already been launched or not. */
	private boolean mNextActivityLaunched;

	/**
	 * Indicates whether the timeout period has expired and thereby flagging
	 * that we can move on to the next activity when ready.
	 */
	private boolean mTimeout;

	/**
	 * Use a {@link Handler} to manage the posting of the runnables to start the
	 * next activity. This allows us to manage any callbacks (removing them) in
	 * the case we need to stop whilst we're waiting for the timeout to expire
	 * and start the next activity.
	 */
	private final Handler mHandler = new Handler();

	protected SharedPreferencesManager mSharedPreferencesManager;

	private DialogFactory mDialogFactory;

	private Context mContext;

	private SntpClientRequestTask mGetDateTask;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		FileLog.d(TAG, "onCreate");
		setContentView(R.layout.activity_auth_splash);

		mTimeout = false;
		mContext = this;

		mSharedPreferencesManager = new SharedPreferencesManager(
				getApplicationContext(),
				"smartmantionsprefsfile");
		mDialogFactory = new DialogFactory();
		TextView versionText = (TextView) findViewById(R.id.version_text);
		try {
			String versionInfo = getResources().getString(R.string.version_text);
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (pInfo != null) {
				versionInfo = versionInfo + pInfo.versionName;
			}

			versionText.setText(versionInfo);
		} catch (PackageManager.NameNotFoundException e) {
			FileLog.e("SplashView",
					"onCreate" + Log.getStackTraceString(e));
		}
		startApplication();
	}

	private void goToDownloadScreen() {
		FileLog.d(TAG, "go to download screen");
		Intent downloadScreenIntent = new Intent(this,
				DownloadTourActivity.class);
		startActivity(downloadScreenIntent);
		finish();
	}

	private void goToAuthScreen() {
		FileLog.d(TAG, "goToAuthScreen ");
		Intent loginIntent = new Intent(mContext, AuthActivity.class);
		this.startActivity(loginIntent);

	}

	/**
	 * start app.
	 */
	private void startApplication() {
		FileLog.d(TAG, "SplashViewstartApplication");
		mTimeout = ((SmartMansionApplication) getApplication())
				.isSplashTimeout();
		startContextActivity();
	}

	@Override
	protected void onResume() {

		super.onResume();
		FileLog.d(TAG, "SplashViewonResume");
		if (((SmartMansionApplication) getApplication()).getInstrumentation() != null) {
			((SmartMansionApplication) getApplication()).getInstrumentation()
					.visitScreen(TAG);
		}

	}

	@Override
	protected void onPause() {
		FileLog.d(TAG, "SplashViewonPause");
		super.onPause();
	}

	/**
	 * This is called from our runnable until the splash timeout is over. Once
	 * it is over, fetches the current date to decide which activity to launch.
	 */
	protected void startContextActivity() {
		if (mNextActivityLaunched) {
			return;
		}

		FileLog.d(TAG, "SplashViewstartContextActivity is timeout " + mTimeout);

		if (!mTimeout) {
			FileLog.d(TAG, "SplashViewstartContextActivity splash timeout not over");
			mHandler.post(mStartActivity);
			return;
		}

		mNextActivityLaunched = true;
		mHandler.removeCallbacks(mStartActivity);

		mGetDateTask = new SntpClientRequestTask();
		mGetDateTask.execute();

	}

	/**
	 * Check whether the user has already entered the correct password or not.
	 * Called during startup to decide which activity to launch.
	 * 
	 * @return a boolean indicating whether the correct password has been
	 *         previously entered
	 */
	protected boolean getUserAuthentication(Date currentDate) {
		boolean authFlag = false;
		if (mSharedPreferencesManager != null) {
			authFlag = mSharedPreferencesManager.getBoolean(
					"valid_password_already_entered_", false);
		}
		TUser user = ((SmartMansionApplication) getApplication())
				.getSmartMansionApp().getUser();
		if (user != null) {

			if (authFlag == true
					&& isPasswordExpired(user.getPasscodeExpiryDate(),
							currentDate)) {
				return true;
			} else {
				return false;
			}

		}
		return authFlag;
	}

	/**
	 * Returns true while the expiry date is still after the given date.
	 */
	private boolean isPasswordExpired(String expiryDate, Date currentDate) {
		if (!TextUtils.isEmpty(expiryDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"MM-dd-yyyy", Locale.ENGLISH);
			try {
				Date expiryDateObj = formatter.parse(expiryDate);
				FileLog.d(TAG, "Expiry Date for current password is "
						+ expiryDateObj.toString());
				FileLog.d(TAG, "Current Date is " + currentDate.toString());
				FileLog.d(TAG, "Current Date is validation return "
						+ expiryDateObj.compareTo(currentDate));
				if (expiryDateObj.compareTo(currentDate) > 0) {
					return true;
				} else {
					return false;
				}

			} catch (ParseException e) {
				FileLog.d(TAG, "ParseException while parsing expiry date" + e);
				return false;
			}
		} else {
			FileLog.d(TAG, "Expiry Date is null from the api, validate against password to get tour download path");
			return false;
		}
	}

	/**
	 * Runnable to start the next activity after a suitable timeout period.
	 */
	private final Runnable mStartActivity = new Runnable() {
		@Override
		public void run() {
			FileLog.d(TAG, " mStartActivity.run()");

			startApplication();
		}
	};
	private void goToNextScreen(Date currentDate) {

		boolean isValidUser = getUserAuthentication(currentDate);
		if (isValidUser) {
			goToDownloadScreen();
		} else {
			doLogout();
		}
		finish();

	}

	private void doLogout() {
		FileLog.d(TAG, "do logout");
		clearUserAuthentication();
		AssetManagerUtil assetManagerUtil = new AssetManagerUtil(
				mContext.getApplicationContext());
		assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
		goToAuthScreen();
	}

	/**
	 * clear the stored password result, user and tour data.
	 */
	protected void clearUserAuthentication() {
		FileLog.d(TAG, "delete tour data obtained for valid password is ");
		if (mSharedPreferencesManager != null) {
			mSharedPreferencesManager.putBoolean(
					"valid_password_already_entered_", false);

			SmartMansion app = ((SmartMansionApplication) getApplication())
					.getSmartMansionApp();
			if (app != null) {
				if (app.getUser() != null) {
					app.getUser().clearUser();
				}
			}
			mSharedPreferencesManager.putString("tour_data", null);
			mSharedPreferencesManager.commit();
		}

	}

	/**
	 * start or stop progress dialog.
	 * 
	 * @param showProgress
	 * @param messageId
	 */
	private void showProgress(boolean showProgress, int messageId) {
		String message = getResources().getString(messageId);
		mDialogFactory.showProgressDialog(message, showProgress, this, this);
	}

	class SntpClientRequestTask extends AsyncTask<Void, Integer, Boolean> {

		final SntpClient sntpClient = new SntpClient();
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgress(true, R.string.message_password_expiry_validation_in_progress);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return sntpClient.requestTime(getString(R.string.ntp_host), 5000);
		}
		
		@Override
		protected void onPostExecute(Boolean isDataRetrieved) {
			Date currentDate = null;
			if (isDataRetrieved) {
				 currentDate = new Date(sntpClient.getNtpTime());
				DateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
				
				
				FileLog.d(TAG, "Current NTP Date & Time " + currentDate.toString());
				FileLog.d(TAG, "Current NTP Date & Time Formatted " + dateFormatter.format(currentDate));
				
			} else {
				currentDate = new Date();
			}
			
			cancel(true);
			
			
			goToNextScreen(currentDate);
			showProgress(false, R.string.message_password_expiry_validation_in_progress);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FileLog.d(TAG, "SplashViewonCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();
		if (mGetDateTask != null && !mGetDateTask.isCancelled()) {
			mGetDateTask.cancel(true);
		}
		finish();
		
}
}
