/*
 * Shows a title-less popup that lists language names from a string-array resource and hands the
 * chosen name back to the caller. A tap on a row returns that name in an extra with RESULT_OK. The
 * cancel button finishes without setting a result, so the caller gets RESULT_CANCELED. The first
 * launch helper starts the popup in a new task with no result, and the second starts it for a
 * result.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class SelectLanguagePopupActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SelectLanguageView";
	/**
	 * Extra key under which the selected language's display string is returned.
	 */
	public static final String INTENT_EXTRA_SELCTED_LANGUAGE = "selectedlanguageextra";
	private ListView mLanguageListView ;
	private String[] languageList;
	private Button mCancelButton;
	public static void launchPopup(Context context) {
		FileLog.d(TAG, "launchPopup");
		Intent intent = new Intent(context, SelectLanguagePopupActivity.class);
		// NEW_TASK allows launching from a non-Activity context; this variant delivers no result
		// to the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void launchPopup(Activity activity, int requestCode) {
		FileLog.d(TAG, "launchPopup for result");
		Intent languagePickerIntent = new Intent(activity, SelectLanguagePopupActivity.class);
		// A negative request code would mean no result is expected, so it is clamped: -5 becomes 0
		// and the result is still delivered.
		activity.startActivityForResult(languagePickerIntent, requestCode < 0 ? 0 : requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_language);
		TypefaceUtils.setTypeFace((TextView)findViewById(R.id.text_select_language_header), Typeface.BOLD);
		mLanguageListView = (ListView)findViewById(R.id.language_list);
		languageList = getResources().getStringArray(R.array.select_language_list);
		mLanguageListView.setAdapter(new ArrayAdapter(this, R.layout.language_list_item, R.id.language_text, languageList));
		mLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes languageList directly because the adapter was built from
				// the same array.
				FileLog.d(TAG, "List Item Clicked : onItemClick "+position+" Language Selected :"+languageList[position] );
				Intent returnIntent = new Intent();
				returnIntent.putExtra(INTENT_EXTRA_SELCTED_LANGUAGE,languageList[position]);
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		     });
		
		mCancelButton = (Button)findViewById(R.id.select_language_cancel);
		mCancelButton.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so returning to the popup records another visit.
		super.onResume();
		((SmartMansionApplication)getApplication()).getInstrumentation().visitScreen(TAG);
	}
	
	

	@Override
	public void onClick(View v) {
		FileLog.d(TAG, "onClick :"+v.getId() );
		if(v.getId() == R.id.select_language_cancel){
			// No setResult call here, so the caller receives RESULT_CANCELED with null data.
			finish();
		}
		
	}
}
