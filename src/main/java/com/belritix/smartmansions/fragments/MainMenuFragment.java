/*
 * Builds the app's sliding side menu and turns taps on its entries into navigation.
 * createMenuAdapter registers every entry under its string resource id and passes this fragment as
 * the adapter's callback, so the adapter can ask isMenuItemVisible, isMenuItemEnabled and
 * isMenuItemSelected about each id; onListItemClick dispatches on the same ids. mActivity is
 * captured in onCreate, and mFeatureSet and mSharedPreferencesManager are set in
 * onActivityCreated, so both must run before clicks or visibility queries arrive. Most actions
 * first close the panel, some also finish the host unless it is the current home screen, and
 * network-backed ones check connectivity first. Logout goes through a confirmation dialog whose
 * buttons call back into onClick.
 */
package com.belritix.smartmansions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.DonateActivity;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.tools.MainMenuListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 *
 * Main Menu/Navigation Fragment
 *
 */
public class MainMenuFragment extends ListFragment implements IConstants, MainMenuListAdapter.SlidingMenuItemInterface, DialogInterface.OnClickListener  {

    /**
     * Used as the log tag and, in most click helpers, also as the label of the tracked click
     * event.
     */
    public static final String TAG = "MainMenuView";
    /**
     * Only read when the header row is tapped; nulled in onDestroy so the destroyed fragment holds
     * no menu reference.
     */
    protected SlidingMenu mSlidingMenu;
    private Activity mActivity;
    private ShareUtils mShareUtils;
    /**
     * Created in onActivityCreated; clearUserAuthentication skips its preference work while this
     * is still null.
     */
    SharedPreferencesManager mSharedPreferencesManager;
    ImageView mMenuBottomImage;
    /**
     * Holds a string resource id, the same key used for menu items, so isMenuItemSelected can
     * compare it directly; the tour entry counts as selected until setActiveItemStringId changes
     * it.
     */
    protected int mActiveItemStringId = R.string.menu_btn_tour;


    /**
     * feature config variables from activity
     */
    private FeatureConfiguration mFeatureSet;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is attached by onCreate, so this is the host activity; every later helper
        // uses this reference instead of calling getActivity each time.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout's root layout params are not
        // applied against the container.
        return inflater.inflate(R.layout.sliding_menu_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Share and email intents are built by this helper, which is bound to the application
        // rather than the activity.
        mShareUtils = ShareUtils.getInstance(mActivity.getApplication());
        mSharedPreferencesManager = new SharedPreferencesManager(mActivity.getApplicationContext(), "smartmantionsprefsfile");

        // Looked up through the activity, not the fragment view, so the image must be part of the
        // activity's view hierarchy once the fragment view is attached.
        mMenuBottomImage = (ImageView) mActivity.findViewById(R.id.sliding_menu_bottom_image);

        mMenuBottomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the web page needs a connection; without one a network popup is shown
                // and nothing is launched.
                if(NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    goToDeveloperWeb();
                }else{
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            }
        });

        // Must be assigned before the adapter is built and refreshed, because isMenuItemVisible,
        // reachable through the adapter callback, dereferences mFeatureSet without a null check.
        mFeatureSet = ((SmartMansionApplication)mActivity.getApplication()).getFeatureConfiguration();

        // The adapter is filled and refreshed before it is attached, so the list never shows an
        // unfiltered set of entries.
        MainMenuListAdapter menuAdapter = createMenuAdapter();
        menuAdapter.refresh();
        setListAdapter(menuAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the menu reference so header taps after destruction do nothing.
        mSlidingMenu = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Guards against taps arriving when no host activity was captured.
        if (mActivity != null) {
            // Item ids are the string resource ids given as the first argument in
            // createMenuAdapter; -1 is reserved for the header row, which only returns to the
            // content view.
            long itemId = getListAdapter().getItemId(position);
            if (itemId == -1) { // Header
                if (mSlidingMenu != null) {
                    mSlidingMenu.showContent();
                }
            } else if (itemId == R.string.menu_btn_tour) {
                onHomeMenuClick();
            } else if (itemId == R.string.menu_btn_explore) {
                toggleMenuView();
                goToLearn();
            } else if (itemId == R.string.menu_btn_about_us) {
                toggleMenuView();
                goToAboutUs();
            } else if (itemId == R.string.menu_btn_events) {
                toggleMenuView();
                goToEvents();
            } else if (itemId == R.string.menu_btn_feedback) {
                // Feedback, share, chat, call, offices, logout and donate only close the panel and
                // keep the host activity; the other entries use toggleMenuView, which may also
                // finish it.
                toggleMenu();
                if(NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    goToAppFeedback();
                }else{
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_join_support) {
                // The join-and-support page opens in an external browser here; its URL comes from
                // a string resource.
                toggleMenuView();
                if(NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    goToWebsite(getResources().getString(R.string.url_join_and_support));
                }else{
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_share) {
                toggleMenu();

                // Share checks the network before the storage permission, so an offline device
                // sees only the network popup.
                if(NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                    checkPermissionAndGoToShare();

                }else{
                    NetworkUtils.showNetworkPopup(mActivity);
                }
            } else if (itemId == R.string.menu_btn_download) {
                toggleMenuView();
                goToManageMyDownloads();
            } else if (itemId == R.string.menu_btn_chat) {
                toggleMenu();
                goToChatWindow(true);
            }else if (itemId == R.string.menu_btn_call) {
                toggleMenu();
                // The number to dial comes from a string resource.
                makeCallToNumber(getResources().getString(R.string.mobile_call_to));

            }else if (itemId == R.string.menu_btn_office) {
                toggleMenu();
                goToEagleRiderOfficesWeb();

            }else if (itemId == R.string.menu_btn_logout) {
                toggleMenu();
                showLogoutWarningPopup();

            }else if (itemId == R.string.menu_btn_donate) {
                toggleMenu();
                startActivity(new Intent(mActivity, DonateActivity.class));

            }else if (itemId == R.string.menu_btn_getting_here) {
                toggleMenuView();
                // Index 0 picks the first entry of the mansions direction array.
                goToDirections(0);

            }else if (itemId == R.string.menu_btn_map) {
                 /**Go to the web page of this item */
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_ONE);

            }else if (itemId == R.string.menu_btn_city_guide) {
                // The seven web-page entries map in order to AppConfig.MENU_ORDER_MENU_ONE to
                // MENU_ORDER_MENU_SEVEN, which goToMenuAction turns into a URL.
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_TWO);

            }else if (itemId == R.string.menu_btn_extra_info) {
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_THREE);

            }else if (itemId == R.string.menu_btn_decide_tour) {
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_FOUR);

            }else if (itemId == R.string.menu_btn_restaurants) {
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_FIVE);

            }else if (itemId == R.string.menu_btn_resources_for_disabled) {
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_SIX);

            }else if (itemId == R.string.menu_btn_resources_for_seniors) {
                toggleMenuView();
                goToMenuAction(AppConfig.MENU_ORDER_MENU_SEVEN);

            }
        }

    }

    /**
     * Toggle menu and finish current activity if needed
     * Common actions for certain menu items
     */
    private void toggleMenuView() {
        // The panel is closed before the host may be finished, so the menu is collapsed even when
        // the host stays.
        toggleMenu();
        finishActivityIfNeeded();
    }

    /**
     * on home/tours button click action
     */
    private void onHomeMenuClick() {
        // Floor and tour maps handle home themselves, a tour screen backs out, and otherwise the
        // host is finished unless it is already the home screen chosen by the feature flags.
        toggleMenu();
        if (FloorMapActivity.class.isInstance(mActivity)) {

            ((FloorMapActivity)mActivity).onMenuHomePressed();

        } else if (TourMapActivity.class.isInstance(mActivity)) {

            ((TourMapActivity)mActivity).onMenuHomePressed();

        } else if (TourActivity.class.isInstance(mActivity)) {

            // A tour screen returns through its normal back handling instead of being finished
            // directly.
            mActivity.onBackPressed();

        } else if (mFeatureSet.isLandsOnDownloadScreenEnabled()){

            // home for tours listing
            if (!DownloadToursPopupActivity.class.isInstance(mActivity)) {
                // With the download-screen feature on, that popup is home; for example a
                // settings-style host is finished while the popup itself stays open.
                mActivity.finish();
            }

        } else if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
            // Here the download-screen feature is checked before the new-home-screen flag, the
            // reverse of finishActivityIfNeeded; with both on, home is the download popup.
            if (!MansionSelectionActivity.class.isInstance(getActivity())) {
                mActivity.finish();
            }
        } else {
            // With neither flag on, HomeActivity is home and any other non-map, non-tour host is
            // finished.
            if (!HomeActivity.class.isInstance(mActivity)) {
                mActivity.finish();
            }

        }
    }

    private void goToAboutUs() {
        FileLog.d(TAG, "goToAboutUs");
        // Button-click tracking with the fragment's tag as label, followed by InformationActivity
        // showing the local page named in the DisplayInfo extra.
        sendClickEventTracking("About Us", TAG);
        Intent browseintent = new Intent(mActivity, InformationActivity.class);
        browseintent.putExtra("DisplayInfo", "ElmsAboutUs.html");
        startActivity(browseintent);
    }

    /**
     * When isexternal is true the URL opens in an outside viewer via ACTION_VIEW; otherwise
     * InformationActivity loads it, with DisplayWebInfo marking DisplayInfo as a web address
     * rather than a page name.
     */
    private void goToChatWindow(boolean isexternal) {

        String urlString = getResources().getString(R.string.main_menu_chat_web_url);

        FileLog.d(TAG, "goToChatWindow -" + urlString);

        // Unlike the other helpers, the tracked label here is the URL itself.
        sendClickEventTracking("Visit ActionShow Website", urlString);

        if (isexternal) {

            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlString)));
        } else {
            Intent browseintent = new Intent(getActivity(), InformationActivity.class);
            browseintent.putExtra("DisplayInfo", urlString);
            browseintent.putExtra("DisplayWebInfo", true);
            startActivity(browseintent);
        }
    }

    /**
     * show the explore page
     */
    private void goToLearn() {
        FileLog.d(TAG, "goToLearn");
        // Opens the explore page as a local page inside InformationActivity.
        sendClickEventTracking("Explore", TAG);
        Intent browseintent = new Intent(mActivity, InformationActivity.class);
        browseintent.putExtra("DisplayInfo", "ElmsLearn.html");
        startActivity(browseintent);
    }

    /**
     * show the events page
     */
    private void goToEvents() {
        FileLog.d(TAG, "goToEvents");
        // Opens the events page as a local page inside InformationActivity.
        sendClickEventTracking("Events", TAG);
        Intent browseintent = new Intent(mActivity, InformationActivity.class);
        browseintent.putExtra("DisplayInfo", "ElmsEvents.html");
        startActivity(browseintent);
    }

    /**
     * show the join and support page
     */
    private void goToJointAndSupport() {
        FileLog.d(TAG, "goToJointAndSupport");
        // Opens the support page as a local page inside InformationActivity.
        sendClickEventTracking("Joint and Support", TAG);
        Intent browseintent = new Intent(mActivity, InformationActivity.class);
        browseintent.putExtra("DisplayInfo", "ElmsSupport.html");
        startActivity(browseintent);
    }


    private void checkPermissionAndGoToShare() {
        // Sharing needs write access to external storage; when it is already granted the share
        // starts at once.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used so the answer arrives in this
            // fragment's onRequestPermissionsResult; request code 105 must match the check there.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    105);
        } else {
            goToShare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the share request code is handled; other codes are ignored.
        if (requestCode == 105) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToShare();
            } else {
                Toast.makeText(mActivity, getResources().getString(R.string.share_permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void goToShare() {
        FileLog.d(TAG, "goToShare");
        sendClickEventTracking("Share", TAG);
        // The share intent carries the splash-screen drawable plus title, message and subject
        // texts; a null intent means nothing is shown.
        Intent itnt = mShareUtils.shareFile(R.drawable.splash_screen, getResources().getString(R.string.share_title_text), getResources().getString(R.string.share_message_text), getResources().getString(R.string.share_subject));
        if (itnt != null) {
            try {
                // Wrapped in a chooser so the user picks the sharing app; if no app can take it
                // the exception becomes a short toast.
                startActivity(Intent.createChooser(itnt, getResources().getString(R.string.share_title_text)));
                FileLog.i(TAG, "Finished sharing file...");
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed to share ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * email
     */
    private void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        sendClickEventTracking("AppFeedback", TAG);
        // The email intent takes recipient, body and subject from string resources; a null intent
        // means nothing is shown.
        Intent itnt = mShareUtils.sendEmail(getResources().getString(R.string.app_feedback_mail_to), getResources().getString(R.string.app_feedback_email_text), getResources().getString(R.string.app_feedback_subject_text));
        if (itnt != null) {
            try {
                startActivity(Intent.createChooser(itnt, getResources().getString(R.string.app_feedback_title_text)));
                // The message is passed in the tag position and the message is empty.
                FileLog.i("Finished sending email...", "");
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * go to download tours
     */
    private void goToManageMyDownloads() {
        FileLog.d(TAG, "goToManageMyDownloads ");
        sendClickEventTracking("Download Tours", TAG);
        // The popup is launched through its own static helper with the host activity.
        DownloadToursPopupActivity.launchPopup(mActivity);
    }

    /**
     * open/close the side menu panel
     */
    private void toggleMenu() {
        // Only hosts that are BaseActivity own a sliding menu; for any other host this does
        // nothing and the chosen action still runs.
        if (BaseActivity.class.isInstance(mActivity)) {
            ((BaseActivity) mActivity).getSlidingMenu().toggle();
        }
    }

    /**
     * go to the developer web page
     */
    private void goToDeveloperWeb() {

        // The developer page URL comes from a string resource and opens in an external viewer.
        String urlString = getResources().getString(R.string.main_menu_developer_web_url);

        FileLog.d(TAG, "goToDeveloperWeb -" + urlString);
        sendClickEventTracking("Visit ActionShow Website", TAG);
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlString)));

    }

    private void goToWebsite(String urlString) {

        // Any URL passed in opens with ACTION_VIEW in whichever app handles it.
        FileLog.d(TAG, "goToWebsite -" + urlString);
        sendClickEventTracking("Visit ActionShow Website", TAG);
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlString)));

    }

    /**
     * Make a log out warning popup
     */
    protected void showLogoutWarningPopup() {
        // Both buttons use this fragment as listener, so the choice is handled in onClick.
        if (mActivity != null) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.logout_warning_title)
                    .setMessage(R.string.logout_warning_message)
                    .setPositiveButton(R.string.popup_button_ok, this)
                    .setNegativeButton(R.string.popup_cancel, this)
                    .show();
        }
    }

    /**
     * open map directions to the mansion at the given index of the directions list
     */
    private void goToDirections(int mansionIndex) {
        FileLog.d(TAG, "goToDirections for mansion at " + mansionIndex);

        // Stays null when the index is past the end of the array, in which case nothing is opened.
        String location = null;
        String[] mansionDirList = getResources().getStringArray(R.array.mansions_direction_list);
        // For example, with a two-entry array index 0 yields entry 0 and index 2 yields no
        // location.
        if(mansionIndex<mansionDirList.length){
            location = mansionDirList[mansionIndex];
        }
        if (location != null) {
            FileLog.d(TAG, "goToDirections for mansion with location " + location);
            // The location string is appended to the maps URL as the destination address exactly
            // as stored in the resource.
            String url = "http://maps.google.com/maps?daddr=" + location;
            Uri gmmIntentUri = Uri.parse(url);
            Intent itnt = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try {
                // A chooser lets the user pick the maps app; if that throws, a toast is shown and
                // the plain view intent is started directly.
                startActivity(Intent.createChooser(itnt, getResources().getString(R.string.direction_tittle_text)));
                FileLog.i(TAG, "Finished with direction...");
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed for direction feature ", Toast.LENGTH_SHORT).show();
                startActivity(itnt);
            }
        }
    }

    /**
     * Send an event tracking
     *
     * @param action
     * @param label
     * @return
     */
    protected boolean sendEventTracking(String action, String label) {
        // The application context is cast to SmartMansionApplication to reach its instrumentation;
        // the boolean is whatever event() returns.
        return ((SmartMansionApplication) mActivity.getApplicationContext()).getInstrumentation().event(action, label);
    }

    protected boolean sendClickEventTracking(String action, String label) {
        // Same as sendEventTracking but records a button click through buttonClick().
        return ((SmartMansionApplication) mActivity.getApplicationContext()).getInstrumentation().buttonClick(action, label);
    }

    private void finishActivityIfNeeded() {

        // mFeatureSet is null until onActivityCreated has run. In that case, as with both flags
        // off, only HomeActivity counts as home. Here the new-home-screen flag is checked before
        // the download-screen feature.
        if (mFeatureSet != null) {

            // For example, with both flags on and a DownloadToursPopupActivity host, the host is
            // finished, because only MansionSelectionActivity counts as home once the new home
            // screen flag is set.
            if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                if (!MansionSelectionActivity.class.isInstance(getActivity())) {
                    mActivity.finish();
                }
            } else if (mFeatureSet.isLandsOnDownloadScreenEnabled()) {
                if (!DownloadToursPopupActivity.class.isInstance(getActivity())) {
                    mActivity.finish();
                }
            } else if (!HomeActivity.class.isInstance(getActivity())) {
                mActivity.finish();
            }

        } else if (!HomeActivity.class.isInstance(getActivity())) {
            mActivity.finish();
        }
    }

    /**
     * Launch an activity, found by package name
     *
     * @param packageName
     */
    public void launchApplicationByPackageName(String packageName) {
        // getLaunchIntentForPackage returns null when no launchable activity exists for the
        // package, which sends control to the store fallbacks.
        PackageManager manager = mActivity.getPackageManager();
        Intent launcher = manager.getLaunchIntentForPackage(packageName);
        if (launcher != null) {

            // NEW_TASK lets the other app start in its own task.
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(launcher);

        } else {
            /**
             * If there is no such app, probably not installed yet
             */

            /**
             * Before trying to launch the web store, try to launch the
             * intent-based store app
             */
            if (launchPlayStoreApp() == true) {
                // The store app opened, so the web store is not tried.
                return;
            }
            /**
             * There is no Store App, so fall back to the web store
             */
            launchPlayStoreWeb();
        }

    }

    /**
     * Launch a Play Store app, with this app displayed
     */
    public void launchPlayStore() {
        /**
         * Before trying to launch the web store, try to launch the
         * intent-based store app
         */
        if (launchPlayStoreApp() == true) {
            // The store app opened, so the web store is not tried.
            return;
        }
        /**
         * There is no Store App, so fall back to the web store
         */
        launchPlayStoreWeb();
    }

    /**
     * Store-app URI prefix; the package id is appended to form the details link.
     */
    static final String DEVICE_STORE_PREAMBLE = "market://details?id=";

    /**
     * Returns false on any exception from startActivity, such as no app handling the store URI,
     * which lets callers fall back to the web store.
     */
    private boolean launchPlayStoreApp() {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE + PACKAGE_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Web store URL prefix; the same package id is appended as the id query value.
     */
    static final String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";
    /**
     * Static but not final, so the package both store helpers open can be changed at runtime for
     * every instance.
     */
    static String PACKAGE_ID = "com.belritix.gpstour.supertourschinese";

    /**
     * Returns false if no app can open the web link; callers shown ignore this result.
     */
    private boolean launchPlayStoreWeb() {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE + PACKAGE_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * create main menu list adapter
     */
    MainMenuListAdapter createMenuAdapter() {
        MainMenuListAdapter adapter;
        // The inflater and adapter use the application context, so they do not hold the activity.
        adapter = new MainMenuListAdapter(mActivity.getApplicationContext(), LayoutInflater.from(mActivity.getApplicationContext()));

        // Each add passes the string id used as the click and visibility key, the label text, the
        // same drawable twice, this fragment as callback, false, and a view id; the key must match
        // a branch in onListItemClick to act on taps.
        adapter.add(R.string.menu_btn_map, getString(R.string.menu_btn_map), R.drawable.menu_one, R.drawable.menu_one, this, false, R.id.menu_btn_map);
        adapter.add(R.string.menu_btn_city_guide, getString(R.string.menu_btn_city_guide), R.drawable.menu_two, R.drawable.menu_two, this, false, R.id.menu_btn_city_tour);
        adapter.add(R.string.menu_btn_extra_info, getString(R.string.menu_btn_extra_info), R.drawable.menu_three, R.drawable.menu_three, this, false, R.id.menu_btn_extra_info);
        adapter.add(R.string.menu_btn_decide_tour, getString(R.string.menu_btn_decide_tour), R.drawable.menu_four, R.drawable.menu_four, this, false, R.id.menu_btn_decide_tour);
        adapter.add(R.string.menu_btn_restaurants, getString(R.string.menu_btn_restaurants), R.drawable.menu_five, R.drawable.menu_five, this, false, R.id.menu_btn_restaurants);
        adapter.add(R.string.menu_btn_resources_for_disabled, getString(R.string.menu_btn_resources_for_disabled), R.drawable.menu_six, R.drawable.menu_six, this, false, R.id.menu_btn_resources_disabled);

        adapter.add(R.string.menu_btn_tour, getString(R.string.menu_btn_tour), R.drawable.icon_guided_tours, R.drawable.icon_guided_tours, this, false, R.id.menu_btn_tour);
        adapter.add(R.string.menu_btn_download, getString(R.string.menu_btn_download), R.drawable.icon_manage_download, R.drawable.icon_manage_download, this, false, R.id.menu_btn_download);
        adapter.add(R.string.menu_btn_chat, getString(R.string.menu_btn_chat), R.drawable.icon_chat, R.drawable.icon_chat, this, false, R.id.menu_btn_chat);
        adapter.add(R.string.menu_btn_call, getString(R.string.menu_btn_call), R.drawable.icon_call, R.drawable.icon_call, this, false, R.id.menu_btn_call);
        adapter.add(R.string.menu_btn_office, getString(R.string.menu_btn_office), R.drawable.icon_office, R.drawable.icon_office, this, false, R.id.menu_btn_office);

        adapter.add(R.string.menu_btn_explore, getString(R.string.menu_btn_explore), R.drawable.icon_explore, R.drawable.icon_explore, this, false, R.id.menu_btn_explore);
        adapter.add(R.string.menu_btn_events, getString(R.string.menu_btn_events), R.drawable.icon_events, R.drawable.icon_events, this, false, R.id.menu_btn_events);
        adapter.add(R.string.menu_btn_share, getString(R.string.menu_btn_share), R.drawable.icon_share, R.drawable.icon_share, this, false, R.id.menu_btn_share);
        adapter.add(R.string.menu_btn_feedback, getString(R.string.menu_btn_feedback), R.drawable.icon_app_feedback, R.drawable.icon_app_feedback, this, false, R.id.menu_btn_feedback);
        adapter.add(R.string.menu_btn_resources_for_seniors, getString(R.string.menu_btn_resources_for_seniors), R.drawable.menu_seven, R.drawable.menu_seven, this, false, R.id.menu_btn_resources_senior);

        adapter.add(R.string.menu_btn_join_support, getString(R.string.menu_btn_join_support), R.drawable.icon_join_support, R.drawable.icon_join_support, this, false, R.id.menu_btn_join_support);
        adapter.add(R.string.menu_btn_about_us, getString(R.string.menu_btn_about_us), R.drawable.icon_about_us, R.drawable.icon_about_us, this, false, R.id.menu_btn_about_us);
        adapter.add(R.string.menu_btn_donate, getString(R.string.menu_btn_donate), R.drawable.icon_donate, R.drawable.icon_donate, this, false, R.id.menu_btn_donate);



        // Directions and logout are added last, after the support, about and donate entries.
        adapter.add(R.string.menu_btn_getting_here, getString(R.string.menu_btn_getting_here), R.drawable.icon_getting_here, R.drawable.icon_getting_here, this, false, R.id.menu_btn_getting_here);
        adapter.add(R.string.menu_btn_logout, getString(R.string.menu_btn_logout), R.drawable.icon_logout, R.drawable.icon_logout, this, false, R.id.menu_btn_logout);

        return adapter;
    }

    /**
     * By default all menu items are enabled and visible. You need to DISABLE some of them
     */
    @Override
    public boolean isMenuItemEnabled(int menuItem) {
        // No entry is ever disabled here; hiding goes through isMenuItemVisible instead.
        return true;
    }

    /**
     * By default all menu items are enabled and visible. You need to DISABLE some of them
     */
    @Override
    public boolean isMenuItemVisible(int menuItemId) {
        // Returns false only when the fragment is not added and no activity was captured; in every
        // other case mFeatureSet is read, so it must already be set.
        if (!isAdded() && mActivity == null) {
            return false;
        } else {
            if (menuItemId == R.string.menu_btn_tour) {
                // Each entry's visibility is one flag of the feature configuration, for example
                // the tour entry shows only when the tour menu flag is on.
                return mFeatureSet.isTourMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_call) {
                return mFeatureSet.isCallMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_logout) {
                return mFeatureSet.isLogoutMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_office) {
                return mFeatureSet.isOfficeMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_chat) {
                return mFeatureSet.isChatMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_explore) {
                return mFeatureSet.isExploreMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_events) {
                return mFeatureSet.isEventsMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_share) {
                return mFeatureSet.isShareMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_feedback) {
                return mFeatureSet.isFeedbackMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_join_support) {
                return mFeatureSet.isJoinAndSupportMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_about_us) {
                return mFeatureSet.isAboutUsMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_download) {
                return mFeatureSet.isDownloadMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_getting_here) {
                return mFeatureSet.isGettingHereMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_map) {
                return mFeatureSet.isMapMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_city_guide) {
                return mFeatureSet.isCityGuideMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_extra_info) {
                return mFeatureSet.isExtraInfoMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_decide_tour) {
                return mFeatureSet.isDecideTourMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_restaurants) {
                return mFeatureSet.isRestaurantsMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_resources_for_disabled) {
                return mFeatureSet.isDisabledResourcesMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_resources_for_seniors) {
                return mFeatureSet.isSeniorResourcesMenuEnabled();
            } else if (menuItemId == R.string.menu_btn_donate) {
                return mFeatureSet.isDonateNowMenuEnabled();
            }
            // Any id without its own flag, such as the header, stays visible.
            return true;
        }
    }

    /**
     * Returns whether an menu item is checked/selected
     *
     * @param menuItem - menu item to check
     */
    @Override
    public boolean isMenuItemSelected(int menuItem) {
        // Exactly one entry matches at a time; for example after
        // setActiveItemStringId(R.string.menu_btn_events) only the events entry reports selected.
        return menuItem == mActiveItemStringId;
    }

    public void setActiveItemStringId(int activeMenuItem) {
        // Callers pass a menu string resource id, the same key used when entries were added.
        mActiveItemStringId = activeMenuItem;
    }

    /**
     * Go to a particular web page
     * @param menuOrder
     */
    private void goToMenuAction(int menuOrder) {
        // The order is logged only in debug builds.
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "goToMenuAction for menuOrder" + menuOrder);
        }
        // Starts null so an unknown order opens nothing.
        String urlString = null;
        // Orders 0 to 6 are AppConfig.MENU_ORDER_MENU_ONE to MENU_ORDER_MENU_SEVEN. Any other
        // order leaves urlString null and nothing opens.
        switch (menuOrder) {
            case AppConfig.MENU_ORDER_MENU_ONE:
                urlString = getResources().getString(R.string.main_menu_one_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_TWO:
                urlString = getResources().getString(R.string.main_menu_two_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_THREE:
                urlString = getResources().getString(R.string.main_menu_three_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_FOUR:
                urlString = getResources().getString(R.string.main_menu_four_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_FIVE:
                urlString = getResources().getString(R.string.main_menu_five_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_SIX:
                urlString = getResources().getString(R.string.main_menu_six_web_url);
                break;
            case AppConfig.MENU_ORDER_MENU_SEVEN:
                urlString = getResources().getString(R.string.main_menu_seven_web_url);
                break;
            default:
                break;
        }

        // TextUtils.isEmpty covers both the null from an unknown order and an empty URL resource,
        // so neither starts a view intent.
        if (!TextUtils.isEmpty(urlString)) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlString)));
        }

    }

    /**
     * listener to handle the logout warning popup
     */
    @Override
    public void onClick(DialogInterface dialog, int clickedButton) {
        // Both dialog buttons land here; AlertDialog dismisses itself after either.
        FileLog.d(TAG,"onClick called for dialog for button " +clickedButton);
        if (DialogInterface.BUTTON_POSITIVE == clickedButton) {
            FileLog.d(TAG,"onClick positive dialog button do logout");
            // Only the positive button logs out; cancel leaves the user on the current screen.
            doLogout();
        } else if (DialogInterface.BUTTON_NEGATIVE == clickedButton) {
            FileLog.d(TAG,"onClick negative dialog button cancel logout remain on the same screen");
        }
    }

    /**
     * log out and clear all user data from shared preferences
     */
    private void doLogout() {
        FileLog.d(TAG,"do logout");
        // Stored credentials are cleared before content is deleted and before the sign-in screen
        // opens, so the new screen starts logged out.
        clearUserAuthentication();

        // delete downloaded tours and other data
        new AssetManagerUtil(mActivity.getApplicationContext()).deleteFile(SmartMansion.getContentStoragePath());
        goToAuthScreen();
    }

    private void goToAuthScreen() {
        FileLog.d(TAG,"goToAuthScreen ");
        // The sign-in screen is started before the host goes away so the user is not left without
        // a screen.
        startActivity(new Intent(mActivity, AuthActivity.class));

        // The tour map handles logout itself; any other host is simply finished.
        if (mActivity instanceof TourMapActivity) {
            ((TourMapActivity)mActivity).onMenuLogoutPressed();
        } else {
            mActivity.finish();
        }
    }

    /**
     * clear all user data from shared preferences
     */
    protected void clearUserAuthentication() {
        FileLog.d(TAG,"delete tour data obtained for valid password is ");
        // Skipped entirely before onActivityCreated has created the preferences manager, which
        // also leaves the in-memory user untouched.
        if(mSharedPreferencesManager != null) {
            // Resets the password-entered flag so the password check runs again.
            mSharedPreferencesManager.putBoolean("valid_password_already_entered_", false);
            ((SmartMansionApplication)mActivity.getApplication()).getSmartMansionApp().getUser().clearUser();

            // Clears the cached tour data; the later commit writes both changes together.
            mSharedPreferencesManager.putString("tour_data", null);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * call
     *
     * @param num
     */
    private void makeCallToNumber(String num) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:" + num));
        mActivity.startActivity(call);
    }

    /**
     * open the offices web page, url taken from strings.xml
     */
    private void goToEagleRiderOfficesWeb() {
        // Opens the offices page from a string resource in an external viewer; unlike the other
        // web helpers, this one records no tracking event.
        String urlString = getResources().getString(R.string.url_menu_eagle_rider_offices);
        FileLog.d(TAG,"goToEagleRiderOfficesWeb -" + urlString);
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlString)));
    }
}
