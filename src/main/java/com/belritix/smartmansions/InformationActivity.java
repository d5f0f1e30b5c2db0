/*
 * Shows one information page in a WebView, loaded either from the app's assets or from a web
 * address as the launching Intent says, with the sliding main menu behind it. onCreate reads the
 * page path and the web flag, and displayInformation loads the page and sets how link clicks are
 * routed. onResume reports a screen visit named after the section found in the path. onKeyDown
 * steps back through the page history before letting the activity close.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class InformationActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "InformationActivity -";

    public static final String INTENT_EXTRA_HTTP_URL = "DisplayWebInfo";

    public static final String INTENT_EXTRA_TEXT_FILE = "DisplayInfo";

    public static final String TAG_EVENTS = "Events";

    public static final String TAG_ABOUT_US = "AboutUs";

    public static final String TAG_JOIN_SUPPORT = "Support";

    public static final String TAG_LEARN = "Learn";

    protected String mInfoPath;
    
    /**
     * From the boolean INTENT_EXTRA_HTTP_URL extra: true loads mInfoPath as a full URL with
     * JavaScript on, and false loads it from the assets folder.
     */
    protected boolean mWebPath;

    protected SharedPreferencesManager mSharedPreferencesManager = null;

    private WebView mWebView;

    private ImageButton mMenuButton;

    public InformationActivity() {
        super(R.string.app_name);
    }

    public InformationActivity(int titleRes) {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        FileLog.d(TAG, "onCreate");

        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),
                "smartmantionsprefsfile");

        mInfoPath = getIntent().getStringExtra(INTENT_EXTRA_TEXT_FILE);
        mWebPath = getIntent().getBooleanExtra(INTENT_EXTRA_HTTP_URL, false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);

        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        initializeBaseView();

        mWebView = (WebView) findViewById(R.id.information_container);
        // Nothing is loaded when the Intent carries no path.
        if (mInfoPath != null && mWebView != null) {
            displayInformation(mInfoPath, mWebView);
        }

        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment()).commit();
        getSlidingMenu().setTouchModeAbove(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
	if (mInfoPath != null) {
		String sectionName = null;
		// The first section name found in the path wins, checked in the order AboutUs, Learn,
		// Support, Events; e.g. a path containing both Learn and Events reports LearnView.
		if (mInfoPath.contains(TAG_ABOUT_US)) {
		    sectionName = TAG_ABOUT_US;
		} else if (mInfoPath.contains(TAG_LEARN)) {
		    sectionName = TAG_LEARN;
		} else if (mInfoPath.contains(TAG_JOIN_SUPPORT)) {
		    sectionName = TAG_JOIN_SUPPORT;
		} else if (mInfoPath.contains(TAG_EVENTS)) {
		    sectionName = TAG_EVENTS;
		}
		SmartMansionApplication application = (SmartMansionApplication) getApplication();
		application.getInstrumentation().visitScreen(sectionName + "View");
	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        FileLog.d(TAG, "onClick for :" + id);

        if (id == R.id.action_bar_menu_button) {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void displayInformation(String infoFilePath, WebView webView) {
        FileLog.d(TAG, "displayInformation from path :" + infoFilePath);

        // Load links inside the WebView, except the join and support link,
        // which is opened in the browser.

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only the join and support URL, compared ignoring case, leaves the WebView; every
                // other link loads in place. Returning true tells the WebView that this method has
                // handled the load.
                if (url.equalsIgnoreCase(getResources().getString(
                        R.string.url_join_and_support))) {
                    openBrowswrForLoadingUrl(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

	if (!mWebPath) {
        webView.loadUrl("file:///android_asset/" + infoFilePath);
	} else {
		// JavaScript is turned on only for web pages, never for asset pages.
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.loadUrl(infoFilePath);
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    private void openBrowswrForLoadingUrl(String url) {

        FileLog.d(TAG, "joint and support link clicked open browser with link -" + url);
        // ACTION_VIEW with the parsed URL lets the system choose an app that handles the link,
        // outside this activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
