/*
 * Acts as the home screen. It picks a landing fragment (mansion list, language list or tour list)
 * from a resource setting. When in-app purchase is enabled in resources, it first sets up billing
 * and marks each application tour as licensed or not before showing that screen. Fragments and the
 * tour screen call back into it to navigate, open tours and buy them. A purchase runs from buyTour
 * through onBuyTourButtonClicked and launchPurchaseFlow to the billing helper, whose result
 * returns via onActivityResult and onIabPurchaseFinished, which licenses matching tours and
 * notifies the stored callback.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.MansionSelectionFragment;
import com.belritix.smartmansions.fragments.TourSelectionFragment;
import com.belritix.smartmansions.inapppurchase.IabBroadcastReceiver;
import com.belritix.smartmansions.inapppurchase.IabHelper;
import com.belritix.smartmansions.inapppurchase.IabResult;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Sliding-menu activity that is also the billing broadcast listener, the progress dialog's cancel
 * listener, the purchase handler and the listener for purchase-flow results.
 */
public class MansionSelectionActivity extends  BaseActivity
                implements IabBroadcastReceiver.IabBroadcastListener,
                DialogInterface.OnCancelListener, InAppPurchaseHandler,
                IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Values compared against the landing-screen integer resource in navigateToSelectionScreen;
     * any other value leaves the fragment container untouched.
     */
    public static final int SCREEN_TOUR_SELECTION = 1;
    public static final int SCREEN_LANGUAGE_SELECTION = 2;
    public static final int SCREEN_MANSION_SELECTION = 3;

    public static final int APP_PERMISSIONS_REQUEST = 105;

    private ImageButton mMenuButton;

    private DialogFactory mDialogFactory;

    public static final String TAG = "MansionSelectionView";

    /**
     * Request code handed to the billing helper's purchase flow; onActivityResult routes results
     * with this code back to the helper.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Callback notified after a purchase; stored by buyTour or setInAppPurchaseCallback and
     * invoked from onIabPurchaseFinished only when the purchase succeeds.
     */
    InAppPurchaseCallback mInAppPurchaseCallback;

    /**
     * Filled only when in-app purchase is enabled; the inventory and purchase handlers read the
     * tour list afresh from the application rather than from this field.
     */
    List<TTour> mTourList;
    // The helper object Bind all the activities to single helper object
    IabHelper mHelper;
    /**
     * Created and registered only after billing setup succeeds, which is why onDestroy checks it
     * for null before unregistering.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    protected SharedPreferencesManager mSharedPreferencesManager = null;

    public MansionSelectionActivity() {
        super(R.string.app_name);
    }

    public MansionSelectionActivity(int titleRes) {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");
        mDialogFactory = new DialogFactory();
        setContentView(R.layout.mansion_selection_activity);

        // The action-bar button opens and closes the sliding menu provided by the base activity.
        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().toggle();

            }
        });

        initializeBaseView();

        SmartMansionApplication smartmansionApplication = (SmartMansionApplication)this.getApplication();
        smartmansionApplication.getInstrumentation().visitScreen(TAG);

        // With purchases enabled, the landing screen appears only after billing setup and the
        // inventory query finish or fail; otherwise it appears straight away.
        boolean enableInAppPurchase = getResources().getBoolean(R.bool.iap_enabled);
        if (enableInAppPurchase) {
            mTourList = ( (SmartMansionApplication) getApplication()).getSmartMansionApp().getApplicationTours();
            initInAppPurchase();
        }
        else {
            navigateToSelectionScreen();
        }
        // The sliding menu's hidden pane holds the main menu fragment.
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment()).commit();
        // Allow opening the sliding menu by swiping anywhere on the screen
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, TAG + "onCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Resolves the landing screen from the integer resource and opens it. The language and tour
     * screens use the first mansion in the application's array, and open nothing when there is
     * none. For the tour screen, the language is the mansion's first tour language. goToSelectTour
     * returns early when that language is null, so a mansion with an empty language list leaves
     * the container unchanged.
     */
    private void navigateToSelectionScreen(){
        int startScreen = getResources().getInteger(R.integer.mansion_selection_landing_screen);
        TMansion mansion = null;
        ArrayList<TMansion> mansionArray = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp().getMansionArray();
        // The first mansion is used for the language or tour selection screen (depending on config file)
        if (mansionArray != null && !mansionArray.isEmpty()) {
            mansion = mansionArray.get(0);
        }

        // An unmatched value, such as 0, matches no case and shows no fragment.
        switch (startScreen) {
            case MansionSelectionActivity.SCREEN_MANSION_SELECTION:
                goToMansionsScreen();
                break;
            case MansionSelectionActivity.SCREEN_LANGUAGE_SELECTION:
                if (mansion != null)
                    goToSelectLanguages(mansion.getMansionId(), true);
                break;
            case MansionSelectionActivity.SCREEN_TOUR_SELECTION:
                if (mansion != null) {
                    String language = null;
                    if (mansion.getTourLanguageList() != null && !mansion.getTourLanguageList().isEmpty()) {
                        language = mansion.getTourLanguageList().get(0).getLanguage();
                    }
                    goToSelectTour(mansion.getMansionId(), language, true);
                }
                break;
        }
    }



    /**
     * Replaces the container with the mansion list, passing fragment_type 0, without adding a
     * back-stack entry.
     */
    public void goToMansionsScreen() {
        // Create new fragment and transaction
        Fragment mansionSelectionFragment = new MansionSelectionFragment();

        Bundle args = new Bundle();
        args.putInt("fragment_type", 0);
        mansionSelectionFragment.setArguments(args);
        // Replace whatever is in the fragment_container view with this fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mansionSelectionFragment)
                .commit();
    }

    /**
     * Opens the language list for one mansion with fragment_type 1. As the home screen
     * (isHomeActivity true), it replaces the container outright. Otherwise the swap is added to
     * the back stack under "language_fragment", so Back returns to the previous fragment.
     */
    public void goToSelectLanguages(String mansionId, boolean isHomeActivity) {
        // Create new fragment and transaction
        Fragment languageFragment = TourSelectionFragment.newInstance(this);

        Bundle args = new Bundle();
        args.putInt("fragment_type", 1);
        args.putString("mansion_id",mansionId);
        languageFragment.setArguments(args);

        if (isHomeActivity) {
            // Replace whatever is in the fragment_container view with this fragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, languageFragment)
                    .commit();
        }
        else {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, languageFragment)
                    .addToBackStack("language_fragment")
                    .commit();
        }
    }

    /**
     * Opens the tour list for a mansion and language with fragment_type 2. It returns without any
     * change if either id is null or empty. Back-stack handling follows goToSelectLanguages, under
     * the name "tour_fragment".
     */
    public void goToSelectTour(String mansionId, String language, boolean isHomeActivity) {

        if (mansionId == null || mansionId.isEmpty() || language == null || language.isEmpty() ) return;
        // Create new fragment and transaction
        Fragment tourSelectionFragment = (TourSelectionFragment.newInstance(this));
        Bundle args = new Bundle();
        args.putInt("fragment_type", 2);
        args.putString("mansion_id", mansionId);
        args.putString("language_id", language);
        tourSelectionFragment.setArguments(args);


        if (isHomeActivity) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, tourSelectionFragment)
                    .commit();
        } else {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, tourSelectionFragment)
                    .addToBackStack("tour_fragment")
                    .commit();
        }
    }

    /**
     * Opens the tour list across all mansions: empty mansion and language ids plus
     * show_all_mansions true, as root content with no back-stack entry. Unlike goToSelectTour, it
     * builds the fragment with its constructor rather than newInstance(this).
     */
    public void goToAllTour() {
        // Create new fragment and transaction
        Fragment tourSelectionFragment = new TourSelectionFragment();

        Bundle args = new Bundle();
        args.putInt("fragment_type", 2);
        args.putString("mansion_id", "");
        args.putString("language_id", "");
        args.putBoolean("show_all_mansions", true);
        tourSelectionFragment.setArguments(args);
        // Replace whatever is in the fragment_container view with this fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, tourSelectionFragment)
                .commit();
    }

    /**
     * Starts the tour screen with the autoplay flag taken from the feature configuration held by
     * the base activity.
     */
    public void goToSelectTours(String mansionId, String tourName, boolean isHomeActivity) {
        boolean autoplay = mFeatureConfiguration.isAutoPlayAudioEnabled();
        goToTour(mansionId, tourName, autoplay, isHomeActivity);
    }

    /**
     * Packs the mansion id, tour name and autoplay flag into the intent. Only from the home screen
     * is TourType 1 added and a result requested with code 2001, which onActivityResult reads back
     * to start a purchase. Otherwise no result is awaited.
     */
    private void goToTour(String mansionId, String tourName, boolean autoplayEnabled, boolean isHomeActivity)
    {
        Intent tourIntent = new Intent(this, TourActivity.class);
        tourIntent.putExtra("extra_mansion_id", mansionId);
        tourIntent.putExtra("extra_mansion_tour_name", tourName);
        tourIntent.putExtra("extra_autoplay_audio", autoplayEnabled);


        if (isHomeActivity) {
            tourIntent.putExtra("TourType", 1);
            // The tour screen may return a request to buy the tour
            startActivityForResult(tourIntent, 2001);
        }
        else
            startActivity(tourIntent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Handles three result sources. Code 103 with RESULT_OK closes this activity. Code 2001
         // from the tour screen may carry a buy command naming the mansion and tour. RC_REQUEST
         // belongs to the billing purchase flow. Other codes are ignored.
         if (requestCode == 103 && resultCode == RESULT_OK) {
             finish();
         }
         else if (requestCode == 2001
             && resultCode == RESULT_OK && data != null) {
            boolean isBuySelected = data.getBooleanExtra("extra_tour_buy_command", false);
            String mansionId = data.getStringExtra("SelectedMansion");
            String tourName = data.getStringExtra("SelectedTour");
            if (isBuySelected) {
                Log.d(TAG , "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
                // Passes the stored callback, so buyTour stores it again and it is notified when
                // this purchase succeeds.
                buyTour(mansionId, tourName, mInAppPurchaseCallback);
            } else {
                Log.d(TAG, "Do not buy tour");
            }
        }else if (requestCode == RC_REQUEST) {
                // Without a helper, billing was never set up and the result is dropped.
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
        }
    }

    // Initialize IAP Utilities
    public void initInAppPurchase() {
        String base64EncodedPublicKey = getResources().getString(R.string.app_public_key);

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // The progress dialog stays up until the first inventory query succeeds.
        showProgress(true);
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging is controlled by configuration
        mHelper.enableDebugLogging(getResources().getBoolean(R.bool.iap_debug_logging));

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting IAP setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // There was a problem setting up billing.
                    complain("Problem setting up in-app billing: " + result);
                    // On setup failure, the user is alerted and the landing screen still opens,
                    // with no tour licenses changed.
                    navigateToSelectionScreen();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup,
                // but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(MansionSelectionActivity.this);
                // Purchase-update broadcasts reach receivedBroadcast, which re-runs the inventory
                // query.
                IntentFilter broadcastFilter = new IntentFilter("com.evrobex.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // If another async billing call is running, the query is skipped after an alert,
                // and the landing screen is not opened from this path.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the initial query and again after each purchase-update broadcast.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // A failed query alerts the user and still opens the landing screen, leaving tour
                // licenses as they were.
                complain(getString(R.string.error_buy_tour));
                navigateToSelectionScreen();
                return;
            }

            Log.d(TAG, "Query inventory was successful." + inventory.toString());

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            List<TTour> tourList = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getApplicationTours();
            // Each application tour is licensed when the inventory holds a purchase for its SKU
            // that passes verifyDeveloperPayload, and unlicensed otherwise. For example, a tour
            // whose SKU has no purchase is set to false even if it was true before.
            for (TTour tour : tourList) {
                Purchase purchase = inventory.getPurchase(tour.getTourSkuName());
                boolean isPremium = (purchase != null && verifyDeveloperPayload(purchase));
                Log.d(TAG, "User is " + (isPremium ? " PREMIUM " : " NOT PREMIUM ") + tour.getName() + " User");
                tour.setLicenseAvailable(isPremium);
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            showProgress(false);
            // Because broadcasts also end here, each purchase update re-runs
            // navigateToSelectionScreen and replaces the fragment currently shown.
            navigateToSelectionScreen();
        }
    };

    /**
     * Logs the message as an error and shows it in a dialog whose single OK button only closes it.
     */
    void complain(String message) {
        Log.e(TAG, "**** Complain with : " + message);
        alert(message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.popup_button_ok), null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Forwards a billing event name and its detail (a SKU, tour name or error text) to the
     * application's instrumentation.
     */
    public void sendInAppPurchaseEventTracking(String actionType, String extraValues) {
        SmartMansionApplication smartmansionApplication = (SmartMansionApplication)this.getApplication();
        smartmansionApplication.getInstrumentation().inAppPurchaseEvent(actionType, extraValues);
    }

    private void showProgress(boolean show) {
        String message = getResources().getString(R.string.please_wait);
        mDialogFactory.showProgressDialog(message, show, this, this);
    }

    /**
     * Starts billing for a tour by its SKU with an empty developer payload. A null tour or empty
     * SKU returns silently. A busy helper, or a missing one (launchPurchaseFlow throws
     * IllegalStateException), ends in an alert instead of a purchase.
     */
    public void onBuyTourButtonClicked(TTour tour) {
        if (tour == null) return;

        Log.d(TAG , "Launching purchase flow for tour " + tour.getName());
        String skuName = tour.getTourSkuName();
        if (TextUtils.isEmpty(skuName)){
            Log.d(TAG , "Aborting purchase flow for tour " + tour.getName() + " sku value is empty");
            return ;
        }
        
        try {
            launchPurchaseFlow(skuName, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
            complain(getString(R.string.error_buy_tour));
        }
        catch (IllegalStateException ex) {
            Log.e(TAG, "Error launching purchase flow." + ex.getMessage());
            complain(ex.getMessage());
        }
    }

    // Called when IAB sends the broadcast that new purchases are available.
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");

       // A query already in progress causes this refresh to be skipped, with only a log entry.
       try{
           mHelper.queryInventoryAsync(mGotInventoryListener);
       } catch (IabHelper.IabAsyncInProgressException e) {
           Log.d(TAG, "Error querying inventory. Another async operation in progress.");
       }
    }


    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        Log.d(TAG, "Verify Developer Payload .. " + p.getDeveloperPayload());
        return true;
    }

    /**
     * Looks up the tour by mansion id and tour name. When found, it starts the purchase and stores
     * the callback for onIabPurchaseFinished. When not found, the callback is told at once that
     * the purchase is over.
     */
    public void buyTour(String mansionId, String tourName,
                        InAppPurchaseCallback callback) {
        TTour mansionTour = ( (SmartMansionApplication)getApplication() )
                .getSmartMansionApp()
                .getMansionTour(mansionId, tourName);
        if (mansionTour != null) {
            onBuyTourButtonClicked(mansionTour);
            mInAppPurchaseCallback = callback;
        }
        else
            callback.onPurchaseFinished();
    }

    /**
     * Throws IllegalStateException with the buy-tour error text when billing was never set up.
     * Otherwise it records a tracking event and starts the helper's flow, whose outcome arrives in
     * onIabPurchaseFinished via the RC_REQUEST result.
     */
    public void launchPurchaseFlow(String skuName , String extradatacontrol) throws IabHelper.IabAsyncInProgressException, IllegalStateException{
        if (mHelper == null) throw new IllegalStateException(getString(R.string.error_buy_tour));
        sendInAppPurchaseEventTracking("Purchase Tour", skuName);
        mHelper.launchPurchaseFlow(this, skuName, RC_REQUEST, this, extradatacontrol);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;

        // A failed result alerts and stops; the tracked detail is the SKU when a purchase came
        // back, else the result message.
        if ((result != null && result.isFailure())) {
            Log.d(TAG, "Error purchasing tour : " + result.getMessage());
            sendInAppPurchaseEventTracking("Purchase Tour Failed", purchase != null ? purchase.getSku() : result.getMessage());
            complain(getString(R.string.error_buy_tour));
            return;
        }
        if (!verifyDeveloperPayload(purchase)) {
            Log.d(TAG, "Error purchasing. Authenticity verification failed.");
            sendInAppPurchaseEventTracking("Purchase Tour Failed", purchase != null ? purchase.getSku() : "Verify Payload Failed");
            complain(getString(R.string.error_buy_tour));
            return;
        }

        Log.d(TAG, "Purchase successful.");
        String msgThank = "";
        Log.d(TAG, "Purchase completed successfully for " + purchase.getSku());
        List<TTour> tourList = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getApplicationTours();
        // Each tour whose SKU equals the purchased SKU is licensed and flagged for immediate
        // download; TextUtils.equals also treats two null SKUs as equal. The thank-you text names
        // the last matching tour and stays empty when none match, so the toast then shows no text.
        for (TTour tour : tourList) {
            Log.d(TAG, "Purchase is with " + purchase.getSku() + " tour sku details are " + tour.getTourSkuName());
            if (TextUtils.equals(purchase.getSku(), tour.getTourSkuName())) {
                tour.setLicenseAvailable(true);
                tour.setAutoDownloadNow(true);
                msgThank = "Thank you for purchasing "+ tour.getDisplayName() +"!";
                sendInAppPurchaseEventTracking("Purchase Tour Success", tour.getName());
            }
        }
        Toast.makeText(getApplication(), msgThank, Toast.LENGTH_LONG).show();
        // The callback stays stored after it is notified, so a later successful purchase notifies
        // it again unless it is replaced.
        if (mInAppPurchaseCallback != null)
            mInAppPurchaseCallback.onPurchaseFinished();
    }

    /**
     * Sets the callback run after the next successful purchase, without starting one.
     */
    public void setInAppPurchaseCallback(
            InAppPurchaseCallback inAppPurchaseCallback) {
        mInAppPurchaseCallback = inAppPurchaseCallback;
    }
}
