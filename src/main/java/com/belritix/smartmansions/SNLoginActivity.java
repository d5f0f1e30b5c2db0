/*
 * Runs a sign-in screen that offers Google, Facebook, a typed email address or a skip button, and
 * closes itself with an activity result. Each successful sign-in turns the provider's data into an
 * SNUser. A background task posts that user as URL-encoded form fields to a URL held in resources,
 * then the screen shows a toast and finishes with RESULT_OK. onCreate binds the views and attaches
 * listeners before it builds the GoogleApiClient. onStart then tries a silent Google sign-in,
 * which can finish the screen at once. onActivityResult sends RC_SIGN_IN results down the Google
 * path and every other request code to the Facebook CallbackManager, and one shared progress
 * dialog covers the waits.
 */
package com.belritix.smartmansions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.database.SNUser;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SpanTokenHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SNLoginActivity extends FragmentActivity implements
		View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Auto-managed by this activity through enableAutoManage, so Play services connects it in
	 * onStart and disconnects it in onStop.
	 */
	private GoogleApiClient mGoogleApiClient;

	private static final String TAG = "SN Login View";
	/**
	 * Lets onActivityResult tell the Google sign-in result apart from results meant for the
	 * Facebook CallbackManager.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Created lazily by showProgressDialog and then reused; hideProgressDialog only hides it,
	 * while onStop dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Assigned only when the Facebook button exists in the layout; it receives every activity
	 * result whose request code is not RC_SIGN_IN.
	 */
	private CallbackManager mCallbackManager;
	private Button mSkipButton;
	private Button mGoogleButton;
	private Button mFacebookButton;
	private ImageButton mEmailButton;
	private EditText mEmailEntered;
	private TextView mPrivacyPolicyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sn_login);
		// bindViews must run first, because setOnClickListeners checks the bound fields for null
		// and skips any view still unset.
		bindViews();
		setOnClickListeners();
		
		mPrivacyPolicyText = (TextView) findViewById(R.id.terms_of_service_text); 

		// The terms text is optional in the layout; without it no clickable privacy link is built.
		if (null != mPrivacyPolicyText) {
			makePrivacyPolicyClickable();
		} 
		
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestProfile()
				.requestScopes(new Scope("https://www.googleapis.com/auth/plus.me")).build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		
		((SmartMansionApplication)getApplication()).getInstrumentation().visitScreen(TAG);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Check for existing Google Sign In account, if the user is already signed
		// in the GoogleSignInResult will be available instantly.
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		// If cached credentials give a result at once, a success finishes the activity straight
		// away through handleSignInResult, while a failure leaves the sign-in buttons in place.
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the GoogleSignInResult will be available immediately.
			Log.d(TAG, "Got cached sign-in");
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			// Otherwise wait for the silent sign-in attempt to complete.
			showProgressDialog();
			// The dialog is hidden before the result is handled, so it does not stay up if the
			// user remains on this screen after a failed silent attempt.
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {
					hideProgressDialog();
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a dialog that may still be showing when the user returns from the Google or
		// Facebook sign-in screens.
		hideProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result returned from launching the Intent from
		// GoogleSignInApi.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		} else {
			// Facebook's login result arrives here; the CallbackManager hands it on to the
			// FacebookCallback registered in setOnClickListeners.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Google path: if the result failed or has no account, nothing happens and the activity stays
	 * open. The Google account supplies no gender or location here, so those are set to empty
	 * strings.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "handleSignInResult:" + result.isSuccess());
		if (result.isSuccess() && (null != result.getSignInAccount())) {
			GoogleSignInAccount acct = result.getSignInAccount();

			SNUser snuser = new SNUser();
			snuser.setUsername(acct.getDisplayName());
			snuser.setFirstName(acct.getGivenName());
			snuser.setLastName(acct.getFamilyName());
			snuser.setEmail(acct.getEmail());
			snuser.setGender("");
			snuser.setLocation("");

			// The upload runs in the background; updateUI finishes the activity without waiting
			// for the POST to complete.
			submitUserDetailsToBackend(snuser);
			Toast.makeText(this, "Signed In As - " + acct.getDisplayName(),
					Toast.LENGTH_LONG).show();
			updateUI(true);
		}

	}

	/**
	 * Facebook path: each key missing from the Graph JSON becomes an empty string. A JSONException
	 * from getString reaches the Graph callback, which then finishes with RESULT_CANCELED. A null
	 * object leaves the activity open.
	 */
	private void handleSignInResult(JSONObject jsonObject, GraphResponse graphResponse) throws JSONException{
		Log.d(TAG, "handleSignInResult for facebook graph API :" + jsonObject + "GraphResponse Object "+graphResponse.toString());
		
		SNUser snuser;
		if (null != jsonObject) {
			snuser = new SNUser();
			snuser.setUsername(jsonObject.has("name")? jsonObject.getString("name") : "");
			snuser.setFirstName(jsonObject.has("first_name")? jsonObject.getString("first_name") : "");
			snuser.setLastName(jsonObject.has("last_name")? jsonObject.getString("last_name") : "");
			snuser.setEmail(jsonObject.has("email")? jsonObject.getString("email") : "");
			snuser.setGender(jsonObject.has("gender")? jsonObject.getString("gender") : "");
			snuser.setLocation(jsonObject.has("location")? jsonObject.getString("location") : "");

			submitUserDetailsToBackend(snuser);
			Toast.makeText(this, "Signed In As - " + snuser.getUsername(),
					Toast.LENGTH_LONG).show();
			updateUI(true);
		}
	}
	
	/**
	 * Email path: only the email is set, and sendUserDetails sends empty values for the unset
	 * fields. An invalid address shows a toast and refocuses the field, and the activity stays
	 * open.
	 */
	private void handleCustomSignInResult(String emailId){
		Log.d(TAG, "handleSignInResult for custom sign in using email :" + emailId);
		SNUser snuser;
		if (isValidEmail(emailId)) {
			snuser = new SNUser();
			snuser.setEmail(emailId);
			submitUserDetailsToBackend(snuser);
			Toast.makeText(this, "Signed Up as -- " + snuser.getEmail(),
					Toast.LENGTH_LONG).show();
			updateUI(true);
		}else{
			Toast.makeText(this, "Please enter valid email address", Toast.LENGTH_LONG).show();
			if(null != mEmailEntered){
				mEmailEntered.requestFocus();
			}
		}
	}

	private void googleSignIn() {
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		// The result comes back through onActivityResult under RC_SIGN_IN.
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}
	
	private void facebookSignIn() {

		// The outcome arrives through onActivityResult, then mCallbackManager, then the
		// FacebookCallback registered in setOnClickListeners.
		LoginManager
		.getInstance()
		.logInWithReadPermissions(this, getDefaultFacebookPermissions());

	}

	/**
	 * Only logs the failure; the Google button stays active.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including
		// Sign-In) will not
		// be available.
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		// Built only once, so repeated show and hide calls reuse the same dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.please_wait));
			mProgressDialog.setIndeterminate(true);
		}

		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.hide();
		}
	}

	/**
	 * Each listener is attached only if its view was found. The Facebook SDK is initialised and
	 * the login callback registered only when the Facebook button exists, so otherwise
	 * mCallbackManager stays null.
	 */
	private void setOnClickListeners() {
		if (mSkipButton != null) {
			mSkipButton.setOnClickListener(this);
		}
		if (mGoogleButton != null) {
			mGoogleButton.setOnClickListener(this);
		}
		
		if (null != mEmailButton) {
			mEmailButton.setOnClickListener(this);
		}
		if (mFacebookButton != null) {
			FacebookSdk.sdkInitialize(getApplicationContext());

			mCallbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(mCallbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							FileLog.v(TAG,"onSuccess called for facebook login");
							// The dialog covers the Graph request and is hidden in onCompleted.
							showProgressDialog();
							// Request the user's details from the Graph API
							GraphRequest request = GraphRequest.newMeRequest(
									loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){

										@Override
										public void onCompleted(JSONObject object,
												GraphResponse response) {
										// Hidden before parsing, so the dialog is gone whether
										// handling succeeds or falls into the catch.
										hideProgressDialog();
										try {
											handleSignInResult(object, response);
										} catch (JSONException e) {
											FileLog.v(TAG,"Exception while parsing Graph Response , navigate to next screen");
											// A parse failure still closes the screen, but with
											// RESULT_CANCELED.
											updateUI(false);
										}
										
										}
									});
							Bundle parameters = new Bundle();
							// The keys requested here decide which of the keys that
							// handleSignInResult checks with has() can be present in the returned
							// JSON.
							parameters.putString("fields",
									"id,name,first_name,last_name,gender,birthday,email,location,age_range");
							request.setParameters(parameters);
							request.executeAsync();

						}

						@Override
						public void onCancel() {
							FileLog.v(TAG,"Login cancelled for Facebook Login");
							hideProgressDialog();

						}

						@Override
						public void onError(FacebookException exception) {
							FileLog.v(TAG,"FacebookException while Facebook Login" + exception);
							// Cancel and error only hide the dialog, and the error also shows a
							// toast; both leave the user on this screen to try again.
							hideProgressDialog();
							Toast.makeText(getBaseContext(),
									"Facebook Sign In failed " + exception.getMessage(),
									Toast.LENGTH_LONG).show();

						}
					});
			mFacebookButton.setOnClickListener(this);
		}
	}

	private void bindViews() {
		mSkipButton = (Button) findViewById(R.id.skip_button);
		mGoogleButton = (Button) findViewById(R.id.google_login_button);
		mFacebookButton = (Button) findViewById(R.id.facebook_login_button);
		mEmailButton = (ImageButton) findViewById(R.id.sign_in_email);
		mEmailEntered = (EditText)findViewById(R.id.custom_login_edit_text);
		
		// Consumes the Enter key-down so the field takes no further action on it. This does not
		// submit the email; only the email button does that.
		mEmailEntered.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	Log.i("onKey Down Event", "captured");
		          // Returning true marks the key-down as handled, while the key-up and all other
		          // keys return false and get default handling.
		          return true;
		        }
		        return false;
		    }
		});
	}

	/**
	 * Both branches finish the activity; the result code alone tells the caller whether sign-in,
	 * or a skip, succeeded.
	 */
	private void updateUI(boolean loginSuccess) {
		if (loginSuccess) {
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void submitUserDetailsToBackend(SNUser snUser) {
		// Fire-and-forget: the task's outcome is never read back on this screen.
		new SubmitUserDetailsTask(snUser).execute();
	}

	/**
	 * A non-static inner class, so it can reach getResources on the activity.
	 */
	private class SubmitUserDetailsTask extends AsyncTask<String, Void, String> {
		private SNUser userDetails;

		SubmitUserDetailsTask(SNUser user) {
			userDetails = user;
		}

		@Override
		protected String doInBackground(String... params) {
			// The HTTP status is only logged inside submitUserDetails; the task returns null and
			// has no onPostExecute.
			submitUserDetails(userDetails);
			return null;
		}

		/**
		 * Returns the HTTP status, or -1 if the request failed before a response code was read.
		 * Only 200 and 202 count as accepted. For example, a 404 is stored in status, the thrown
		 * exception is logged in the catch, and 404 is still returned.
		 */
		private int submitUserDetails(SNUser userDetails) {
			String formUrl = getResources().getString(
					R.string.user_details_entry_form_url);
			int status = -1;
			HttpURLConnection con = null;
			try {
				con = openReportSrvConnection(formUrl);
				FileLog.v(TAG, "Sending user details to url : " + formUrl);
				sendUserDetails(con, userDetails);
				FileLog.v(TAG, "\nWaiting for response\n");
				status = con.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK
						&& status != HttpURLConnection.HTTP_ACCEPTED) {
					throw new Exception("Form API response is " + status
							+ " that is not OK!");
				}
				FileLog.v(TAG, "\n Response received: " + status + " with Message :" + con.getResponseMessage());
				return status;
			} catch (Exception e) {
				FileLog.v(TAG, "\nReport request failed to: " + formUrl
						+ " because: " + e, e);
				return status;
			} finally {
				// Runs on success and on failure, so the connection is released in both cases.
				if (null != con) {
					con.disconnect();
				}
			}

		}

		private void sendUserDetails(HttpURLConnection con, SNUser userDetails)
				throws IOException {
			// Builds an application/x-www-form-urlencoded body of six fields in a fixed order.
			// TextUtils.isEmpty treats null like an empty string, so an unset field is sent as an
			// empty value. URLEncoder turns a name such as "Ann Lee" into "Ann+Lee".
			String signInDetails = "entry.1368401031="
					+ URLEncoder
							.encode(TextUtils.isEmpty(userDetails.getUsername()) ? ""
									: userDetails.getUsername())
					+ "&entry.432642197="
					+ URLEncoder
							.encode(TextUtils.isEmpty(userDetails.getFirstName()) ? ""
									: userDetails.getFirstName())
					+ "&entry.37548661="
					+ URLEncoder
							.encode(TextUtils.isEmpty(userDetails.getLastName()) ? ""
									: userDetails.getLastName())
					+ "&entry.898261713="
					+ URLEncoder.encode(TextUtils.isEmpty(userDetails.getEmail()) ? ""
							: userDetails.getEmail())
					+ "&entry.814700862="
					+ URLEncoder.encode(TextUtils.isEmpty(userDetails.getGender()) ? ""
							: userDetails.getGender())
					+ "&entry.233526254="
					+ URLEncoder
							.encode(TextUtils.isEmpty(userDetails.getLocation()) ? ""
									: userDetails.getLocation());
			FileLog.d(TAG,
					"Request for feedback submission of data :" + signInDetails);
			OutputStream os = null;
			BufferedWriter writer = null;
			try {
				// getOutputStream starts the request body. Write errors are only logged, so
				// submitUserDetails still goes on to read the response code.
				os = con.getOutputStream();
				writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(signInDetails);
				writer.flush();
			} catch (Exception e) {
				Log.d(TAG, "Exception while writing form data for request :"
						+ e);
			} finally {
				if (null != writer) {
					try {
						// Closing the writer also closes the underlying output stream os.
						writer.close();
					} catch (Exception e2) {
						Log.d(TAG, "Exception while closing buffered writer");
					}
				}
			}
		}

		private HttpURLConnection openReportSrvConnection(String urlString)
				throws IOException {
			FileLog.d(TAG, urlString);
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// A timeout shows up as an IOException in submitUserDetails, which returns -1 if no
			// response code was read yet.
			con.setConnectTimeout(10000); // 10 Sec
			con.setReadTimeout(10000); // 10 Sec
			con.setRequestMethod("POST");
			con.setDoInput(true);
			// setDoOutput(true) is required before getOutputStream can send a body with the POST.
			con.setDoOutput(true);
			con.setUseCaches(false);
			return con;
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch records the button click through the instrumentation before it acts.
		int id = v.getId();
		if (id == R.id.google_login_button) {
			sendClickEventTracking(TAG, "Google Login");
			googleSignIn();
		} else if (id == R.id.skip_button) {
			sendClickEventTracking(TAG, "Skip SN Login");
			// Skip finishes with RESULT_OK just like a successful sign-in, but sends no user data.
			updateUI(true);
		} else if (id == R.id.facebook_login_button) {
			sendClickEventTracking(TAG, "Facebook Login");
			facebookSignIn();
		} else if (id == R.id.sign_in_email) {
			sendClickEventTracking(TAG, "Email Login");
			if(null != mEmailEntered){
			// Validation and all feedback happen in handleCustomSignInResult.
			handleCustomSignInResult(mEmailEntered.getText().toString());
			}
		}

	}

	/**
	 * Creates the set of default facebook permissions.
	 */
	 
	public ArrayList<String> getDefaultFacebookPermissions() {
		 ArrayList<String> facebookPermissions = new ArrayList<String>() ;
		 
		 facebookPermissions.add("public_profile");
		 
		 // Requesting "email" is what allows the Graph response to carry the "email" key read in
		 // handleSignInResult.
		 facebookPermissions.add("email");
		 	
		return facebookPermissions;
	}

	private void makePrivacyPolicyClickable() {
		final String rawPrivacyPolicyString = getString(R.string.terms_of_service);
		
		// Applies a colour span, an underline and a click handler to the resource string, using
		// "##" as the token; a tap on the clickable span opens the privacy URL.
		CharSequence privacyPolicyString = new SpanTokenHelper().setSpanBetweenTokens(rawPrivacyPolicyString, "##", 
				new ForegroundColorSpan(getResources().getColor(R.color.text_white)), 
				new UnderlineSpan(), 
				new ClickableSpan() {
			@Override
			public void onClick(View widget) {					
				launchPrivacyPolicyWeb();
			}			
		});
		mPrivacyPolicyText.setText(privacyPolicyString);
		mPrivacyPolicyText.setGravity(Gravity.CENTER);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		mPrivacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivacyPolicyText.setVisibility(View.VISIBLE);
	}

	public void launchPrivacyPolicyWeb() {		
		String urlString = getResources().getString(R.string.privacy_web_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		startActivity(intent);
	}
	
	protected boolean sendClickEventTracking(String screenName, String buttonName) {
		// Returns whatever the instrumentation reports; every caller in this class ignores the
		// value.
		return ((SmartMansionApplication)getApplicationContext()).getInstrumentation().buttonClick(screenName, buttonName);
	}
	
	private boolean isValidEmail(CharSequence target) {
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
