/*
 * Shows the donation page. onCreate loads the url_donate_today string into a WebView and wires a
 * text view to act as a back button. Back key presses first step back through the WebView's page
 * history and close the screen only when there is none left. Each resume reports a screen visit
 * under TAG.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DonateActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "DonateNowView";
	public static final String INTENT_EXTRA_TEXT_FILE = "DisplayInfo";

	private WebView mWebView;
	// Act as previous screen button
	private TextView mBackButton;

	protected SharedPreferencesManager mSharedPreferencesManager = null;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "onCreate");
		mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),
				"smartmantionsprefsfile");
		// Android requires window features to be requested before setContentView, so these two
		// calls must keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donate_today);
		mBackButton = (TextView) findViewById(R.id.donate_navigation_back_button);
		mBackButton.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.donate_today_webpage);
		displayDonateWeb(mWebView);

	}

	@Override
	protected void onResume() {
		// A visit is reported every time the screen comes back to the foreground, not only when it
		// is first created.
		super.onResume();
		((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when a view of this screen is clicked.
	 */
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "onClick for :" + id);
		// Only the back button has an action; clicks on any other view are logged and ignored.
		switch (id) {
		case R.id.donate_navigation_back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void displayDonateWeb(WebView webView) {
		final String donateUrl = getResources().getString(R.string.url_donate_today);
		FileLog.d(TAG, "displayDonateWeb : url " + donateUrl);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(donateUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page has history, back goes to the previous page and consumes the event;
		// otherwise default handling reaches onBackPressed, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
