/*
 * Shows a list of downloadable tours for one mansion, or for the signed-in user's rides when the
 * enable_ride_feature flag is on, and takes the user from that list into a tour. onCreate fills
 * either mTourMap or mRideMap from the application object, builds the rows with getListData and
 * hands them to a DownloadToursListAdapter. Public methods such as downloadComplete,
 * showDeleteConfirmationPopup, toggleDownloadCancel and the tour lookup helpers are entry points
 * for callers outside the class. When content is embedded, a permission check gates a
 * copy-and-unzip run whose TourUnzipManager callbacks rebuild the list; otherwise an app update
 * schedules a wipe of stored content. Opening a tour may first pass a password dialog, and a
 * correct entry is remembered per tour in shared preferences.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.DownloadToursListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SpanTokenHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own listener in four roles: onClick dispatches the header buttons, onItemClick only
 * logs, the TourInitializationListener methods receive copy-and-unzip results, and onCancel is
 * passed to the progress dialog.
 */
public class DownloadToursPopupActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TourUnzipManager.TourInitializationListener, DialogInterface.OnCancelListener {

    /**
     * Also serves as the analytics category and as the screen name reported in onResume; the
     * static launchPopup overloads log under the same literal.
     */
    private static final String TAG = "DownloadTourView";
    /**
     * Set to this activity at the start of onCreate, before anything reads it for permission
     * checks, dialogs or resources.
     */
    private Activity mContext;
    /**
     * Both autodownload values come from the launching intent and are passed unchanged to the
     * adapter's constructor; they stay false and 0 when the intent has no extras.
     */
    private boolean mStartAutodownload = false;
    private int mStartAutodownloadPosition = 0;
    /**
     * Starts empty but becomes null when the intent has extras without this key, because
     * getStringExtra returns null for a missing key; onCreate checks for null before the mansion
     * lookup.
     */
    private String mMansionId = "";
    private AssetManagerUtil utils;
    private ListView mMansionsList;
    private TextView mBackButton;
    private Button mCancelButton;
    private IconResourceHelper mIconResourceHelper;
    public static final String INTENT_EXTRA_DATA_AUTODOWNLOAD = "extra_start_autodownload";
    public static final String INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION = "extra_start_autodownload_position";
    public static final String INTENT_EXTRA_MANSION_ID = "extra_mansion_id";
    /**
     * Backs the upgrade flag, the stored previous version code, the download-running status and
     * position, and the per-tour password-entered flags.
     */
    protected SharedPreferencesManager mSharedPreferencesManager = null;

    /**
     * Request codes for the activities launched from here; onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    public static final int SELECT_LANGUAGE_REQUEST_CODE = 100;
    public static final int DELETE_CONTENT_REQUEST_CODE = 101;
    public static final int DOWNLOAD_TOUR_REQUEST_CODE = 102;
    public static final int START_TOUR_REQUEST_CODE = 103;
    public static final int APP_PERMISSIONS_REQUEST = 105;
    public static final int TOUR_PERMISSIONS_REQUEST = 106;

    /**
     * Only one of these two maps is filled, chosen by enable_ride_feature; every lookup helper
     * below reads the map that matches the same flag.
     */
    private Map<String, TTour> mTourMap;
    private Map<String, TRide> mRideMap;
    private TMansion mMansion;
    private DownloadToursListAdapter mListAdapter;
    private TextView mSelectLanguage;
    private DialogFactory mDialogFactory;

    private ImageButton mMenuButton;

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity, the main thread, which is where deleteData must touch the views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Wipes the whole content storage directory, then reuses onTourInitialized to close the
     * progress dialog and rebuild the rows so that every tour now shows its content as missing.
     */
    private final Runnable deleteData = new Runnable() {
        public void run() {
            FileLog.d(TAG, TAG + "deleteData.run()");
            boolean result = utils.deleteFile(SmartMansion
                    .getContentStoragePath());
            Log.d(TAG, "wipe app content finished with result " + result);
            onTourInitialized();
        }
    };
    /**
     * Hands the app-name string resource to BaseActivity's constructor.
     */
    public DownloadToursPopupActivity() {
        super(R.string.app_name);
    }

    /**
     * Launches the new popup from the existing context
     *
     * @param context Existing context
     */
    public static void launchPopup(final Context context) {
        FileLog.d("DownloadTourView", "launchPopup");
        Intent newActivityIntent = new Intent(context, DownloadToursPopupActivity.class);
        // NEW_TASK is needed because the context may not be an Activity. Outside ride mode the
        // popup lists the default mansion, as the splash's lands-on branch does.
        newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!context.getResources().getBoolean(R.bool.enable_ride_feature)) {
            TMansion mansion = ((SmartMansionApplication) context.getApplicationContext()).getSmartMansionApp().getDefaultMansion();
            if (mansion != null) {
                newActivityIntent.putExtra(INTENT_EXTRA_MANSION_ID, mansion.getMansionId());
            }
        }
        context.startActivity(newActivityIntent);
    }

    /**
     * Launches the new popup for a result
     *
     * @param context     Existing activity context
     * @param requestCode request code that needs to be returned
     */
    public static void launchPopup(
            final Activity context,
            final int requestCode, final String mansionId) {
        FileLog.d("DownloadTourView", "launchPopup for result");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);
        // startActivityForResult only delivers a result for request codes of zero or more, so a
        // negative code is raised to 0; for example -5 becomes 0 and the caller still receives
        // onActivityResult.
        int localRequestCode = (requestCode < 0) ? 0 : requestCode;

        intent.putExtra(INTENT_EXTRA_MANSION_ID, mansionId);
        context.startActivityForResult(intent, localRequestCode);
    }

    /**
     * Launches the new popup for a result .
     *
     * @param context     Existing activity context
     * @param requestCode request code that needs to be returned
     */
    public static void launchPopup(
            final Activity context,
            final int requestCode, boolean autodownload,
            int position, final String mansionId) {
        FileLog.d("DownloadTourView", "launchPopup for result");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);
        int localRequestCode = (requestCode < 0) ? 0 : requestCode;

        // onCreate reads these three extras back and forwards the autodownload flag and position
        // to the list adapter.
        intent.putExtra(INTENT_EXTRA_DATA_AUTODOWNLOAD, autodownload);
        intent.putExtra(INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION, position);
        intent.putExtra(INTENT_EXTRA_MANSION_ID, mansionId);
        context.startActivityForResult(intent, localRequestCode);
    }

    /**
     * Empty hook that onCreate calls after the preferences manager exists and before the intent
     * extras are read; subclasses can override it.
     */
    protected void handleActivityCreation() {
    }

    /**
     * Collects whichever of the storage and the two location permissions are not yet granted. If
     * any are missing, the user is either shown an explanation first or asked straight away, and
     * the answer arrives in onRequestPermissionsResult under APP_PERMISSIONS_REQUEST. With
     * everything granted, the copy runs only when the upgrade flag is set or the version code has
     * increased.
     */
    private void checkAndDisplayPermissionDialog() {

        ArrayList<String> listPermissionsRequired = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsRequired.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsRequired.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsRequired.isEmpty()) {
            // Passing a correctly sized array lets toArray fill it in place rather than allocate
            // another.
            String[] permissions = new String[listPermissionsRequired.size()];
            permissions = listPermissionsRequired.toArray(permissions);
            if (mFeatureConfiguration.shouldShowPermissionExplanationDialog()) {
                showPermissionNeedDialog(permissions);
            } else {
                ActivityCompat.requestPermissions(mContext, permissions, APP_PERMISSIONS_REQUEST);
            }
        } else {
            // The upgrade flag is tested first, so when it is set isAppUpdated, which also stores
            // the current version code, is skipped; startTourCopyAndUnzipTask stores the version
            // code itself.
            if (getAppUpgradePrefs() || isAppUpdated()) {
                startTourCopyAndUnzipTask();
            }
        }
    }

    /**
     * Allow dismisses the dialog and then asks the system for the permissions; Deny only dismisses
     * it, so nothing is copied until the check runs again in a later onCreate.
     */
    private void showPermissionNeedDialog(final String[] permissions) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.permissions_dialog, null);
        final Button buttonDeny = (Button) dialogView.findViewById(R.id.button_deny);
        final Button buttonAllow = (Button) dialogView.findViewById(R.id.button_allow);
        TextView textView = (TextView) dialogView.findViewById(R.id.permission_message_text);
        // Only the message view is null-checked; the two buttons are expected to exist in the
        // layout.
        if (textView != null) {
            TypefaceUtils.setTypeFace(textView, Typeface.NORMAL);
            makePrivacyPolicyClickable(textView);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        final Dialog permissionAlert = alertDialogBuilder.create();

        buttonAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAlert.dismiss();
                ActivityCompat.requestPermissions(mContext, permissions, APP_PERMISSIONS_REQUEST);
            }
        });

        buttonDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAlert.dismiss();
            }
        });
        permissionAlert.show();
    }

    /**
     * Inserts the app name into the permission message, then turns the text between the "##"
     * tokens into a link-coloured, underlined, clickable span that opens the privacy policy.
     * LinkMovementMethod is needed for a ClickableSpan in a TextView to receive taps.
     */
    private void makePrivacyPolicyClickable(TextView view) {

        String appName = getString(R.string.app_name);
        String permissionMessage = getString(R.string.permission_message, appName);

        CharSequence spannableString = new SpanTokenHelper().setSpanBetweenTokens(permissionMessage, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.text_link)),
                new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        launchPrivacyPolicyWeb();
                    }
                });

        view.setText(spannableString);
        view.setGravity(Gravity.CENTER);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the privacy policy URL from resources in whatever app handles ACTION_VIEW for it.
     */
    public void launchPrivacyPolicyWeb() {
        String privacyPolicyWebUrl = getResources().getString(R.string.privacy_web_url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyWebUrl));
        startActivity(browserIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mContext = this;
        mDialogFactory = new DialogFactory();


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_tours);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");
        handleActivityCreation();

        // The extras are read only when the intent carries any, so the defaults above stay in
        // place otherwise.
        if (getIntent().getExtras() != null) {
            mStartAutodownload = getIntent().getBooleanExtra(INTENT_EXTRA_DATA_AUTODOWNLOAD, false);
            mStartAutodownloadPosition = getIntent().getIntExtra(
                    INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION, 0);
            mMansionId = getIntent().getStringExtra(INTENT_EXTRA_MANSION_ID);
        }

        // Without the ride feature a known mansion is required; with it, a user is required. If
        // either is missing the activity cancels and closes.
        if (!getResources().getBoolean(R.bool.enable_ride_feature)) {
            mMansion = (mMansionId != null) ? ((SmartMansionApplication)getApplication()).getSmartMansionApp().getMansion(mMansionId) : null;

            if (mMansion != null) {
                mTourMap = mMansion.getTourMap();
            } else {
                // The return stops the rest of onCreate, because getListData would otherwise
                // dereference a null map.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        } else {
            TUser user = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getUser();
            if (user != null) {
                 mRideMap = user.getTourMap();
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }


        // Must exist before the adapter is built, since getListData calls utils.exists for every
        // row.
        utils = new AssetManagerUtil(getApplicationContext());
        mIconResourceHelper = new IconResourceHelper(getResources(),
                getPackageName());

        mMansionsList = (ListView) findViewById(R.id.mantions_list);
        mMansionsList.setOnItemClickListener(this);
        mListAdapter = new DownloadToursListAdapter(this,
                R.layout.download_content_list_item, getListData(), mStartAutodownload, mStartAutodownloadPosition);
        mMansionsList.setAdapter(mListAdapter);

        mSelectLanguage = (TextView) findViewById(R.id.text_language);
        TypefaceUtils.setTypeFace(mSelectLanguage, Typeface.NORMAL);
        // A single configured language is shown as fixed text with no click handler, while several
        // entries make the label open the language selection popup.
        String[] localeArray = getResources().getStringArray(R.array.select_language_list);
        if (localeArray.length == 1) {
            String selectedLocalLang = localeArray[0];
            if (selectedLocalLang != null) {
                mSelectLanguage.setText(selectedLocalLang);
            }
        } else {
            mSelectLanguage.setOnClickListener(this);
        }

        mCancelButton = (Button) findViewById(R.id.download_tours_cancel);
        mCancelButton.setOnClickListener(this);

        mBackButton = (TextView) findViewById(R.id.back_button);
        // The back button is cleared of text.
        mBackButton.setText(null);

        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        TextView headText = (TextView) findViewById(R.id.text_download_header);
        TypefaceUtils.setTypeFace(headText, Typeface.BOLD);

        // Only the non-ride path sets mMansion, so ride mode always falls back to the generic
        // download header.
        if (mMansion != null) {
            headText.setText(mMansion.getName());
        } else {
            headText.setText(getResources().getString(R.string.download_header_text));
        }

        TextView text = (TextView) findViewById(R.id.text_select_language);
        TypefaceUtils.setTypeFace(text, Typeface.BOLD);

        // Sets up the sliding menu from BaseActivity and fills its frame with MainMenuFragment.
        initializeBaseView();
        setBehindContentView(R.layout.menu_frame);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MainMenuFragment()).commit();
        // full-screen touch mode for the sliding menu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Embedded content goes through the permission check and possible copy. Otherwise only an
        // increased version code triggers a wipe, shown behind a progress dialog and run 500 ms
        // later on the handler.
        if (mFeatureConfiguration != null && mFeatureConfiguration.isAppContentEmbedded()) {
            checkAndDisplayPermissionDialog();
        } else if (isAppUpdated()) {
            showProgress(true);
            mHandler.postDelayed(deleteData, 500);
        }

    }

    @Override
    protected void onResume() {
        // Reports a screen visit to the application's instrumentation on every resume, not only on
        // creation.
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id: menu toggle, download cancel, back and language selection; other
        // ids are ignored.
        final int viewId = view.getId();
        FileLog.d(TAG, "onClick : " + viewId);
        if (viewId == R.id.action_bar_menu_button) {
            getSlidingMenu().toggle();
        } else if (viewId == R.id.download_tours_cancel) {
            setResult(RESULT_CANCELED);
            onCancelPressed();
        } else if (viewId == R.id.back_button) {
            onBackPressed();
        } else if (viewId == R.id.text_language) {
            startSelectLanguageActivity();
        }
    }

    /**
     * Sends a click event and then asks the adapter to stop the download at its current
     * downloading position, but only while one is in progress.
     */
    public void onCancelPressed() {
        String trackingAction = "Download Cancel";
        String trackingCategory = TAG;
        sendClickEventTracking(trackingCategory, trackingAction);
        if (mListAdapter.isDownloadInProgress()) {
            if (mListAdapter != null) {
                mListAdapter.stopDownloadFile(mListAdapter.getDownloadingPosition());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        onCancelPressed();
        finish();
    }

    /**
     * Saves the running flag and the adapter's downloading position when a download is running or
     * the flag was already saved. Once stored as true the flag stays true, and each call
     * overwrites the saved position.
     */
    protected void handleActivityBackPress() {
        if (mSharedPreferencesManager != null && mListAdapter != null
                && (mSharedPreferencesManager.getBoolean("download_running_status", false) ||
                mListAdapter.isDownloadInProgress())) {
            mSharedPreferencesManager.putBoolean("download_running_status", true);
            mSharedPreferencesManager.putInt("download_running_position",
                    mListAdapter.getDownloadingPosition());
            mSharedPreferencesManager.commit();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        // Handles results from the language popup, the delete confirmation popup and TourActivity.
        switch (requestCode) {
            case SELECT_LANGUAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The extra key has to match the one the language popup puts in its result
                    // intent.
                    String selectedLanguaage = data.getStringExtra("selectedlanguageextra");
                    if (selectedLanguaage != null) {
                        mSelectLanguage.setText(selectedLanguaage);
                    }
                }
                break;
            case DELETE_CONTENT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        // The position and tour name are the values that
                        // showDeleteConfirmationPopup passed to PopupActivity, returned under
                        // these keys.
                        int position = data.getExtras().getInt("extraintparams");
                        String text = data.getExtras().getString("extratextparams");
                        if (text != null) {
                            deleteContent(text, position);
                        }
                    }
                }
                break;
            case START_TOUR_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A missing result intent counts as no switch, so the activity simply
                    // finishes.
                    boolean isSwitchTourCase = (data != null) ? data.getBooleanExtra("extra_tour_switch_command", false) : false;
                    if (isSwitchTourCase) {
                        // Opens the paired tour through goToTour, so its content and password
                        // checks still apply.
                        switchTour(data.getStringExtra("extra_mansion_tour_name"));
                    } else {
                        finish();
                    }
                }
            default:
                break;
        }
    }

    /**
     * Builds one row per ride, or per tour whose type is not "demo" (case ignored), marking each
     * row by whether its content path exists on disk. Ride rows use a fixed English icon and the
     * ride name for both name fields; tour rows look up the icon drawable by name and show the
     * display name. Row order follows the map's values() order.
     */
    private ArrayList<DownloadTourListItem> getListData() {
        ArrayList<DownloadTourListItem> listItem = new ArrayList<DownloadTourListItem>();
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            for (TRide ride : mRideMap.values()) {
                boolean status = utils.exists(ride.getContentPath());
                listItem.add(new DownloadTourListItem(R.drawable.language_english, ride.getName(), ride.getName(), status, false, false, false));
            }
        } else {
            for (TTour tour : mTourMap.values()) {
                if (!"demo".equalsIgnoreCase(tour.getTourType())) {
                    boolean status = utils.exists(tour.getContentPath());
                    listItem.add(new DownloadTourListItem(mIconResourceHelper.getDrawableIdentifier(tour.getIcon()),
                            tour.getName(), tour.getDisplayName(), status, false, false, false));
                }
            }
        }
        return listItem;
    }

    private void startSelectLanguageActivity() {
        sendClickEventTracking(TAG, "Select Language");
        SelectLanguagePopupActivity.launchPopup(this, SELECT_LANGUAGE_REQUEST_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileLog.d(TAG, "onItemClick called ");
    }

    /**
     * goToTour may start TourActivity or show the download dialog; RESULT_OK is set afterwards in
     * either case.
     */
    public void downloadComplete(String tourName) {
        goToTour(tourName);
        // Just indicate activity the download was successful
        setResult(RESULT_OK);
    }

    /**
     * Picks one of three outcomes: with no content on disk it shows the download dialog; with a
     * non-empty password not yet entered for this tour it shows the password dialog; otherwise it
     * goes straight through handlePasswordEntry as if the password were valid.
     */
    public void goToTour(String tourName) {
        if (isContentAvailable(tourName)) {
            String tourPassword = getTourPassword(tourName);
            if (!TextUtils.isEmpty(tourPassword) && !getTourPasswordEntryPreference(tourName)) {
                authenticateUserWithPassword(tourName, tourPassword);
            } else {
                handlePasswordEntry(true, tourName);
            }
        } else {
            showDownloadTourDialog();
        }
    }

    /**
     * Every tour gets the same configured password resource; an empty value means goToTour never
     * prompts.
     */
    public String getTourPassword(String tourName) {
        return mContext.getResources().getString(R.string.customer_password);
    }

    /**
     * Deletes the tour's content directory and tells the adapter whether deletion worked for that
     * row; a tour unknown to the map has a null path, and then nothing happens.
     */
    public void deleteContent(String tourName, int position) {
        String path = getContentPath(tourName);
        if (!TextUtils.isEmpty(path)) {
            boolean status = utils.deleteFile(path);
            if (mListAdapter != null) {
                mListAdapter.refreshView(status, position);
            }
        }
    }

    /**
     * Asks the user to confirm deleting the content of a tour.
     *
     * @param position list position of the tour
     */
    public void showDeleteConfirmationPopup(String tourName, String messageText, final int position) {
        FileLog.d(TAG, "showComingUpPopup ");
        if (NetworkUtils.checkNetworkConnection(mContext)) {
            String headLine = getString(R.string.popup_delete_tour_tittle_text, tourName);
            PopupActivity.launchPopup(this, headLine, true,
                    R.string.popup_delete_tour_message_text,
                    R.string.popup_cancel, R.string.popup_button_ok, true, messageText, DELETE_CONTENT_REQUEST_CODE, position);
        } else {
            NetworkUtils.showNetworkPopup(mContext);
        }
    }

    @Override
    public boolean sendEventTracking(String category, String action) {
        return ((SmartMansionApplication) getApplicationContext())
                .getInstrumentation().event(category, action);
    }

    @Override
    public boolean sendClickEventTracking(String category, String action) {
        return ((SmartMansionApplication) getApplicationContext())
                .getInstrumentation().buttonClick(category, action);
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE or View.GONE, for the cancel button.
     */
    public void toggleDownloadCancel(int value) {
        mCancelButton.setVisibility(value);
    }


    /**
     * Returns false for a tour missing from the active map, whose path is null, and otherwise
     * whether its content path exists.
     */
    public boolean isContentAvailable(String tourName) {

        String contentPath = getContentPath(tourName);
        FileLog.d(TAG, "isContentAvailable called for path " + contentPath);

        if (TextUtils.isEmpty(contentPath)) {
            return false;
        }
        boolean status = utils.exists(contentPath);
        FileLog.d(TAG, "isContentAvailable returns " + status);
        return status;
    }

    /**
     * Starts TourActivity for a result so that onActivityResult can either finish this list or
     * switch to a paired tour.
     */
    private void goToTour(final String mansionId, String tourDirName, boolean isAutoplayAudio) {
        Intent tourIntent = new Intent(mContext, TourActivity.class);
        tourIntent.putExtra(INTENT_EXTRA_MANSION_ID, mansionId);
        tourIntent.putExtra("extra_mansion_tour_name", tourDirName);
        tourIntent.putExtra("extra_autoplay_audio", isAutoplayAudio);
        startActivityForResult(tourIntent, START_TOUR_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Granted app permissions resume the embedded copy, granted tour permissions the adapter's
        // pending open or download. A denial only shows a toast.
        if (requestCode == APP_PERMISSIONS_REQUEST) {
            // A grant with embedded content starts the copy; otherwise it resumes the adapter's
            // pending tour open.
            if (isAllPermissionsGranted(grantResults)) {
                if (mFeatureConfiguration.isAppContentEmbedded()) {
                    startTourCopyAndUnzipTask();
                } else {
                    mListAdapter.goToTour();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        } else {
            if (requestCode == TOUR_PERMISSIONS_REQUEST) {
                if (isAllPermissionsGranted(grantResults)) {
                    Toast.makeText(this, getResources().getString(R.string.permission_grant_message), Toast.LENGTH_LONG).show();
                    mListAdapter.goToTour();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Stores the current version code and clears the upgrade flag before starting, so a later
     * onCreate does not repeat the copy; the progress dialog stays up until a TourUnzipManager
     * callback hides it.
     */
    private void startTourCopyAndUnzipTask() {
        updateAppVersion();
        setAppUpgradePrefs(false);
        showProgress(true);
        new TourUnzipManager(getApplication(), this).copyAndUnzipTour();
    }

    /**
     * The same message and dialog are used for showing and hiding; this activity is the dialog's
     * cancel listener, which only logs.
     */
    private void showProgress(boolean show) {
        String message = getResources().getString(R.string.please_wait_tour_initialization);
        mDialogFactory.showProgressDialog(message, show, this, this);
    }

    @Override
    public void onTourInitializationFailed() {
        showProgress(false);
    }

    @Override
    public void onTourInitialized() {
        showProgress(false);
        if (mListAdapter != null) {
            mListAdapter.setListData(getListData());
            mListAdapter.refreshView();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Log.d(TAG, TAG + "onCancel called for progress dialog");
    }

    /**
     * An empty result array, which Android returns when the request is interrupted, counts as not
     * granted. For example, [0, -1] stops at the second entry, since PERMISSION_GRANTED is 0, and
     * returns false.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean allPermissionsGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }
        return allPermissionsGranted;
    }

    /**
     * True only when the configuration allows wiping embedded content on upgrade and the stored
     * upgrade flag is set.
     */
    protected boolean getAppUpgradePrefs() {
        Log.d(TAG, "getAppUpgradePrefs");
        return getResources().getBoolean(R.bool.wipe_app_content_embedded_on_upgrade) &&
                mSharedPreferencesManager != null &&
                mSharedPreferencesManager.getBoolean("is_app_upgraded", false);
    }

    protected void setAppUpgradePrefs(boolean value) {
        Log.d(TAG, "setAppUpgradePrefs");
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("is_app_upgraded", value);
            mSharedPreferencesManager.apply();
        }
    }

    /**
     * Compares the installed versionCode with the stored previous one, which defaults to the
     * configured last_version_code. With last_version_code 10 and nothing stored, the previous
     * value is 10, so the result is false even for version 12; with 11 stored and version 12
     * installed it is true. It then always stores the current code, so a second call returns
     * false.
     */
    protected boolean isAppUpdated() {
        int currentAppVersionCode;
        boolean isAppUpdated = false;
        Log.d(TAG, "isAppUpdated called");

        try {

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                currentAppVersionCode = packageInfo.versionCode;
                int lastVersionCode = getResources().getInteger(R.integer.last_version_code);
                Log.d(TAG, "Current app version code is" + currentAppVersionCode + " configured versionCode:" + lastVersionCode);

                int previousAppVersionCode = getPreviousAppVersionCode(lastVersionCode);
                if (previousAppVersionCode != lastVersionCode && currentAppVersionCode > previousAppVersionCode) {
                    isAppUpdated = true;
                }
                updateAppVersion();
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
        }
        Log.d(TAG, "isAppUpdated return with " + isAppUpdated);
        return isAppUpdated;
    }

    /**
     * Returns the stored previous version, or the given default when nothing is stored or the
     * manager is null.
     */
    protected int getPreviousAppVersionCode(int defaultCode) {
        Log.d(TAG, "getPreviousAppVersionCode");
        if (mSharedPreferencesManager != null) {
            defaultCode = mSharedPreferencesManager.getInt("previous_app_version", defaultCode);
        }
        Log.d(TAG, "getPreviousAppVersionCode return " + defaultCode);
        return defaultCode;
    }

    /**
     * Records the installed versionCode as the previous version for the next isAppUpdated check.
     */
    protected void updateAppVersion() {
        Log.d(TAG, "updateAppVersion");
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                mSharedPreferencesManager.putInt("previous_app_version", packageInfo.versionCode);
                mSharedPreferencesManager.apply();
                Log.d(TAG, "updateAppVersion with value " + mSharedPreferencesManager.getInt("previous_app_version", -1));
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing for an invalid entry or a tour missing from the map. A valid entry records the
     * per-tour flag so later opens skip the prompt, then starts the tour with its mansion id, tour
     * name and the autoplay setting.
     */
    protected void handlePasswordEntry(boolean isPasswordValid, String tourName) {
        Log.d(TAG, "handlePasswordEntry for " + tourName + " as valid " + isPasswordValid);
        String mansionTourName = getTourName(tourName);

        if (isPasswordValid && !TextUtils.isEmpty(mansionTourName)) {
            setTourPasswordEntryPreference(true, tourName);
            goToTour(getMansionId(tourName), mansionTourName, mFeatureConfiguration.isAutoPlayAudioEnabled()); // download completed so move to tour
        }
    }

    /**
     * Stores the flag under a key built from the tour name, for example
     * "valid_password_already_entered_T1" for tour T1, and commits it synchronously.
     */
    protected void setTourPasswordEntryPreference(boolean value, String tourName) {
        String key = "valid_password_already_entered".concat("_").concat(tourName);
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(key, value);
            mSharedPreferencesManager.commit();
        }
    }

    protected boolean getTourPasswordEntryPreference(String tourName) {
        boolean isAlreadyEntered = false;
        String key = "valid_password_already_entered".concat("_").concat(tourName);
        if (mSharedPreferencesManager != null) {
            isAlreadyEntered = mSharedPreferencesManager.getBoolean(key, false);
        }
        return isAlreadyEntered;
    }

    /**
     * OK stays disabled until at least four characters are typed. The typed text is compared with
     * the password ignoring case: a match opens the tour and closes the dialog, while a mismatch
     * shows the wrong-password text and leaves the dialog open.
     */
    public void authenticateUserWithPassword(final String tourName, final String password) {
        FileLog.d(TAG, "DownloadTourViewauthenticateUserWithPassword called ");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.password_entry_dialog, null);
        Button cancelbutton = (Button) dialogView.findViewById(R.id.enter_password_cancel);
        final Button okbutton = (Button) dialogView.findViewById(R.id.enter_password_ok);
        final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.passwordEdit);
        final TextView wrongPasswordtext = (TextView) dialogView
                .findViewById(R.id.wrong_password_text);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setView(dialogView);

        final Dialog passwordEntryAlert = alertDialogBuilder.create();

        // Setting the Tittle hide for Dialog
        passwordEntryAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        okbutton.setEnabled(false);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                if (passwordEditText != null && passwordEditText.getText() != null &&
                        passwordEditText.getText().toString().equalsIgnoreCase(password)) {
                    handlePasswordEntry(true, tourName);
                   passwordEntryAlert.dismiss();

                } else {
                    handlePasswordEntry(false, tourName);
                    if (wrongPasswordtext != null) {
                        wrongPasswordtext.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                passwordEntryAlert.dismiss();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example "abc" keeps OK disabled and "abcd" enables it; deleting back to
                // three characters disables it again.
                if (s != null && s.toString().length() >= 4) {
                    okbutton.setEnabled(true);
                } else {
                    okbutton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                //Not interested
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Not interested
            }
        });
        // On API levels up to KITKAT_WATCH the dialog window gets a transparent background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            if (passwordEntryAlert.getWindow() != null) {
                passwordEntryAlert.getWindow().setBackgroundDrawable(
                        new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
            }
        }
        passwordEntryAlert.show();
    }

    /**
     * Hides the soft keyboard using the window token of the given view; a null view is ignored.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Maps each of the four named tours to its fixed counterpart, ignoring case, and opens it
     * through goToTour; any other name, or an empty one, does nothing.
     */
    public void switchTour(final String tourName) {
        if (!TextUtils.isEmpty(tourName)) {
            if (tourName.equalsIgnoreCase("Route1_Penang_Hill")) {
                goToTour("Route_1_Kek_Lok_Si");
            } else if (tourName.equalsIgnoreCase("Route_2_Penang_Hill")) {
                goToTour("Route_2_Kek_Lok_Si");
            } else if (tourName.equalsIgnoreCase("Route_1_Kek_Lok_Si")) {
                goToTour("Route1_Penang_Hill");
            } else if (tourName.equalsIgnoreCase("Route_2_Kek_Lok_Si")) {
                goToTour("Route_2_Penang_Hill");
            }
        }
    }

    /**
     * Only informs the user that content is missing, with a single OK button that dismisses it.
     */
    private void showDownloadTourDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.popup_download_title_text));
        builder.setMessage(getString(R.string.popup_download_message_text));
        builder.setPositiveButton(getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns the entry's name from the map chosen by the ride flag, or null when the map is null
     * or empty or the key is missing.
     */
    public String getTourName(final String tourName) {
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty()) {
               return (mRideMap.containsKey(tourName)) ? mRideMap.get(tourName).getName() : null;
            }
        } else {
            if (mTourMap != null && !mTourMap.isEmpty()) {
                return (mTourMap.containsKey(tourName)) ? mTourMap.get(tourName).getName() : null;
            }
        }
    return null;
    }

    /**
     * Same lookup pattern as getTourName, returning the entry's download path.
     */
    public String getDownloadPath(final String tourName) {
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty()) {
                return (mRideMap.containsKey(tourName)) ? mRideMap.get(tourName).getDownloadPath() : null;
            }
        } else {
            if (mTourMap != null && !mTourMap.isEmpty()) {
                return (mTourMap.containsKey(tourName)) ? mTourMap.get(tourName).getDownloadPath() : null;
            }
        }
        return null;
    }

    /**
     * In ride mode the mansion id is always an empty string; otherwise it comes from the tour map,
     * or is null when not found.
     */
    public String getMansionId(final String tourName) {
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            return "";
        }
        if (mTourMap != null && !mTourMap.isEmpty()) {
            return (mTourMap.containsKey(tourName)) ? mTourMap.get(tourName).getMansionId() : null;
        }
        return null;
    }

    /**
     * Same lookup pattern, returning the content path that isContentAvailable and deleteContent
     * depend on.
     */
    public String getContentPath(final String tourName) {
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty()) {
                return (mRideMap.containsKey(tourName)) ? mRideMap.get(tourName).getContentPath() : null;
            }
        } else {
            if (mTourMap != null && !mTourMap.isEmpty()) {
                return (mTourMap.containsKey(tourName)) ? mTourMap.get(tourName).getContentPath() : null;
            }
        }
        return null;
    }
}
