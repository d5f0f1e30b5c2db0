/*
 * Shows a title-less popup with a title, a message and three buttons, and reports the button
 * pressed back to its caller as an activity result. Each click sets the result and finishes at
 * once. Negative gives RESULT_CANCELED with no data, while positive and feedback both give
 * RESULT_OK with a string extra.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class RatingPopupActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Result extra key. Its value is the text of the chosen button's string resource, so positive
	 * and feedback are told apart only by that text.
	 */
	public static final String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";

	private static final String TAG = "RatingPopupActivity - ";
	private Context mContext;
	
	private TextView mTitle;
	private TextView mText;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mFeedbackButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(AppConfig.DEBUG) {
			FileLog.d(TAG, "RatingPopupActivity - onCreate");
		}
		
		
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_popup_activity);
		
		mTitle = (TextView) findViewById(R.id.popup_title);
		TypefaceUtils.setTypeFace(mTitle, Typeface.BOLD);
		
		mText = (TextView) findViewById(R.id.popup_config_text);
		mText.setVisibility(View.VISIBLE);
		TypefaceUtils.setTypeFace(mText, Typeface.NORMAL);
		
		
		mPositiveButton = (Button) findViewById(R.id.button_positive);
		TypefaceUtils.setTypeFace(mPositiveButton, Typeface.NORMAL);
		mPositiveButton.setOnClickListener(this);
		
		mNegativeButton = (Button) findViewById(R.id.button_negative);
		TypefaceUtils.setTypeFace(mNegativeButton, Typeface.NORMAL);
		mNegativeButton.setOnClickListener(this);
		
		mFeedbackButton = (Button) findViewById(R.id.button_feedback);
		TypefaceUtils.setTypeFace(mFeedbackButton, Typeface.NORMAL);
		mFeedbackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, "RatingPopupActivity - onClick");
		// Built on every click but attached only on the two OK paths.
		Intent resultData = new Intent();
		if (id == R.id.button_negative) {
			setResult(RESULT_CANCELED);
		} else if(id == R.id.button_positive) {
			resultData.putExtra(INTENT_EXTRA_PARAMS_TEXT, getResources().getString(R.string.ask_rating_yes));
			setResult(RESULT_OK, resultData);
		} else if(id == R.id.button_feedback) {
			resultData.putExtra(INTENT_EXTRA_PARAMS_TEXT, getResources().getString(R.string.ask_rating_feedback));
			setResult(RESULT_OK, resultData);
		} 
		// A click from any other view leaves the result unset, which Android reports as
		// RESULT_CANCELED, but the activity still finishes.
		finish();
	}
	

}
