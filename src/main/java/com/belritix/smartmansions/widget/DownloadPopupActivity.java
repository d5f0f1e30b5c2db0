/*
 * Shows a download prompt in a window without a title bar. Tapping the positive button opens
 * DownloadToursPopupActivity and then closes this screen; tapping the negative button only closes
 * it. The prompt can be started from any Context as a new task, or from an Activity for a result.
 * onCreate hooks both buttons to onClick, which picks the action by view id.
 */
package com.belritix.smartmansions.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class DownloadPopupActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DownloadPopupActivity - ";
    private TextView mPositiveButton;
    private TextView mNegativeButton;

    public static void launchPopup(Context context) {
        FileLog.d(TAG, "launchPopup");
        Intent intent = new Intent(context, DownloadPopupActivity.class);
        // This flag lets the prompt start from a Context that is not an Activity, such as a
        // service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchPopup(Activity activity, int requestCode) {
        FileLog.d(TAG, "launchPopup for result");
        Intent intent = new Intent(activity, DownloadPopupActivity.class);
        // A negative request code would start the screen without asking for a result, so it is
        // raised to 0; for example, -1 becomes 0.
        activity.startActivityForResult(intent, requestCode < 0 ? 0 : requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_download_dialog);

        mPositiveButton = findViewById(R.id.download_dialog_postive_button);
        TypefaceUtils.setTypeFace(mPositiveButton, Typeface.NORMAL);
        mPositiveButton.setOnClickListener(this);

        mNegativeButton = findViewById(R.id.download_dialog_negative_button);
        TypefaceUtils.setTypeFace(mNegativeButton, Typeface.NORMAL);
        mNegativeButton.setOnClickListener(this);

        TextView tv = findViewById(R.id.dialog_message);
        TypefaceUtils.setTypeFace(tv, Typeface.NORMAL);
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        FileLog.d(TAG, "onClick :" + viewId);
        // Clicks from any other view id are ignored.
        if (viewId == R.id.download_dialog_postive_button) {
            startDownloadTask();
            this.finish();
        } else if (viewId == R.id.download_dialog_negative_button) {
            this.finish();
        }
    }

    private void startDownloadTask() {
        FileLog.d(TAG, "startDownloadTask");
        // This activity is passed as the Context, so the next screen starts before finish() runs
        // in onClick.
        DownloadToursPopupActivity.launchPopup(this);
    }
}
