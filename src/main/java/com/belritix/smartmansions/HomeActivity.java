/*
 * Shows the home screen, a list of mansion cards from which the user can open a demo tour, buy a
 * full tour through in-app billing, or unlock every tour by typing a password. onCreate builds the
 * views and calls initScreen, which binds a ContentAdapter to the application's mansion list. If
 * billing is enabled, initInAppPurchase then sets up billing and queries the inventory. Inventory
 * and purchase results set license flags on the TMansion objects that the adapter shares, and
 * updateUi refreshes the cards. A successful purchase or password redeem stores a position in
 * mMansionPosition and posts mShowDialog, which opens the download popup for that mansion. The
 * redeemed state is kept in shared preferences under a single boolean key.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.inapppurchase.IabBroadcastReceiver;
import com.belritix.smartmansions.inapppurchase.IabHelper;
import com.belritix.smartmansions.inapppurchase.IabResult;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for button clicks, billing broadcasts and progress-dialog
 * cancels, so each of those callbacks is a method of this class.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        IabBroadcastReceiver.IabBroadcastListener, DialogInterface.OnCancelListener {

    /**
     * Also used as the screen name passed to instrumentation and click tracking, so changing it
     * changes the tracked name.
     */
    public static final String TAG = "HomeView";
    public static final String INTENT_EXTRA_TOUR_TYPE = "TourType";
    public static final String INTENT_EXTRA_TOUR_ID = "SelectedTour";
    /**
     * onCreate reads this key as an int list position, while the result from TourActivity is read
     * under the same key as a mansion id string.
     */
    public static final String INTENT_EXTRA_MANSION_ID = "SelectedMansion";
    protected static final int SELECT_LANGUAGE_REQUEST_CODE = 2002;
    /**
     * Request code for TourActivity; its result may carry a command to buy the tour, which
     * onActivityResult sends to onBuyTour.
     */
    protected static final int REQUEST_CODE_BUY_TOUR = 2001;
    private DialogFactory mDialogFactory;
    private Activity mContext;
    RecyclerView recyclerView = null;
    private ArrayList<TMansion> mansionList;
    private IconResourceHelper mIconResourceHelper;

    private AssetManagerUtil utils;

    /**
     * Cached copy of the persisted redeem flag; getTourRedeemInfo refreshes it from preferences
     * and returns it unchanged only when no preferences manager exists.
     */
    boolean mIsRedeemedTourUser = false;
    protected SharedPreferencesManager mSharedPreferencesManager = null;

    private TMansion mSelectedMansion;
    private AdView mAdView;
    /**
     * Starts as the position passed in the launching intent (0 if absent), is overwritten by
     * goToTour(int), and is read later when mShowDialog runs.
     */
    private int mMansionPosition;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI thread
     * after the current callback returns.
     */
    private final Handler mHandler = new Handler();

    /**
     * Stays null unless initInAppPurchase ran; the billing callbacks and onBuyTourButtonClicked
     * check for null before using it.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Request code for the billing purchase flow; onActivityResult hands results with this code to
     * mHelper.
     */
    static final int RC_REQUEST = 10001;
    private ImageButton mMenuButton;
    private Button mSelectLanguage;
    private Button mRedeemTour;

    public HomeActivity() {
        super(R.string.app_name);
    }

    public HomeActivity(int titleRes) {
        super(R.string.app_name);
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // Falls back to position 0 when the launching intent has no such extra.
        mMansionPosition = getIntent().getIntExtra (INTENT_EXTRA_MANSION_ID, 0);

        // The same manager backs setTourRedeemInfo and getTourRedeemInfo, so it must exist before
        // the redeem checks below run.
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");

        utils = new AssetManagerUtil(getApplicationContext());

        mContext = this;
        setContentView(R.layout.home_activity);

        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        mSelectLanguage = (Button) findViewById(R.id.select_language);
        String selectedLanguage = null;
        // With exactly one configured language, the button only shows that name and gets no click
        // listener, so the picker cannot open; with two or more, a click opens it.
        String[] languageList = getResources().getStringArray(R.array.select_language_list);
        if (languageList.length == 1){
            selectedLanguage = languageList[0];
            if (selectedLanguage != null)
                mSelectLanguage.setText(selectedLanguage);
        } else {
            mSelectLanguage.setOnClickListener(this);
        }

        mRedeemTour = (Button) findViewById(R.id.reedem_tour);
        // The redeem button appears only when the feature is on and no valid password has been
        // stored yet.
        if (mFeatureConfiguration.isRedeemTourEnabled() && !getTourRedeemInfo()){
            mRedeemTour.setVisibility(View.VISIBLE);
            mRedeemTour.setOnClickListener(this);
        } else {
            mRedeemTour.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Must run before initInAppPurchase, because it creates mDialogFactory, which showProgress
        // uses.
        initScreen(getTourRedeemInfo(), getResources());

        if (mFeatureConfiguration.isAdsEnabled()) {
            initializeAdSDK();
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // Billing is set up only when the resource flag is true; otherwise mHelper stays null and
        // no inventory query or broadcast receiver exists.
        if (getResources().getBoolean(R.bool.iap_enabled)) {
            initInAppPurchase();
        }

        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);

        // Fills the view behind the main content with MainMenuFragment; the action bar menu button
        // toggles it through onClick.
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment()).commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only after billing setup succeeds, and Android throws if an
        // unregistered receiver is unregistered, hence the null check.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * getItemCount reports the size captured when the adapter is built here, so later
     * notifyDataSetChanged calls refresh the card contents but not the number of cards.
     */
    public void initScreen (boolean isDemoOnly, Resources res) {

        mIconResourceHelper = new IconResourceHelper(getResources(), getPackageName());
        // The adapter keeps this same list reference, so license flags changed on these TMansion
        // objects appear after a refresh without building a new adapter.
        mansionList = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp()
                .getMansionArray();

        ContentAdapter adapter = new ContentAdapter(mansionList);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mDialogFactory = new DialogFactory();
    }

    public void initInAppPurchase () {

        String base64EncodedPublicKey = getResources().getString(R.string.app_public_key);
        Log.d(TAG, "Creating IAB helper.");

        // The progress dialog opened here is closed by mGotInventoryListener once the first
        // inventory query finishes.
        showProgress(true);

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(getResources().getBoolean(R.bool.iap_debug_logging));

        Log.d(TAG, "Starting IAP setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Stops if no helper exists before the receiver is created.
                if (mHelper == null) return;
                // Registered only after setup succeeds; when the action arrives, the receiver
                // calls receivedBroadcast on this activity.
                mBroadcastReceiver = new IabBroadcastReceiver(HomeActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.evrobex.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Runs asynchronously and reports to mGotInventoryListener; the helper throws
                    // instead if another async operation is still running.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Finds the first mansion whose id matches the name, ignoring case. For example, with ids "a"
     * and "B" and a name of "b", it gives position 1. With no match the position stays -1, which
     * onBuyTourButtonClicked ignores.
     */
    private void onBuyTour(String mansionName) {

        if (mansionList == null) return;
        int mansionPosition = -1;
        for (int i = 0; i < mansionList.size(); i++) {

            if (mansionList.get(i).getMansionId().equalsIgnoreCase(mansionName)) {
                mansionPosition = i;
                break;
            }
        }
        onBuyTourButtonClicked(mansionPosition);
    }

    public void onBuyTourButtonClicked(int mansionPosition) {

        // -1 is the "not found" value from onBuyTour.
        if (mansionPosition == -1 || mansionList == null) return;

        Log.d(TAG, "Launching purchase flow for mansion at position " + mansionPosition);

        // An empty developer payload is sent, and verifyDeveloperPayload accepts every purchase
        // anyway.
        String payload = "";

        String productId = mansionList.get(mansionPosition) != null ? mansionList.get(mansionPosition).getMansionSkuName() : "";
        // A mansion without a SKU cannot be bought; the flow stops with only a log line, and no
        // dialog is shown.
        if (TextUtils.isEmpty(productId)){
            Log.d(TAG, "Aborting purchase flow for mansion at position " + mansionPosition +
                    " sku value is empty");
            return;
        }
        if (mHelper == null) {
            complain(getString(R.string.error_buy_tour));
            return;
        }

        try {

            sendInAppPurchaseEventTracking("Purchase Tour", mansionList.get(mansionPosition).getName());
            // The result comes back through onActivityResult with RC_REQUEST, which mHelper turns
            // into a call to mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(mContext, productId, RC_REQUEST,
                    mPurchaseFinishedListener, payload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
            complain(getString(R.string.error_buy_tour));
        }
    }

    /**
     * Logs the message as an error, then shows it in a dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** Complain with : " + message);
        alert(message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        bld.setNeutralButton(getString(R.string.popup_button_ok), null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    // The developer payload is only logged; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) {
        Log.d(TAG, "Verify Developer Payload .. " + p.getDeveloperPayload());
        return true;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // mHelper is always assigned before the receiver that calls this method is registered,
            // so it is not null here.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Handles clicks on the menu, select language and redeem tour buttons.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        FileLog.d(TAG, "onClick for :" + viewId);

        // The menu button toggles the sliding menu, the language button opens the picker, and the
        // redeem button opens the password dialog.
        if (viewId == R.id.action_bar_menu_button){
            getSlidingMenu().toggle();
        } else if (viewId == R.id.select_language){
            startSelectLanguageActivity();

        } else if (viewId == R.id.reedem_tour){
            sendClickEventTracking(TAG, "Redeem Tour");
            authenticateUserWithPassword();
        }
    }

    private void showProgress(boolean show) {
        String message = getResources().getString(R.string.please_wait);
        // Passes this activity as the cancel listener, so cancelling the progress dialog ends in
        // onCancel. mDialogFactory must already exist, which initScreen ensures.
        mDialogFactory.showProgressDialog(message, show, this, this);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, TAG + "onCancel called for progress dialog");
        // Called when the user cancels the progress dialog, for example by pressing back.
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Binds each TMansion to a card. The card's buttons depend on whether the tour needs a license
     * that has not been bought, on whether a password redeem is pending, or on neither.
     */
    private class ContentAdapter extends RecyclerView.Adapter<TourViewHolder> {

        ArrayList<TMansion> list;
        /**
         * Fixed at construction, and 0 for a null list, so a null list shows no cards.
         */
        private int length = 0;

        ContentAdapter(ArrayList<TMansion> list) {
            this.list = list;
            length = (list != null) ? list.size() : 0;
        }

        @Override
        public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final TourViewHolder holder, int position) {

            // With an empty list there is nothing to bind, because getItemCount would also be 0.
            if (list == null || list.isEmpty()) return;

            holder.cardImage.setImageResource(mIconResourceHelper.getDrawableIdentifier(list.get(position).getImageId()));

            if (list.get(position) != null && !TextUtils.isEmpty(list.get(position).getName())){
                holder.title.setText(list.get(position).getName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            holder.description.setText(list.get(position).getIntroduction());

            // Unbought licensed tour: the demo button starts the demo, and the purchase button,
            // showing the fee icon, starts the purchase flow.
            if (list.get(position).isLicenseRequired() && !list.get(position).isLicenseAlreadyPurchased()) {

                // user has not yet purchased , provide option to them to initiate purchase flow or view demo
                holder.demoImageButton.setVisibility(android.view.View.VISIBLE);
                holder.demoImageButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        Log.d(TAG, "Demo button clicked , start demo tour");
                        // The listeners use getAdapterPosition rather than the captured position,
                        // so a click maps to the card's current position when it happens.
                        goToDemoTour(mFeatureConfiguration.isAutoPlayAudioEnabled(), holder.getAdapterPosition());
                    }
                });

                // Show the license fee icon
                holder.purchaseImageButton.setBackgroundResource(
                        mIconResourceHelper.getDrawableIdentifier(list.get(position).getLicenseFeesIconId()));
                holder.purchaseImageButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        Log.d(TAG, "Purchase tour button clicked , start purchase flow");
                        onBuyTourButtonClicked(holder.getAdapterPosition());
                    }
                });
            } else if (mFeatureConfiguration.isRedeemTourEnabled() && !getTourRedeemInfo()) {
                holder.demoImageButton.setVisibility(android.view.View.VISIBLE);
                holder.demoImageButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        Log.d(TAG, "Demo button clicked , start demo tour");
                        authenticateUserWithPassword();
                    }
                });
            } else {
                // Owned or free tour: the demo button is hidden, and the start icon leads to
                // goToTour, which opens the download popup for this mansion.
                holder.demoImageButton.setVisibility(View.GONE);
                // Set image as purchased
                holder.purchaseImageButton.setBackgroundResource(R.drawable.icon_start);
                holder.purchaseImageButton.setVisibility(android.view.View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                holder.purchaseImageButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        Log.d(TAG, "Mansion image clicked, go to tour selection");
                        goToTour(holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return length;
        }

        public List<TMansion> getData() {
            return list;
        }

    }

    /**
     * Field initializers run after the super constructor, so itemView is already inflated when
     * these findViewById calls run.
     */
    class TourViewHolder extends RecyclerView.ViewHolder {

        ImageView demoImageButton = (ImageView) itemView.findViewById(R.id.card_demo);
        ImageView purchaseImageButton = (ImageView) itemView.findViewById(R.id.card_purchase);
        TextView title = (TextView) itemView.findViewById(R.id.card_title);
        TextView description = (TextView) itemView.findViewById(R.id.card_text);
        ImageView cardImage = (ImageView) itemView.findViewById(R.id.card_image);

        TourViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.home_items_card, parent, false));
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // On failure, the SKU, or else the error message, is tracked, an error dialog is
            // shown, and the method returns before showProgress(false).
            if (result != null && result.isFailure()) {
                Log.d(TAG, "Error purchasing tour : " + result.getMessage());
                sendInAppPurchaseEventTracking("Purchase Tour Failed", (purchase != null) ? purchase.getSku() : result.getMessage());
                complain(getString(R.string.error_buy_tour));
                return;
            } else if (!verifyDeveloperPayload(purchase)){
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                sendInAppPurchaseEventTracking("Purchase Tour Failed", (purchase != null) ? purchase.getSku() : "Verify Payload Failed");
                complain(getString(R.string.error_buy_tour));
                return ;
            } else {
                Log.d(TAG, "Purchase successful.");
                int position = -1;
                String message = "";
                Log.d(TAG, "Purchase completed successfully for " + purchase.getSku());
                // Marks every licensed mansion whose SKU matches the purchased SKU, ignoring case.
                // If several match, the last one decides the position and the message. If none
                // match, position stays -1 and the toast text is empty.
                if (recyclerView != null && recyclerView.getAdapter() != null && ((ContentAdapter) recyclerView.getAdapter()).getData() != null) {
                    List<TMansion> mansions = ((ContentAdapter) recyclerView.getAdapter()).getData();

                    for (int j = 0; j < mansions.size(); j++) {
                        TMansion mansion = mansions.get(j);
                        if (!TextUtils.isEmpty(purchase.getSku()) && purchase.getSku().equalsIgnoreCase(mansion.getMansionSkuName())
                                && mansion.isLicenseRequired()){
                            mansion.setLicensePurchasedStatus(true);
                            position = j;
                            // For example, a purchase whose SKU matches mansion 1 gives position 1
                            // and a thank-you message with that mansion's name.
                            message = "Thank you for purchasing " + mansion.getName() + "!";
                            sendInAppPurchaseEventTracking("Purchase Tour Success", mansion.getName());
                        }

                    }

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }

                // With redeeming enabled, one purchase also stores the redeemed flag, which hides
                // the redeem button in updateUi and changes how later cards bind.
                if(mFeatureConfiguration.isRedeemTourEnabled()){
                    setTourRedeemInfo(true);
                }

                // Refreshes the cards first, then deletes the content entry at the bought
                // position, then posts the download popup for that position.
                updateUi();
                deleteContent(position);
                goToTour(position);
            }
            showProgress(false);
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                complain(getString(R.string.error_buy_tour));
                return;
            }

            Log.d(TAG, "Query inventory was successful." + inventory.toString());

            // Each license-required mansion gets its flag set to whether the inventory owns its
            // SKU, so a missing purchase also clears the flag; mansions that need no license are
            // left unchanged.
            if (recyclerView != null && recyclerView.getAdapter() != null
                    && ((ContentAdapter) recyclerView.getAdapter()).getData() != null) {
                List<TMansion> mansions = ((ContentAdapter) recyclerView.getAdapter()).getData();
                for (TMansion mansion : mansions) {
                    // Do we have the premium upgrade?
                    Purchase premiumPurchase = inventory.getPurchase(mansion.getMansionSkuName());
                    // verifyDeveloperPayload always returns true, so owning the SKU alone makes a
                    // mansion premium.
                    boolean isPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
                    Log.d(TAG, "User is " + (isPremium ? " PREMIUM " : " NOT PREMIUM ") +
                            mansion.getName() + " User");
                    if (mansion.isLicenseRequired())
                        mansion.setLicensePurchasedStatus(isPremium);
                }
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            // Refreshes the cards and closes the progress dialog that initInAppPurchase opened.
            updateUi();
            showProgress(false);
        }
    };

    // Opens the download tours popup for the mansion at mMansionPosition
    private final Runnable mShowDialog = new Runnable() {
        public void run() {
            FileLog.d(TAG, TAG + "mShowDialog.run()");
            // Reads mMansionPosition only when it runs, so it uses whatever position was last
            // stored before the post.
            goToDownloadTours(mFeatureConfiguration.isAutoTourDownloadEnabled(), mMansionPosition);
        }
    };

    private void goToDemoTour(boolean isAutoPlayAudio, int mansionPosition) {
        FileLog.d(TAG, "go to demo tour at position " + mansionPosition);
        // Sets mSelectedMansion before calling isContentAvailable, which reads it, so the order of
        // these steps matters.
        mSelectedMansion = mansionList!=null ? mansionList.get(mansionPosition) : null;
        TTour demoTour = (mSelectedMansion != null) ? mSelectedMansion.getDemoTour() : null;

        // A mansion without a demo tour does nothing when its demo button is pressed.
        if (demoTour == null) return;

        // Opens the tour screen only when the demo content is already in storage; otherwise it
        // only logs.
        if (isContentAvailable(demoTour.getName())) {
            goToTour(mSelectedMansion.getMansionId(), demoTour.getName(), isAutoPlayAudio);
        } else {
            Log.d(TAG, TAG + "demo tour not available , not switching to tour screen");
        }

    }

    private void goToTour (String mansionId, String tourName, boolean autoPlayAudio) {

        Intent intent = new Intent(mContext , TourActivity.class);
        intent.putExtra("extra_mansion_id", mansionId);
        intent.putExtra("extra_mansion_tour_name", tourName);
        intent.putExtra("extra_autoplay_audio", autoPlayAudio);
        // Started for a result, so the tour screen can send back a buy command handled under
        // REQUEST_CODE_BUY_TOUR.
        intent.putExtra(INTENT_EXTRA_TOUR_TYPE, 1);
        startActivityForResult(intent, REQUEST_CODE_BUY_TOUR);
    }

    private void goToTour (int position) {

        FileLog.d(TAG, "go to full tour at position " + position);

        // Stores the position for mShowDialog and posts it, so the popup opens after the current
        // callback returns.
        mMansionPosition = position;
        mHandler.post(mShowDialog);

    }

    public boolean isContentAvailable (String tourName) {

        // Looks the tour up on mSelectedMansion, which goToDemoTour sets just before the call, and
        // checks that its content path exists in storage.
        if (mansionList == null) return false;

        AssetManagerUtil util = new AssetManagerUtil(mContext.getApplicationContext());
        TTour tour = mSelectedMansion.findTourByName(tourName);
        return util.exists(tour.getContentPath());
    }

    private void updateUi() {
        FileLog.d(TAG, " update UI");

        // Rebinds every card from the current TMansion flags.
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();

        // The redeem button appears only while the feature is on and no redeem has been stored.
        if (!getTourRedeemInfo() && mFeatureConfiguration.isRedeemTourEnabled()){
            mRedeemTour.setVisibility(View.VISIBLE);
            mRedeemTour.setOnClickListener(this);
        } else {
            mRedeemTour.setVisibility(View.GONE);
        }
    }

    private void goToDownloadTours(boolean isAutoDownload, int selectedMansionPosition) {
        FileLog.d(TAG, "goToDownloadTours with AutoDownload enabled :" + isAutoDownload);

        String mansionId = (mansionList != null) ? mansionList.get(selectedMansionPosition).getMansionId() : "";

        // Auto download uses DOWNLOAD_TOUR_REQUEST_CODE with extra arguments true and 0. The
        // manual path uses request code 1001, which matches no case in onActivityResult, so that
        // result is ignored here.
        if (isAutoDownload) {
            sendEventTracking("Download Now", "Auto Download");
            DownloadToursPopupActivity.launchPopup(this, DownloadToursPopupActivity.DOWNLOAD_TOUR_REQUEST_CODE, true, 0, mansionId);
        } else {
            DownloadToursPopupActivity.launchPopup(this, 1001, mansionId);
        }
    }

    public void deleteContent (int position) {
        String sdcardContentPath = SmartMansion.getContentStoragePath();
        String[] files = getResources().getStringArray(R.array.mansions_content_list);

        // Uses the same index as the mansion list to pick the file name from the resource array,
        // and deletes that entry under the content storage path.
        utils.deleteFile(sdcardContentPath, files[position]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        switch (requestCode) {
            case RC_REQUEST:

                // Without a helper, billing results are dropped.
                if (mHelper == null) return;

                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                break;
            case REQUEST_CODE_BUY_TOUR:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The tour screen sends a mansion id string and a buy flag; onBuyTour maps
                        // the id back to a list position.
                        boolean userClickedPurchaseTourButton =  data.getBooleanExtra("extra_tour_buy_command", false);
                        String mansionId =  data.getStringExtra(INTENT_EXTRA_MANSION_ID);
                        if (userClickedPurchaseTourButton) {
                            Log.d(TAG, "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
                            onBuyTour(mansionId);
                        } else {
                            Log.d(TAG, "Do not buy tour");
                        }
                    }
                }
                break;
            case SELECT_LANGUAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Shows the language picked in the popup on the button; an empty or missing
                    // name leaves the current text.
                    String selectedLanguage = data.getStringExtra("selectedlanguageextra");
                    if (!TextUtils.isEmpty(selectedLanguage))
                        mSelectLanguage.setText(selectedLanguage);
                }
                break;
        }
    }

    private void startSelectLanguageActivity() {
        sendClickEventTracking(TAG, "Select Language");
        SelectLanguagePopupActivity.launchPopup(this, SELECT_LANGUAGE_REQUEST_CODE);
    }

    /**
     * Shows a password dialog whose OK button stays disabled until at least 6 characters are
     * typed. A match, ignoring case, with the resource password stores the redeem and closes the
     * dialog. A wrong password shows an error line and keeps the dialog open.
     */
    public void authenticateUserWithPassword () {


        if (AppConfig.DEBUG) FileLog.d(TAG, TAG + "authenticateUserWithPassword called ");
            ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.password_entry_dialog, null);
            Button cancelButton = (Button) v.findViewById(R.id.enter_password_cancel);
            final Button okButton = (Button) v.findViewById(R.id.enter_password_ok);
            final EditText passwordEditText = (EditText) v.findViewById(R.id.passwordEdit);
            final TextView wrongPasswordText = (TextView) v.findViewById(R.id.wrong_password_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(v);

            final Dialog passwordEntryAlert = builder.create();

            // A transparent window background lets only the inflated layout's own shape show.
            passwordEntryAlert.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            okButton.setEnabled(false);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideSoftKeyboard(v);

                    boolean isRedeemed = (passwordEditText != null && passwordEditText.getText() != null) &&
                            passwordEditText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.customer_password));

                    if (isRedeemed) {
                        sendEventTracking("Redeem Tour", "Redeem Tour Success");
                        // Called before dismiss, so the redeem is stored and the download popup is
                        // posted even though the dialog is still showing.
                        handleRedeemTour(true);
                        passwordEntryAlert.dismiss();
                    } else {
                        sendEventTracking("Redeem Tour", "Redeem Tour Failed");
                        if (wrongPasswordText != null)
                            wrongPasswordText.setVisibility(View.VISIBLE);
                    }
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard(v);
                    passwordEntryAlert.dismiss();
                }
            });
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // For example, 5 characters keep OK disabled and 6 enable it; deleting back
                    // below 6 disables it again.
                    if (s == null || s.toString().length() < 6 || okButton == null) {
                        if (okButton != null) {
                            okButton.setEnabled(false);
                        }
                    } else {
                        okButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            passwordEntryAlert.show();
        }

    public void hideSoftKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the clicked view's window token, so the keyboard attached to the dialog's
            // window is the one hidden.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void handleRedeemTour(boolean isRedeemedTourUser) {
        mIsRedeemedTourUser = isRedeemedTourUser;
        // Persists the flag, then reads it back from preferences, so the redeem button hides only
        // if the stored value is true.
        setTourRedeemInfo(isRedeemedTourUser);

        if (getTourRedeemInfo() && mRedeemTour != null) {
            mRedeemTour.setVisibility(View.GONE);
        }

        Log.d(TAG, "Purchase is coupon Redeem upgrade to tour. Congratulating user.");

            if (recyclerView != null && recyclerView.getAdapter() != null) {
            List<TMansion> mansions = ((ContentAdapter) recyclerView.getAdapter()).getData();

                // Redeeming unlocks every license-required mansion at once, not just one.
                for (TMansion mansion : mansions) {
                    if (mansion.isLicenseRequired())
                        mansion.setLicensePurchasedStatus(true);
                }
        }

        updateUi();
        // As after a purchase, the cards are refreshed, the content entry at 0 is deleted, and the
        // download popup is posted for mansion 0.
        deleteContent(0);
        goToTour(0);
    }

    protected void setTourRedeemInfo(boolean redeemedInfo) {
        // Does nothing when no preferences manager exists; commit writes the key
        // "valid_password_already_entered" that getTourRedeemInfo reads.
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("valid_password_already_entered", redeemedInfo);
            mSharedPreferencesManager.commit();
        }
    }

    protected boolean getTourRedeemInfo() {
        if (mSharedPreferencesManager != null) {
            // Defaults to false when the key has never been written.
            mIsRedeemedTourUser = mSharedPreferencesManager.getBoolean("valid_password_already_entered", false);
        }
        return mIsRedeemedTourUser;
    }

    private void initializeAdSDK() {
        // The app id comes from resources; the ad then loads into the view from home_activity.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.application_admob_app_id));

        mAdView = (AdView) findViewById(R.id.adView);

        // The builder registers one test device id before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")  // test device
                .build();
        mAdView.loadAd(adRequest);
    }
}
