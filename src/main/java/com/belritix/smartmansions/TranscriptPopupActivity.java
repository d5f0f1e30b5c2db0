package com.belritix.smartmansions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.utils.FileLog;

public class TranscriptPopupActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mMenuButton;
	private TextView mBackButton;
	public static final String INTENT_EXTRA_TRANSCRIPT_PATH = "TranscriptPath";
	private static final String TAG = "TranscriptView";
	private String mTranscript;
	private WebView mTranscriptWeb;
	private FeatureConfiguration mFeatures;
	private FinishTranscriptReceiver finishReceiver = null;

	public static void launchPopup(Context context, String transcriptPath) {
		FileLog.d(TAG, "launchPopup TranscriptPopupActivity");
		Intent intent = new Intent(context, TranscriptPopupActivity.class);
		intent.putExtra(TranscriptPopupActivity.INTENT_EXTRA_TRANSCRIPT_PATH,
				transcriptPath);
		// FLAG_ACTIVITY_NEW_TASK is required by Android when the given context is not an Activity,
		// such as an application or service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "onCreate");
		mFeatures = new FeatureConfigurationImpl(getResources()) {
		};

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transcript_dialog_activity);
		// Registered early in onCreate and paired with unregisterFinishReciver in onDestroy, so a
		// finish broadcast can close the popup for its whole lifetime.
		registerFinishReciver();
		mTranscript = getIntent().getStringExtra(
				TranscriptPopupActivity.INTENT_EXTRA_TRANSCRIPT_PATH);
		if (mFeatures.isCopyrightContactToTranscript() && mTranscript != null) {
			mTranscript = mTranscript.concat(getResources().getString(R.string.copyright_text));
		}
		mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		mMenuButton.setOnClickListener(this);
		mBackButton = (TextView) findViewById(R.id.trancript_back_button);
		mBackButton.setOnClickListener(this);
		mTranscriptWeb = (WebView) findViewById(R.id.trancript_text);

		// A missing extra leaves the WebView blank, with only a log entry.
		if (mTranscript != null) {
			setTranscriptWeb(mTranscriptWeb, mTranscript);
		} else {
			FileLog.d(TAG, "transcript is empty");
		}

		initializeBaseView();

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((SmartMansionApplication) getApplication()).getInstrumentation()
				.visitScreen(TranscriptPopupActivity.TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFinishReciver();
	}

	/**
	 * Handler for Back button clicks in the |TranscriptPopupActivity|
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "onClick :" + id);
		if (id == R.id.trancript_back_button) {
			finish();
		} else if (id == R.id.action_bar_menu_button) {
			getSlidingMenu().toggle();
		}
	}

	/**
	 * Shows the transcript HTML in the given WebView.
	 *
	 * @param webView
	 *            WebView which displays the transcript
	 * @param html
	 *            HTML content of the transcript.
	 */
	private void setTranscriptWeb(WebView webView, String html) {
		FileLog.d(TAG, "setTranscriptWeb : url " + html);
		webView.getSettings().setDomStorageEnabled(true);
		// disables the long click so the user cannot copy & paste the
		// transcript text
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no selection or copy menu appears.
				return true;
			}
		});
		webView.setLongClickable(false);
		webView.setWebViewClient(new TranscriptWebViewClient());

		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The HTML string is loaded as inline data with no base URL, decoded as UTF-8 to match the
		// default encoding set above.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/*
	 * URL override class
	 */
	public class TranscriptWebViewClient extends WebViewClient {
		/**
		 * Returning true for tel: and https: stops the WebView from loading them itself after the
		 * dialer or viewer is launched. Any other scheme, including plain http:, is loaded in this
		 * WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// this will get call when user clicks on a hyper link
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.startsWith("https://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// other pages still open in the WebView
			view.loadUrl(url);
			return false;
		}
	}

	/**
	 * Register a receiver for finish_self intent action.
	 */
	protected void registerFinishReciver() {
		FileLog.d(TAG, "registerFinishReciver for Transcript Activity");
		IntentFilter filter = new IntentFilter(
				FinishTranscriptReceiver.ACTION_FINISH);
		// Under intent filter matching, a broadcast with action "finish_self" matches whether it
		// carries no category or only the default one.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		finishReceiver = new FinishTranscriptReceiver();
		registerReceiver(finishReceiver, filter);

	}

	protected void unregisterFinishReciver() {
		// The null check and the reset below make a second call do nothing, so unregistering twice
		// cannot happen through this method.
		if (finishReceiver != null) {
			FileLog.d(TAG, "unregisterFinishReciver for Transcript Activity");
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}

	/**
	 * Finishes this activity when an intent with action finish_self and the
	 * default category is broadcast.
	 *
	 * @see #registerFinishReciver()
	 * */
	public class FinishTranscriptReceiver extends BroadcastReceiver {

		public static final String ACTION_FINISH = "finish_self";

		@Override
		public void onReceive(Context context, Intent intent) {
			FileLog.d(TAG,
					"onReceive finish_self , trying to finish self");
			finish();

		}

	}
}
