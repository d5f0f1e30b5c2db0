/*
 * Password entry screen that checks a typed passcode against a user list fetched from the server.
 * The login button is enabled only once at least PASSWORD_LENGTH characters are typed. A click
 * hides the keyboard, keeps the text in mPasswordEntered and starts a GET AsyncRequestTask with
 * this activity as its listener. The entered text is not sent with the request; processResponse
 * reads the returned "user" array and isSuccessResponse compares each entry's passcode and dates
 * on the device. On a match, handleAuthResponse stores the auth flag, the tour JSON and a TUser,
 * then posts mStartActivity, which opens DownloadTourActivity once; any other outcome puts the
 * form back.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AsyncRequestTask;
import com.belritix.smartmansions.utils.AsyncRequestTaskListener;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User authenticaion activity class. Shows an edittext to enter password.
 *
 */
public class AuthActivity extends Activity implements AsyncRequestTaskListener, View.OnClickListener,
        DialogInterface.OnCancelListener {

    public static final String TAG = "AuthView";

    /**
     * A minimum, not an exact length: 3 characters leave the login button disabled, while 4 or
     * more enable it.
     */
    public static final int PASSWORD_LENGTH = 4;

    /**
     * Created with the activity, so posted runnables run on the main thread; onCancel uses it to
     * drop a pending mStartActivity.
     */
    private final Handler mActivityHandler = new Handler();

    private TextView mMessageText;

    private TextView mWrongPasswordText;

    private TextView mContactSupportButton;

    private EditText mPasswordEditText;

    private ProgressBar mWelcomeProgress;

    private Button mLoginButton;

    private DialogFactory mDialogFactory;

    private TextView mWelcomeText;

    /**
     * Written by redeemPassword before the request starts and read by isSuccessResponse when the
     * response arrives, so a second redeem before the first answer overwrites the value the first
     * response is checked against.
     */
    private String mPasswordEntered;

    protected SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Stays false until startApplication sets it; startContextActivity relies on that to decide
     * whether to launch or to take one more pass through startApplication.
     */
    private boolean mTimeout;

    /** Indicates whether the next activity has already been launched or not. */
    private boolean mNextActivityLaunched;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_auth);
        mDialogFactory = new DialogFactory();
        // AuthSplashActivity opens the same preferences file name and reads the flag and tour data
        // written here.
        mSharedPreferencesManager =
                new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");


        mMessageText = (TextView) findViewById(R.id.textview_find_passcode);
        TypefaceUtils.setTypeFace(mMessageText, Typeface.NORMAL);

        mWrongPasswordText = (TextView) findViewById(R.id.wrong_password_text);
        TypefaceUtils.setTypeFace(mWrongPasswordText, Typeface.NORMAL);

        mContactSupportButton = (TextView) findViewById(R.id.contact_support_button);
        TypefaceUtils.setTypeFace(mContactSupportButton, Typeface.BOLD);

        mPasswordEditText = (EditText) findViewById(R.id.enter_password_edittext);

        mLoginButton = (Button) findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);

        mWelcomeProgress = (ProgressBar) findViewById(R.id.welcome_animation);
        mWelcomeText = (TextView) findViewById(R.id.welcome_text);
        TypefaceUtils.setTypeFace(mWelcomeText, Typeface.BOLD);

        // Clicks from this view reach onClick through the contact_support_button case.
        if (mContactSupportButton != null) {
            mContactSupportButton.setOnClickListener(this);
        }

        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Re-evaluated on every edit, so deleting back to 3 characters disables the button
                // again; a null sequence also disables it.
                if (s != null && s.toString().length() >= PASSWORD_LENGTH)
                    mLoginButton.setEnabled(true);
                else
                    mLoginButton.setEnabled(false);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing to do
            }

        });

    }

    /**
     * startContextActivity also calls finish after this returns, so finish runs twice on the
     * launch path.
     */
    private void goToDownloadScreen() {
        FileLog.d(TAG, "go to download screen");
        Intent downloadScreenIntent = new Intent(this, DownloadTourActivity.class);
        startActivity(downloadScreenIntent);
        finish();
    }

    /**
     * Method to track analytic on view resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "AuthViewonResume");
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    protected void onPause() {
        FileLog.d(TAG, "AuthViewonPause");
        super.onPause();
    }

    /**
     * start app.
     */
    private void startApplication() {
        Log.d(TAG, "AuthViewstartApplication");
        // Setting the flag before the call means the nested startContextActivity passes its
        // timeout check. For example, the first call sees mTimeout false, comes here, and the
        // second call launches at once.
        mTimeout = true;
        startContextActivity();
    }

    /**
     * This is called from our runnable once the password has been validated. Launches the
     * download screen unless it has already been launched.
     */
    protected void startContextActivity() {

        // Keeps repeated posts of mStartActivity from opening the download screen more than once.
        if (mNextActivityLaunched) {
            return;
        }

        Log.d(TAG, "AuthViewstartContextActivity isTimeout " + mTimeout);
        if (!mTimeout) {
            Log.d(TAG, "AuthViewstartContextActivity splash timeout not over");

            startApplication();
            return;
        }
        mNextActivityLaunched = true;
        goToDownloadScreen();
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FileLog.d(TAG, "AuthViewonCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
        // Drops a posted but not yet run mStartActivity so cancelling the dialog cannot open the
        // download screen after this activity finishes.
        mActivityHandler.removeCallbacks(mStartActivity);
        finish();
    }

    /**
     * Runnable to start the next activity.
     */
    private final Runnable mStartActivity = new Runnable() {
        @Override
        public void run() {

            FileLog.d(TAG, " mStartActivity.run()");
            startContextActivity();
        }
    };

    @Override
    public void onClick(View v) {

        // Only the login and contact support ids are handled; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.button_login: {
                authenticateUser();
                break;
            }

            case R.id.contact_support_button: {
                contactSupport();
                break;
            }
        }

    }

    /**
     * call this method to initiate user authenticaion.
     */

    public void authenticateUser() {

        FileLog.d(TAG, "authenticateUser called ");
        hideSoftKeyboard(getCurrentFocus());
        // Empty text sends no request and shows no message.
        if (!TextUtils.isEmpty(mPasswordEditText.getText())) {
            String password = mPasswordEditText.getText().toString();
            redeemPassword(password);
        }
    }

    /**
     * This method opens the contact support link.
     */

    public void contactSupport() {
        FileLog.d(TAG, "AuthViewcontactSupport called ");
        String uri = getResources().getString(R.string.url_contact_support);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }

    /**
     * Hides the soft keyboard if it is visible.
     * <p/>
     * <p/>
     * this method is used to hide the soft keyboard.
     *
     * @param v The currently focused view, which would like to receive soft keyboard input
     */

    public void hideSoftKeyboard(View v) {
        if (v != null) {
            // Uses the focused view's window token; flag 0 requests no special hiding behaviour.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Redeem password entered, Authenticate user.
     *
     * @param password
     */
    public void redeemPassword(String password) {
        FileLog.d(TAG, "redeemPassword called");
        // Stored before the task starts because the response handler has no other access to the
        // typed text.
        mPasswordEntered = password;
        try {
            // The URL comes from a string resource, there is no request body, and this activity
            // receives the callbacks. Any exception while creating or starting the task is only
            // logged, and the screen stays as it is.
            new AsyncRequestTask(getApplicationContext(), TAG, getResources().getString(R.string.url_reedem_password),
                    Method.GET, null, this).execute((Void) null);

        } catch (Exception e) {
            FileLog.d(TAG, "Exception while encryption " + e.getLocalizedMessage());
        }
    }

    /**
     * start or stop progress dialog.
     *
     * @param showProgress
     * @param messageId
     */
    private void showProgress(boolean showProgress, int messageId) {
        // Passing false closes the dialog. This activity is passed as both context and cancel
        // listener, so cancelling the dialog lands in onCancel.
        String message = getResources().getString(messageId);
        mDialogFactory.showProgressDialog(message, showProgress, this, this);
    }

    @Override
    public void onPreExecute() {
        // Opens the progress dialog before the request runs; each result path below closes it
        // again.
        showProgress(true, R.string.message_redeem_password_in_progress);
    }

    @Override
    public void onPostExecute() {
        // implement this to do nothing
    }

    @Override
    public void onProgress(String message, String jsonString) {
        // implement this to do nothing
    }

    private void showToastMessage(int messageId) {
        Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean processResponse(String response) {
        // The dialog is closed first, whatever the response holds.
        showProgress(false, R.string.message_redeem_password_in_progress);
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray tourPackageDetails = null;
            // When the "user" key is missing, the array stays null, isSuccessResponse returns
            // false, and the form comes back with the failure toast.
            if (responseObj.has("user")) {
                tourPackageDetails = responseObj.getJSONArray("user");
            }
            // On success, handleAuthResponse has already run inside isSuccessResponse and posted
            // mStartActivity; this only swaps the form for the welcome views.
            if (isSuccessResponse(tourPackageDetails)) {
                toggleViewVisibility(true);
                return true;
            } else {
                toggleViewVisibility(false);
                showToastMessage(R.string.message_redeem_password_failure);
            }

        } catch (JSONException e) {
            // On malformed JSON, the dialog is already closed but the views are not toggled and no
            // toast is shown.
            FileLog.d(TAG, "Exception while parsing response : " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public void onFailure(VolleyError error) {
        // Only the show flag matters here; with false the dialog is closed and the form is
        // restored.
        showProgress(false, R.string.message_redeem_password_failed);
        toggleViewVisibility(false);
    }

    @Override
    public void onTaskCancelled() {
        // Closes the dialog and leaves every view as it was.
        showProgress(false, R.string.message_redeem_password_failure);
    }

    /**
     * Walks the array in order. Entries with an empty date are skipped, and the first entry whose
     * passcode matches decides the result without looking further. A missing Expiry_Date,
     * Tour_Start_Date or Passcode key makes getString throw, which ends up in processResponse's
     * catch.
     */
    private boolean isSuccessResponse(JSONArray tourPackageDetails) throws JSONException {
        FileLog.d(TAG, "isSuccessResponse for " + tourPackageDetails);

        if (tourPackageDetails != null && !TextUtils.isEmpty(mPasswordEntered)) {

            for (int i = 0; i < tourPackageDetails.length(); i++) {

                JSONObject userObject = tourPackageDetails.getJSONObject(i);
                String expiryDate = userObject.getString("Expiry_Date");
                String tourStartDate = userObject.getString("Tour_Start_Date");
                String passcode = userObject.getString("Passcode");
                if (!TextUtils.isEmpty(expiryDate) && !TextUtils.isEmpty(tourStartDate)) {
                    // Dates parse to midnight at the start of the day in the default time zone.
                    // For example, an expiry dated today is already before now and fails the check
                    // below, while a start date of today passes.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
                    try {
                        Date expiryDateObj = formatter.parse(expiryDate);
                        Date tourStartDateObj = formatter.parse(tourStartDate);
                        FileLog.d(TAG, "Expiry Date for current password is " + expiryDateObj.toString());
                        Date currentDate = new Date(System.currentTimeMillis());
                        FileLog.d(TAG, "Current Date is " + currentDate.toString());
                        FileLog.d(TAG, "Current Date is validation return " + expiryDateObj.compareTo(currentDate));
                        FileLog.d(TAG,
                                "Current Date is tour start validation return "
                                        + tourStartDateObj.compareTo(currentDate));
                        // The comparison ignores case, so "abcd" matches a stored "ABCD".
                        if (mPasswordEntered.equalsIgnoreCase(passcode)) {
                            // Both bounds are strict. If the passcode matches but now is outside
                            // the range, the method returns false even if a later entry has the
                            // same passcode and valid dates.
                            if (expiryDateObj.compareTo(currentDate) > 0 && tourStartDateObj.compareTo(currentDate) < 0) {
                                handleAuthResponse(true, userObject);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            // A different passcode moves on to the next entry.
                            continue;
                        }


                    } catch (ParseException e) {
                        // An unparsable date in any entry reached before a match ends the whole
                        // check with false.
                        FileLog.d(TAG, "ParseException while parsing expiry date" + e);
                        return false;
                    }
                } else {
                    FileLog.d(TAG, "Expiry Date is null " + "from the api, validate against password to get tour download path");
                    // Such an entry is skipped even when its passcode matches.
                    continue;
                }

            }
        }
        return false;
    }

    /**
     * store password validated result and tour data, then start the next activity.
     *
     * @param authFlag
     */
    protected void handleAuthResponse(boolean authFlag, JSONObject tourData) {
        // The flag is committed first, then the user and tour data. The launch is posted rather
        // than run directly, so it happens after processResponse has returned and shown the
        // welcome views.
        updatedUserAuthentication(authFlag);

        try {
            updateTourDataAfterAuthentication(tourData);
        } catch (JSONException e) {
            // If building the TUser fails, the flag stays committed and the launch is still
            // posted, but the tour data is not saved.
            FileLog.d(TAG, "JSONException while handleAuthResponse");
        }

        mActivityHandler.post(mStartActivity);
    }

    /**
     * store password validated result into shared preferences.
     *
     * @param authFlag
     */
    protected void updatedUserAuthentication(boolean authFlag) {

        if (mSharedPreferencesManager != null) {
            // AuthSplashActivity reads this same key in getUserAuthentication to skip this screen
            // on later starts.
            mSharedPreferencesManager.putBoolean("valid_password_already_entered_", authFlag);
            mSharedPreferencesManager.commit();
        }

    }

    /**
     * store tour meta data into the app user and shared preferences, which is retrieved after
     * successful validation of password.
     *
     * @param json
     * @throws JSONException
     */
    protected void updateTourDataAfterAuthentication(JSONObject json) throws JSONException {
        FileLog.d(TAG, "populate tour data obtained for valid password is " + json);
        SmartMansion app = ((SmartMansionApplication) getApplication()).getSmartMansionApp();
        // AuthSplashActivity later reads getPasscodeExpiryDate from this user to decide whether
        // the stored login still holds.
        app.setUser(new TUser(json));
        saveTourDataAfterAuthentication(json);
    }

    /**
     * store tour meta data into shared preferences, which is retrieved after successful validation
     * of password.
     *
     * @param json
     */
    private void saveTourDataAfterAuthentication(JSONObject json) {
        FileLog.d(TAG, "Tour download path obtained for valid password is " + json);
        if (mSharedPreferencesManager != null) {
            // Stores the whole matched user entry. AuthSplashActivity sets this key to null when
            // it logs out.
            mSharedPreferencesManager.putString("tour_data", json.toString());
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * show progress view to download tour after validation of password successful.
     *
     * @param showProgress
     */
    private void toggleViewVisibility(boolean showProgress) {

        // true hides every form view and shows the welcome text and progress; false does the
        // reverse. Each view is null-checked, so a layout without one of them still works.
        if (showProgress) {

            if (mLoginButton != null)
                mLoginButton.setVisibility(View.GONE);
            if (mPasswordEditText != null)
                mPasswordEditText.setVisibility(View.GONE);
            if (mWrongPasswordText != null)
                mWrongPasswordText.setVisibility(View.GONE);
            if (mContactSupportButton != null)
                mContactSupportButton.setVisibility(View.GONE);
            if (mMessageText != null)
                mMessageText.setVisibility(View.GONE);

            if (mWelcomeText != null)
                mWelcomeText.setVisibility(View.VISIBLE);

            if (mWelcomeProgress != null)
                mWelcomeProgress.setVisibility(View.VISIBLE);

        } else {

            if (mWelcomeText != null)
                mWelcomeText.setVisibility(View.GONE);
            if (mWelcomeProgress != null)
                mWelcomeProgress.setVisibility(View.GONE);

            if (mLoginButton != null)
                mLoginButton.setVisibility(View.VISIBLE);
            if (mPasswordEditText != null)
                mPasswordEditText.setVisibility(View.VISIBLE);
            if (mWrongPasswordText != null)
                mWrongPasswordText.setVisibility(View.VISIBLE);
            if (mContactSupportButton != null)
                mContactSupportButton.setVisibility(View.VISIBLE);
            if (mMessageText != null)
                mMessageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean saveResponse(JSONObject jsonObject) {
        // implement this if needed.
        return false;
    }
}
