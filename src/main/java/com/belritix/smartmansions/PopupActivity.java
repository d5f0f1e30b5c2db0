/*
 * Shows a small dialog-style screen with an optional title, an optional message resource and zero,
 * one or two buttons, all chosen through intent extras set by the launchPopup helpers. The result
 * tells the caller which button was pressed. The two-button positive choice returns RESULT_OK with
 * the extra text and number echoed back. The negative choice returns RESULT_CANCELED. The single
 * button returns RESULT_OK with no data.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class PopupActivity extends Activity implements View.OnClickListener
{
    // Activity constants
    private static final String TAG = "PopupActivity - ";
    /**
     * A request code of 0 means the caller wants no result, so the popup is started with
     * startActivity instead.
     */
    private static final int REQUEST_CODE_NONE = 0;

    // Result constants
    public static final int REQUEST_CODE_MESSAGE = 1001;

    // Intent constants
    public static final String INTENT_TITLE = "popuptitle";
    public static final String INTENT_IS_TEXT = "showpopuptext";
    public static final String INTENT_IS_FORMATTED_TEXT = "showformattedtext";
    public static final String INTENT_TEXT = "popuptext";
    public static final String INTENT_BUTTON_POSITIVE = "button_positive";
    public static final String INTENT_BUTTON_NEGATIVE = "button_negative";

    /**
     * Values passed through the popup unchanged and returned only by the positive button of the
     * two-button bar.
     */
    public static final String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";
    public static final String INTENT_EXTRA_PARAMS_INT = "extraintparams";

    // Local variables
    private TextView mTitle;
    private TextView mText;
    private View mButtonView;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private String mTitleString;
    private int mTextId;
    private int mPositiveButtonId;
    private int mNegativeButtonId;
    private String mExtraStringData;
    private int mExtraIntData;

    

    /**
     * Builds the intent from the title, text and button resource ids, where 0 hides that element.
     * It starts the popup for a result unless requestCode is REQUEST_CODE_NONE.
     */
    public static void launchPopup(Activity activity, String title, boolean isText, int textId, int negativeId, int positiveId,
                                                    int requestCode)
    {
        FileLog.d(TAG, TAG + "launchPopup");

        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_TEXT, isText);
        intent.putExtra(INTENT_TEXT, textId);
        intent.putExtra(INTENT_BUTTON_POSITIVE, positiveId);
        intent.putExtra(INTENT_BUTTON_NEGATIVE, negativeId);

        if(requestCode != REQUEST_CODE_NONE)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    /**
     * For callers holding only a Context: sets FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity outside an activity context, and never requests a result.
     */
    public static void launchPopup(Context context, String title, boolean isText, int textId, int negativeId, int positiveId)
    {
        FileLog.d(TAG, TAG + "launchPopup");

        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_TEXT, isText);
        intent.putExtra(INTENT_TEXT, textId);
        intent.putExtra(INTENT_BUTTON_POSITIVE, positiveId);
        intent.putExtra(INTENT_BUTTON_NEGATIVE, negativeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the formatted-text flag plus the extra string and int that come back when the positive
     * button is pressed.
     */
    public static void launchPopup(Activity activity, String title, boolean isText, int textId, int negativeId,
            int positiveId,boolean isFormattedText, String extraData, int requestCode, int extraInt)
    {
        FileLog.d(TAG, TAG + "launchPopup");

        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_TEXT, isText);
        intent.putExtra(INTENT_TEXT, textId);
        intent.putExtra(INTENT_BUTTON_POSITIVE, positiveId);
        intent.putExtra(INTENT_BUTTON_NEGATIVE, negativeId);
        intent.putExtra(INTENT_IS_FORMATTED_TEXT, isFormattedText);

        intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, extraData);
        intent.putExtra(INTENT_EXTRA_PARAMS_INT, extraInt);

        if(requestCode != REQUEST_CODE_NONE)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        if (AppConfig.DEBUG) FileLog.d(TAG, TAG + "onCreate");
        super.onCreate(savedInstanceState);

        // Set up the window layout
        Bundle extras = getIntent().getExtras();
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_activity);

        // Without extras, every id stays 0 and the title null, so only the layout's default views
        // show.
        if (extras != null)
        {
            mTitleString = extras.getString(INTENT_TITLE);
            mTextId = extras.getInt(INTENT_TEXT);
            mPositiveButtonId = extras.getInt(INTENT_BUTTON_POSITIVE);
            mNegativeButtonId = extras.getInt(INTENT_BUTTON_NEGATIVE);
            mExtraStringData = extras.getString(INTENT_EXTRA_PARAMS_TEXT);
            mExtraIntData = extras.getInt(INTENT_EXTRA_PARAMS_INT);
        }

        // Set up the title
        if (!TextUtils.isEmpty(mTitleString)) 
        {
            // Set the window title text
            mTitle = (TextView)findViewById(R.id.popup_title);
            TypefaceUtils.setTypeFace(mTitle, Typeface.BOLD);
            mTitle.setText(mTitleString);
        }
        
        mText = (TextView)findViewById(R.id.popup_config_text);
        // A text id of 0 leaves the message view as the layout defines it.
        if(mTextId != 0) 
        {
            mText.setVisibility(View.VISIBLE);
            TypefaceUtils.setTypeFace(mText, Typeface.NORMAL);
            mText.setText(mTextId);

        }
        
        // Set up the buttons
        if(mPositiveButtonId != 0 && mNegativeButtonId != 0) 
        {
            // Both ids set: the two-button bar, with switch_on as the positive button and
            // switch_off as the negative one.
            mButtonView = findViewById(R.id.two_button_bar);
            mButtonView.setVisibility(View.VISIBLE);

            mPositiveButton = (Button) findViewById(R.id.switch_on);
            mPositiveButton.setText(mPositiveButtonId);
            mPositiveButton.setOnClickListener(this);

            mNegativeButton = (Button) findViewById(R.id.switch_off);
            mNegativeButton.setText(mNegativeButtonId);
            mNegativeButton.setOnClickListener(this);
        }
        else if(mPositiveButtonId != 0 || mNegativeButtonId != 0) 
        {
            // Exactly one id set: a single button shows whichever label was given. Its click
            // returns RESULT_OK even when only a negative label was supplied.
            mButtonView = findViewById(R.id.one_button_bar);
            mButtonView.setVisibility(View.VISIBLE);

            mPositiveButton = (Button) findViewById(R.id.popup_button);
            mPositiveButton.setOnClickListener(this);
            if(mPositiveButtonId != 0) mPositiveButton.setText(mPositiveButtonId);
            else if(mNegativeButtonId != 0) mPositiveButton.setText(mNegativeButtonId);
        }


    }
    
    @Override
    public void onClick(View v) 
    {
        // Maps the clicked view id to a result and closes the popup; clicks from any other view do
        // nothing.
        final int id = v.getId();
        FileLog.d(TAG, TAG + "onClick");
        if (id == R.id.switch_off) 
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.switch_on) 
        {
             Intent returnIntent = new Intent();
             returnIntent.putExtra(INTENT_EXTRA_PARAMS_TEXT, mExtraStringData);
             returnIntent.putExtra(INTENT_EXTRA_PARAMS_INT, mExtraIntData);
             setResult(RESULT_OK,returnIntent);
             finish();
        }
        else if (id == R.id.popup_button) 
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only passes the result to super and logs it; nothing else in this activity reads
        // results.
        super.onActivityResult(requestCode, resultCode, data);

        FileLog.d(TAG, TAG + "-On Activity result called");

    }
}
