/*
 * Lists cards in a RecyclerView in one of three modes (mansions, languages or tours), chosen by
 * the fragment arguments, and drives tour downloads, deletion and purchase from those cards.
 * onCreate reads the arguments, onViewCreated resolves the mansion and finds the views, and
 * initScreen builds tourList (one mansion filtered by language, or every mansion's tours) and
 * binds it through ContentAdapter. Card taps navigate through the hosting
 * MansionSelectionActivity, while the tour download button checks the storage permission, starts
 * DownloadService and receives progress in onReceiveResult, which feeds DownloadProgressRunnable
 * on the UI thread. The fragment, adapter and dialogs share tourList, mTourDownloading,
 * mBindFinished and mSilentFailure, which keep one download at a time, block back navigation
 * during it and schedule auto downloads between binds.
 */
package com.belritix.smartmansions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each implemented interface feeds one flow: DownloadResultReceiver.Receiver delivers service
 * results to onReceiveResult, TourAvailableCallback lets the swipe controller ask
 * getTourAvailableStatus which action to offer, OnCancelListener closes the progress dialog, and
 * InAppPurchaseCallback refreshes the list after a purchase.
 */
public class TourSelectionFragment extends Fragment implements DownloadResultReceiver.Receiver, SwipeController.TourAvailableCallback, DialogInterface.OnCancelListener, InAppPurchaseCallback {

    /**
     * Argument keys read in onCreate; ALL_MANSION_ID holds a boolean that selects the all-mansions
     * tour list.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String MANSION_ID = "mansion_id";
    public static final String LANGUAGE_ID = "language_id";
    public static final String ALL_MANSION_ID = "show_all_mansions";
    /**
     * Mode values stored under FRAGMENT_TYPE; they pick the list contents, the header text, the
     * card layout and what a tap does.
     */
    public static final int FRAGMENT_TYPE_MANSIONS = 0;
    public static final int FRAGMENT_TYPE_LANGUAGES = 1;
    public static final int FRAGMENT_TYPE_TOURS = 2;
    public static final String TAG = "TourSelectionView";
    /**
     * The hosting activity, cast to MansionSelectionActivity wherever navigation or the purchase
     * callback is needed, so the host must be that activity for tour mode and for card navigation.
     */
    private Activity mContext;
    private RecyclerView recyclerView;
    /**
     * Backing data for every mode; adapter positions index straight into it, and updateUi replaces
     * it with a freshly built list.
     */
    private List<TTour> tourList;
    private ImageView mBackArrow;
    private DialogFactory mDialogFactory;
    private DownloadResultReceiver mReceiver;
    /**
     * Made per download in startActualFileDownload for the tapped card's bar and text;
     * updateProgress calls it with no null check, so it is set before the first progress update.
     */
    private DownloadProgressRunnable mDownloadProgressRunnable;
    private TextView mNavigationHeader;
    private TextView mNavigationTitle;
    private View mHeaderDivider;
    private IconResourceHelper mIconResourceHelper;
    private FeatureConfiguration mFeatures;
    private TMansion mMansion;
    /**
     * Starts from the arguments, but initTourList switches it to tour mode when the mansion has
     * exactly one language.
     */
    private int mFragmentType;
    private String mMansionId;
    private String mLanguageId;
    /**
     * Set by onCancelPressed and consumed by the next error result in onReceiveResult.
     */
    private boolean mSilentFailure = false;
    private boolean mShowAllMansionTours;
    private SwipeController swipeController = null;
    /**
     * Holder and mansion id parked while the storage permission request is pending;
     * onRequestPermissionsResult reads them to start the download.
     */
    private TourCardViewHolder mDownloadViewHolder;
    private String mDownloadMansionId;
    /**
     * Card and tour picked up in onBindViewHolder when a tour is flagged for auto download;
     * mStartAutoDownload reads them later.
     */
    private TourCardViewHolder mAutoDownloadViewHolder;
    private TTour mAutoDownloadTour;
    private ContentAdapter mAdapter;
    private InAppPurchaseHandler inAppPurchaseHandler;
    /**
     * True from the start of a download until a finished or error result arrives; while set, back
     * is blocked and every card's button is drawn disabled.
     */
    private boolean mTourDownloading = false;
    /**
     * Guards mStartAutoDownload: it is false for the span of a tour-mode bind and true between
     * binds.
     */
    private boolean mBindFinished = true;
    /**
     * Created with the looper of the thread that constructs the fragment; it runs and retries the
     * auto-download runnable and is cleared in onDestroyView.
     */
    private final Handler mHandler = new Handler();
    /**
     * Starts the download of the tour recorded in mAutoDownloadTour, after one second from the
     * bind that found it and then every 500 ms until no bind is running.
     */
    private final Runnable mStartAutoDownload =
            new Runnable() {

                @Override
                public void run() {
                    FileLog.d(TAG, " mStartAutoDownload.run()");
                    // mBindFinished is false while onBindViewHolder is running. The auto download is
                    // started only between binds and otherwise retried every 500 ms, so it never
                    // starts from inside a bind pass.
                    if (mBindFinished) {
                        showProgress(false);
                        // Goes through the same path as a button tap, including the permission
                        // check.
                        onDownloadItemSelected(mAutoDownloadViewHolder, mAutoDownloadTour.getMansionId());
                        mAutoDownloadTour.setDownloading(true);
                        // Clearing the auto flag stops the next bind of this card from posting the
                        // runnable again.
                        mAutoDownloadTour.setAutoDownloadNow(false);
                    } else {
                        mHandler.postDelayed(mStartAutoDownload, 500);
                    }
                }
            };

    /**
     * Only the purchase handler is set here; callers supply the mode, mansion and language through
     * setArguments.
     */
    public static TourSelectionFragment newInstance(InAppPurchaseHandler iap) {
        TourSelectionFragment fragment = new TourSelectionFragment();
        fragment.setInAppPurchaseHandler(iap);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_selection_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            // Missing keys give 0, which is mansion mode, null ids and false for the all-mansions
            // flag.
            mFragmentType = getArguments().getInt(FRAGMENT_TYPE);
            mMansionId = getArguments().getString(MANSION_ID);
            mLanguageId = getArguments().getString(LANGUAGE_ID);
            mShowAllMansionTours = getArguments().getBoolean(ALL_MANSION_ID);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(mMansionId)) {
            // Both lookups go through the application object's SmartMansion instance by mansion
            // id.
            mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansion(mMansionId);
        } else {
            mMansion = null;
        }
        // mContext is refreshed here because the view can be recreated after onCreate ran.
        mContext = getActivity();
        mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansion(mMansionId);
        // The view references must be set before initScreen, which binds the adapter and writes
        // the header texts.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mNavigationHeader = (TextView) view.findViewById(R.id.screen_navigation_header);
        mHeaderDivider = view.findViewById(R.id.header_divider);
        mNavigationTitle = (TextView) view.findViewById(R.id.navigation_title);
        mBackArrow = (ImageView) view.findViewById(R.id.back_arrow);
        // Runs before initScreen, so it sees mFragmentType as read from the arguments.
        setBackArrowVisibility(view);
        initScreen();
    }

    /**
     * Hides the back arrow when this mode is the landing screen set in resources, so the first
     * screen has no way back; otherwise the arrow goes back unless a download runs. It also stops
     * the hardware back key during downloads.
     */
    private void setBackArrowVisibility(View view) {
        if (mBackArrow != null) {
            // Example: with the landing screen set to tour selection and this fragment in tour
            // mode, the arrow is GONE and gets no click listener.
            int landingScreen = getResources().getInteger(R.integer.mansion_selection_landing_screen);
            if (MansionSelectionActivity.SCREEN_LANGUAGE_SELECTION == landingScreen && FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
                mBackArrow.setVisibility(View.GONE);
            } else if (MansionSelectionActivity.SCREEN_TOUR_SELECTION == landingScreen && FRAGMENT_TYPE_TOURS == mFragmentType) {
                mBackArrow.setVisibility(View.GONE);
            } else {
                mBackArrow.setVisibility(View.VISIBLE);
                mBackArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a download runs the arrow does nothing, so the user cannot leave
                        // the screen and lose the progress card.
                        if (!mTourDownloading) {
                            mContext.onBackPressed();
                        }
                    }
                });
            }
        }

        if (view != null) {
            // The root view must hold focus for its key listener to receive the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Returning true consumes BACK only while downloading; any other key or state returns
            // false so normal handling goes on.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mTourDownloading) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending auto download needs this view's card; the next view's bind posts it again.
        mHandler.removeCallbacks(mStartAutoDownload);
    }

    public void setInAppPurchaseHandler(InAppPurchaseHandler inAppPurchaseHandler) {
        this.inAppPurchaseHandler = inAppPurchaseHandler;
    }

    /**
     * Rebuilds tourList with the same choice initScreen makes and hands it to the adapter; if no
     * adapter was attached because the first list was empty, only tourList changes.
     */
    private void updateUi() {
        FileLog.d(TAG, " update UI");
        if (mShowAllMansionTours) {
            initTourListForAllMansions();
        } else {
            initTourList();
        }
        // The adapter keeps its own list reference, so the new list is passed in before
        // notifyDataSetChanged.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((ContentAdapter) recyclerView.getAdapter()).updateTourList(tourList);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * mDialogFactory is created in initTourSelectionView, so this is only reached after the
     * adapter has been set up; this fragment is the cancel listener, which dismisses the dialog.
     */
    private void showProgress(boolean cancellable) {
        String message = getResources().getString(R.string.please_wait);
        mDialogFactory.showProgressDialog(message, cancellable, mContext, this);

    }


    /**
     * Order matters: the icon helper must exist before any bind, and tourList must be built before
     * the adapter is made from it.
     */
    public void initScreen() {
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        mFeatures = new FeatureConfigurationImpl(getResources()) {
        };

        if (mShowAllMansionTours) {
            initTourListForAllMansions();
        } else {
            initTourList();
        }
        // An empty or null list leaves the RecyclerView without an adapter, layout manager or
        // header text.
        if (tourList != null && !tourList.isEmpty()) {
            initTourSelectionView(tourList);
        }
        // Only tour mode registers for purchase results, since only tour cards offer a purchase
        // button.
        if (mFragmentType == FRAGMENT_TYPE_TOURS) {
            ((MansionSelectionActivity) mContext).setInAppPurchaseCallback(this);
        }
    }

    /**
     * The adapter receives the same list object as tourList, so flag changes on TTour items show
     * on the next notify. Header and title texts depend on the mode: the language screen shows the
     * mansion id, and the tour screen shows the mansion id and, when enabled, the language id.
     */
    private void initTourSelectionView(List<TTour> tourList) {
        mAdapter = new ContentAdapter(recyclerView.getContext(), tourList, mFragmentType);
        recyclerView.setAdapter(mAdapter);
        // Example: in tour mode with enable_full_title_for_tour_screen set, the title is
        // type_select_header_full_title formatted with the mansion id and then the language id.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mDialogFactory = new DialogFactory();
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            mNavigationHeader.setText(R.string.language_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);
            mNavigationTitle.setText(mMansionId);
            mNavigationTitle.setVisibility(View.VISIBLE);
        } else if (FRAGMENT_TYPE_TOURS == mFragmentType) {
            if (mShowAllMansionTours) {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);
                mHeaderDivider.setVisibility(View.VISIBLE);
                mNavigationTitle.setVisibility(View.GONE);
            } else {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.enable_full_title_for_tour_screen)) {
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_full_title, mMansionId, mLanguageId));
                } else {
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_title, mMansionId));
                }
                mNavigationTitle.setVisibility(View.VISIBLE);
            }
            // Swipe actions exist only in tour mode, where cards have downloadable content.
            initSwipeMenuItems();
        }
    }

    /**
     * Sets up swiping on tour cards. SwipeController asks getTourAvailableStatus for each card's
     * state, and the right-hand action opens a delete popup for downloaded content or a cancel
     * popup for a running download.
     */
    private void initSwipeMenuItems() {
        swipeController = new SwipeController(mContext, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState state) {
                // A NOT_AVAILABLE state gets no action, so demo tours and tours with no content
                // cannot be deleted or cancelled.
                if (state == TourState.AVAILABLE) {
                    showDeleteConfirmationPopup(position);
                } else if (state == TourState.DOWNLOADING) {
                    showCancelConfirmationPopup(position);
                }
            }
        }, this);
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The decoration makes the controller draw its swipe buttons on every redraw of the list.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /**
     * Attached to the progress dialogs opened by showProgress, so cancelling one only closes it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "TourSelectionViewonCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Language cards lead to tour selection and mansion cards to language selection; a tour card
     * tap does nothing here, since tours act through their download button.
     */
    public void onCardItemSelected(int pos) {
        FileLog.d(TAG, "onCardItemSelected :" + pos + "mFragmentType " + mFragmentType);
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            goToSelectTours(pos);
        } else if (mFragmentType == FRAGMENT_TYPE_MANSIONS) {
            goToSelectLanguages(pos);
        }
    }

    /**
     * pos indexes the application's mansion array rather than tourList, so the mansion cards must
     * appear in the same order as that array.
     */
    private void goToSelectLanguages(int pos) {
        List<TMansion> mansions = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansionArray();

        // A position past the end of the array throws from get before the null check applies.
        if (mansions != null && MansionSelectionActivity.class.isInstance(mContext) && mansions.get(pos) != null) {
            ((MansionSelectionActivity) mContext).goToSelectLanguages(mansions.get(pos).getMansionId(), false);
        }
    }

    /**
     * The mode check keeps downloads to the tour screen even when called from the auto-download
     * runnable.
     */
    public void onDownloadItemSelected(TourCardViewHolder itemHolder, String mansionId) {
        FileLog.d(TAG, "onDownloadItemSelected :");
        if (FRAGMENT_TYPE_TOURS == mFragmentType) {
            checkPermissionAndStartFileDownload(itemHolder, mansionId);
        }
    }


    /**
     * Requests the storage permission with code 105 when it is missing, and otherwise downloads at
     * once.
     */
    public void checkPermissionAndStartFileDownload(TourCardViewHolder itemHolder, String mansionId) {
        ArrayList<String> permissions = getPendingPermissions();
        if (!permissions.isEmpty()) {
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            // Saved because the permission result arrives in a separate callback that has no
            // holder.
            mDownloadViewHolder = itemHolder;
            mDownloadMansionId = mansionId;
            requestPermissions(permissionArray, 105);
        } else {
            startActualFileDownload(itemHolder, mansionId);
        }
    }

    /**
     * The tapped entry in language mode is a tour standing for one language; its language picks
     * the tours to show next.
     */
    private void goToSelectTours(int pos) {
        if (mContext != null && MansionSelectionActivity.class.isInstance(mContext)) {
            ((MansionSelectionActivity) mContext).goToSelectTour(mMansionId, tourList.get(pos).getLanguage(), false);
        }
    }

    /**
     * Clears both download flags and rebinds every card, so the buttons turn enabled again and the
     * progress row hides.
     */
    private void handleDownloadFailure(int filePositionInList) {
        mTourDownloading = false;
        TTour failedTour = tourList.get(filePositionInList);
        if (failedTour != null) {
            failedTour.setDownloading(false);
        }

        if (mAdapter != null) {
            // A full rebind is needed because every card's enabled state depends on
            // mTourDownloading.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the downloaded tour only when its content path now exists; if not, the tour keeps its
     * downloading flag and no navigation happens.
     */
    private void goToDowloadedTour(int filePositionInList) {
        TTour downloadedTour = tourList.get(filePositionInList);
        if (mContext != null && MansionSelectionActivity.class.isInstance(mContext) && downloadedTour != null &&
                isContentAvailable(downloadedTour.getContentPath())) {
            downloadedTour.setDownloading(false);
            ((MansionSelectionActivity) mContext).goToSelectTours(downloadedTour.getMansionId(), downloadedTour.getName(), downloadedTour.isDemoTour());
        }
    }

    /**
     * Starts DownloadService for the tour at the holder's current position, after marking it
     * downloading and rebinding every card. A tour with no download path is ignored.
     */
    public void startActualFileDownload(TourCardViewHolder itemHolder, String mansionId) {
        // The holder's current adapter position is used because the list may have changed since
        // the card was bound.
        int pos = itemHolder.getAdapterPosition();
        if (tourList.get(pos) != null && !TextUtils.isEmpty(tourList.get(pos).getDownloadPath())) {
            // The runnable writes to this card's progress views, so progress appears only on the
            // card that started the download.
            mDownloadProgressRunnable = new DownloadProgressRunnable(itemHolder.downloadProgressBar, itemHolder.downloadProgressText);
            // Resets the new bar to zero before the first result arrives.
            updateProgress(0, 0, null);
            tourList.get(pos).setDownloading(true);
            mTourDownloading = true;
            mAdapter.notifyDataSetChanged();
            String uri = tourList.get(pos).getDownloadPath();
            // The archive goes to a shared download folder, while savePath names the per-mansion
            // folder passed to the service.
            String path = SmartMansion.getContentStoragePath() + "/download";
            String savePath = SmartMansion.getContentStoragePath() + "/" + mansionId;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The substring keeps the leading slash of the last segment, so a download path ending
            // in /tour.zip gives download/tour.zip under the storage path, with java.io.File
            // collapsing the doubled separator.
            File outputFile = new File(file.getAbsolutePath() + "/" + uri.substring(uri.lastIndexOf("/")));
            // setReceiver(this) makes this fragment the target of onReceiveResult for this
            // download.
            mReceiver = new DownloadResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            /* Starting Download Service */
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("fileftpurl", uri);
            intent.putExtra("receiver", mReceiver);
            intent.putExtra("filepath", outputFile.getAbsolutePath());
            // The list position is sent along so a finished or error result can find the tour
            // again.
            intent.putExtra("filepositioninlist", pos);
            intent.putExtra("savepath", savePath);
            mContext.startService(intent);
        }
    }

    // Receives data from background Download Service
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Results arrive as status codes from DownloadService; each branch updates progress,
        // navigation or the failure state.
        switch (resultCode) {
            case DownloadService.STATUS_RUNNING:
                // The array holds downloaded and total sizes as decimal strings, index 0 then
                // index 1.
                String[] progresses = resultData.getStringArray("progress");
                /*
                 Update content selection Screen UI with Download Progress by passing values in the function
                 updateProgress(int fileSizeDownloaded,int actualFileSize,String processStr)
                */
                if (resultData.getString("process") != null && progresses != null) {
                    // With a process text the bar is hidden and the text shown instead; without
                    // one, both sizes must be present or the update is skipped.
                    updateProgress(Integer.parseInt(progresses[0]), Integer.parseInt(progresses[1]), resultData.getString("process"));
                } else {
                    if (progresses != null && progresses[0] != null && progresses[1] != null) {
                        updateProgress(Integer.parseInt(progresses[0]), Integer.parseInt(progresses[1]), null);
                    }
                    break;
                }
                break;
            // Navigation happens first, and then mTourDownloading is cleared and the cards are
            // rebound.
            case DownloadService.STATUS_FINISHED:
                // Download is completed send back content selection Screen use pos data picked from
                // received Bundle
                if (resultData != null) {
                    // A missing position key reads as 0, the first tour.
                    goToDowloadedTour(resultData.getInt("filepositioninlist"));
                    if (mAdapter != null) {
                        mTourDownloading = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DownloadService.STATUS_ERROR:
                // mSilentFailure is set by onCancelPressed, so a download the user cancelled does
                // not show the failure popup. It is consumed once; later errors show the popup again.
                if (!mSilentFailure) {
                    showFailurePopup();
                }
                mSilentFailure = false;
                // Handle Failure Screen (e.g. Show failure text and other UI elements in Content Selection Screen)
                updateProgress(0, 0, null);
                if (resultData != null) {
                    handleDownloadFailure(resultData.getInt("filepositioninlist"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stores the values in the shared runnable and runs it on the UI thread, so progress updates
     * from any thread reach the views.
     */
    public void updateProgress(int sizeDownloaded, int fileSize, String processStr) {
        mDownloadProgressRunnable.setParams(fileSize, sizeDownloaded, processStr);
        // The runnable is reused, so a later setParams replaces values not yet drawn.
        mContext.runOnUiThread(mDownloadProgressRunnable);

    }

    public boolean isContentAvailable(String contentPath) {
        AssetManagerUtil assetMan = new AssetManagerUtil(mContext.getApplicationContext());
        return assetMan.exists(contentPath);
    }

    /**
     * Draws download progress on one card: a bar with a percent label, or only a status text when
     * the service sends one.
     */
    private class DownloadProgressRunnable implements Runnable {
        private int mTotalSize;
        private int mCurrentProgress;
        private String mProgressString;
        private SeekBar mProgressUpdater;
        /**
         * Kept across runs, so a zero total size shows the last percentage computed.
         */
        private long mProgressPercentage;
        private TextView mCurrentProgressUpdate;

        private DownloadProgressRunnable(SeekBar updater, TextView curProgressText) {
            mProgressUpdater = updater;
            mCurrentProgressUpdate = curProgressText;
        }

        /**
         * Argument order is total size, then current value, the reverse of updateProgress.
         */
        private void setParams(int totalSize, int updateValue, String progressString) {
            mTotalSize = totalSize;
            mCurrentProgress = updateValue;
            mProgressString = progressString;
        }

        /**
         * Does nothing when the card has no progress bar view.
         */
        @Override
        public void run() {
            if (mProgressUpdater != null) {
                // An empty or null status text means numeric progress; any other text hides the
                // bar and shows the text.
                if (TextUtils.isEmpty(mProgressString)) {
                    mProgressUpdater.setMax(mTotalSize);
                    mProgressUpdater.setVisibility(View.VISIBLE);
                    mProgressUpdater.setProgress(mCurrentProgress);
                    // Skipping a zero total avoids dividing by zero in
                    // getCurrentProgressPercentage.
                    if (mTotalSize > 0) {
                        mProgressPercentage = getCurrentProgressPercentage();
                    }
                    mCurrentProgressUpdate.setText((String.valueOf(mProgressPercentage)).concat(mContext.getResources().getString(R.string.download_progress_text)));
                } else {
                    mCurrentProgressUpdate.setText(mProgressString);
                    mProgressUpdater.setVisibility(View.GONE);

                }
            }
        }

        /**
         * Works from the bar's stored progress, which the bar keeps within its maximum, so the
         * result stays within 0 to 100.
         */
        public long getCurrentProgressPercentage() {
            long curData = mProgressUpdater.getProgress();
            // Done in long so the product with 100 cannot overflow int; example: 512 of 2048 gives
            // 51200 / 2048 = 25.
            long tempVal = curData * 100;
            long percentage = tempVal / mTotalSize;
            FileLog.d(TAG, "mProgressPercentage :" + percentage + " Current Progress :" + curData + " Total Size :" + mTotalSize + "temp value :" + tempVal);
            return percentage;
        }
    }

    /**
     * Binds TTour items to cards; in tour mode it also picks the button icon, wires download, open
     * or purchase, and schedules flagged auto downloads.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourCardViewHolder> {

        /**
         * Shares the fragment's list until updateTourList swaps in a new one.
         */
        List<TTour> list;
        private Context mContext;

        private int fragmentType;

        private ContentAdapter(Context context, List<TTour> list, int fType) {
            this.mContext = context;
            this.list = list;
            fragmentType = fType;
        }

        /**
         * Only replaces the reference; the caller must notify the adapter afterward.
         */
        private void updateTourList(List<TTour> tourList) {
            list = tourList;
        }

        @Override
        public TourCardViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new TourCardViewHolder(LayoutInflater.from(parent.getContext()), parent, this.fragmentType);
        }

        /**
         * Text and icons depend on the adapter's mode, while the download section checks the
         * fragment's mode, which initTourList may have switched.
         */
        @Override
        public void onBindViewHolder(final TourCardViewHolder holder, int position) {
            // Cleared for the length of this bind; the tour branch sets it back at its end.
            mBindFinished = false;
            // The holder's adapter position is used instead of the position argument.
            final int pos = holder.getAdapterPosition();
            TTour curTour = null;
            if (list != null && !list.isEmpty()) {
                curTour = list.get(pos);
            }
            if (curTour == null) {
                return;

            }
            if (!TextUtils.isEmpty(curTour.getDisplayName())) {
                holder.title.setText(curTour.getDisplayName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);

            }
            if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(curTour.getLanguageIconName()));
                holder.languageImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(curTour.getLanguageDescription())) {
                    holder.description.setText(curTour.getLanguageDescription());
                    holder.description.setVisibility(View.VISIBLE);

                } else {
                    holder.description.setVisibility(View.GONE);
                }
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(curTour.getIcon()));
                if (!TextUtils.isEmpty(curTour.getIntroduction())) {
                    holder.description.setText(curTour.getIntroduction());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            }
            // Tapping the card body is only wired when no download runs for this tour.
            if (!curTour.isDownloading()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardItemSelected(holder.getAdapterPosition());
                    }
                });


            }
            // Button icon rule: a licensed tour with content shows select, a licensed tour without
            // content shows download, and an unlicensed tour shows its fee icon; the first two
            // switch to disabled icons while any download runs.
            if (FRAGMENT_TYPE_TOURS == mFragmentType) {
                // The content description is set together with the icon, and the click handler
                // below reads it back to decide the action.
                if (curTour.isLicenceAvailable()) {
                    if (isContentAvailable(curTour.getContentPath())) {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_select_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_select);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.downloaded_button_text));
                    } else {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_download_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_download);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.download_button_text));
                    }
                } else {
                    holder.download.setBackgroundResource(mIconResourceHelper.getDrawableIdentifier(curTour.getLicenseFeesIcon()));
                    holder.download.setContentDescription(getResources().getString(R.string.purchase_button_text));
                }
                // One download at a time: every tour card's button is disabled while any download
                // is running.
                boolean isEnabled = !mTourDownloading;
                // A flagged tour opens a cancellable progress dialog and schedules the download
                // after one second, when this bind is over.
                if (curTour.isAutoDownloadNow()) {
                    showProgress(true);
                    mAutoDownloadViewHolder = holder;
                    mAutoDownloadTour = curTour;
                    mHandler.postDelayed(mStartAutoDownload, 1000);
                }
                // A downloading card swaps its button for the progress row so
                // startActualFileDownload's runnable has views to update.
                if (curTour.isDownloading()) {
                    holder.download.setVisibility(View.GONE);
                    holder.download.setEnabled(isEnabled);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setEnabled(isEnabled);
                    holder.downloadProgress.setVisibility(View.GONE);
                }
                final TTour currentTour = curTour;
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Example: a downloaded tour's description equals downloaded_button_text,
                        // so the tap opens the tour; the purchase text starts a purchase; anything
                        // else downloads.
                        if (TextUtils.equals(getResources().getString(R.string.downloaded_button_text), holder.download.getContentDescription())) {
                            ((MansionSelectionActivity) mContext).goToSelectTours(currentTour.getMansionId(), currentTour.getName(), currentTour.isDemoTour());
                        } else if (TextUtils.equals(getResources().getString(R.string.purchase_button_text), holder.download.getContentDescription())) {
                            inAppPurchaseHandler.buyTour(mMansionId, currentTour.getName(), TourSelectionFragment.this);
                        } else {
                            onDownloadItemSelected(holder, currentTour.getMansionId());
                        }
                    }
                });
                // Reached only in tour mode with a non-null tour; other binds end with the flag
                // still false.
                mBindFinished = true;
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no cards.
            return list != null ? list.size() : 0;
        }

        public List<TTour> getData() {
            return list;
        }
    }

    /**
     * Holds one card's views; the constructor shows the parts each mode needs and leaves the rest
     * as the layout defines them.
     */
    private class TourCardViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageView languageImage;
        private Button download;
        private LinearLayout downloadProgress;
        private SeekBar downloadProgressBar;
        private TextView downloadProgressText;

        private TourCardViewHolder(LayoutInflater inflater, ViewGroup parent, int fragmentType) {
            super(inflater.inflate(R.layout.card_items, parent, false));
            title = (TextView) itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = (TextView) itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = (ImageView) itemView.findViewById(R.id.card_image);
            languageImage = (ImageView) itemView.findViewById(R.id.card_language_image);
            download = (Button) itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = (LinearLayout) itemView.findViewById(R.id.item_downloading_progress);
            downloadProgressBar = (SeekBar) itemView.findViewById(R.id.download_progress_bar);
            if (downloadProgressBar != null) {
                // Consuming every touch keeps the user from dragging the download progress.
                downloadProgressBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            downloadProgressText = (TextView) itemView.findViewById(R.id.progress_bar_progress_text);
            TypefaceUtils.setTypeFace(downloadProgressText, Typeface.NORMAL);
            // Only views that a mode uses are made visible here, so layout defaults decide the
            // others.
            if (FRAGMENT_TYPE_MANSIONS == fragmentType) {
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                languageImage.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirms deletion of the tour at position, with the display name in the title when it has
     * one.
     */
    private void showDeleteConfirmationPopup(final int position) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_delete_tour_popup, null);
        TextView popupTitle;
        Button positiveButton;
        Button negativeButton;

        popupTitle = (TextView) viewGroup.findViewById(R.id.popup_title);
        positiveButton = (Button) viewGroup.findViewById(R.id.switch_on);
        negativeButton = (Button) viewGroup.findViewById(R.id.switch_off);
        // The display name is read when the popup opens, so the position must still be valid then.
        String contentTitle = tourList.get(position).getDisplayName();
        if (!TextUtils.isEmpty(contentTitle)) {
            popupTitle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, contentTitle));
        } else {
            popupTitle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(viewGroup);
        final Dialog deleteTourAlert = builder.create();
        deleteTourAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLog.d(TAG, "On Click Delete Tour");
                deleteContent(tourList.get(position), position);
                deleteTourAlert.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLog.d(TAG, "On Click cancel delete tour");
                deleteTourAlert.dismiss();
            }
        });

        // Returning true for every key stops the dialog's default key handling; BACK only
        // dismisses.
        deleteTourAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    deleteTourAlert.dismiss();
                }
                return true;
            }
        });

        deleteTourAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleteTourAlert.dismiss();
            }
        });
        // On API 20 and lower the window background is made transparent so the custom layout draws
        // its own frame.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && deleteTourAlert.getWindow() != null) {
            deleteTourAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        }
        deleteTourAlert.show();
    }

    /**
     * Confirms cancelling the running download; confirmation clears the tour's flag and asks the
     * service to stop.
     */
    private void showCancelConfirmationPopup(final int position) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_cancel_download_popup, null);
        Button positiveButton;
        Button negativeButton;

        positiveButton = (Button) viewGroup.findViewById(R.id.switch_on);
        negativeButton = (Button) viewGroup.findViewById(R.id.switch_off);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(viewGroup);
        final Dialog cancelDownloadAlert = builder.create();
        cancelDownloadAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLog.d(TAG, "On Click OK to cancel download of tour");
                // Only the tour flag is cleared here; mTourDownloading stays set until a later
                // finished or error result arrives.
                if (tourList != null && tourList.get(position) != null) {
                    tourList.get(position).setDownloading(false);
                }
                // Set before dismissing, so an error result from the stopped download shows no
                // failure popup.
                onCancelPressed();
                cancelDownloadAlert.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLog.d(TAG, "On Click cancel to cancel download of tour");
                cancelDownloadAlert.dismiss();
            }
        });

        cancelDownloadAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelDownloadAlert.dismiss();
                }
                return true;
            }
        });

        cancelDownloadAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownloadAlert.dismiss();
            }
        });
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && cancelDownloadAlert.getWindow() != null) {
            cancelDownloadAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        }
        cancelDownloadAlert.show();
    }

    /**
     * Removes the tour's content and, when the delete succeeds, rebinds only that card so its icon
     * turns back to download.
     */
    public void deleteContent(TTour tour, int position) {
        if (tour == null) {
            return;
        }
        AssetManagerUtil assetMan = new AssetManagerUtil(mContext.getApplicationContext());
        boolean isDeleted = assetMan.deleteFile(tour.getContentPath());
        // A failed delete changes nothing on screen.
        if (mAdapter != null && isDeleted) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Maps a card to its swipe state: demo tours are never swipeable, content present means
     * AVAILABLE for delete, and otherwise a running download means DOWNLOADING for cancel.
     */
    @Override
    public TourState getTourAvailableStatus(int position) {
        if (tourList != null && !tourList.isEmpty() && tourList.get(position) != null) {
            TTour tour = tourList.get(position);
            // The demo check comes first, so a demo tour with content on disk still reports
            // NOT_AVAILABLE.
            if (tour.isDemoTour()) {
                return TourState.NOT_AVAILABLE;
            } else {
                // Content presence is checked before the downloading flag, so a tour with both
                // reports AVAILABLE.
                if (isContentAvailable(tour.getContentPath())) {
                    return TourState.AVAILABLE;
                } else if (tour.isDownloading()) {
                    return TourState.DOWNLOADING;
                } else {
                    return TourState.NOT_AVAILABLE;
                }
            }
        } else {
            return TourState.NOT_AVAILABLE;
        }
    }

    /**
     * Marks the coming error as silent, then sends an implicit broadcast with action stop for any
     * receiver registered for it.
     */
    public void onCancelPressed() {
        mSilentFailure = true;
        Intent intent = new Intent();
        // The intent carries no extras, so a receiver cannot tell which download to stop.
        intent.setAction("stop");
        mContext.sendBroadcast(intent);
    }

    /**
     * Opens the failure message as a separate popup activity.
     */
    private void showFailurePopup() {
        FileLog.d(TAG, "showFailurePopup ");
        // isAdded guards getResources, which needs the fragment attached.
        if (mContext != null && isAdded()) {
            String title = getResources().getString(R.string.popup_download_tour_content_status_text);
            PopupActivity.launchPopup(mContext, title, true, R.string.popup_download_tour_content_message_text, 0,
                    R.string.popup_button_ok, PopupActivity.REQUEST_CODE_MESSAGE);
        }

    }

    /**
     * Only the external storage write permission is checked; an empty list means the download can
     * start right away.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissions = new ArrayList<>();
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return pendingPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 105 matches the request code passed in checkPermissionAndStartFileDownload. The holder
        // and mansion id saved there resume the download once permission is granted.
        if (requestCode == 105) {
            if (isAllPermissionsGranted(grantResults)) {
                startActualFileDownload(mDownloadViewHolder, mDownloadMansionId);
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the result of the last entry only, and an empty array gives false; with the single
     * permission requested here, that is the result for it.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isGranted = false;
        for (int result : grantResults) {
            isGranted = (result == PackageManager.PERMISSION_GRANTED);
        }
        return isGranted;
    }

    /**
     * Builds tourList for one mansion, which must not be null here. With no language chosen, a
     * single-language mansion skips straight to its tours, and otherwise the language list is
     * shown. Tours naming a main tour are kept only while that main tour exists and is unlicensed.
     */
    private void initTourList() {
        if (TextUtils.isEmpty(mLanguageId)) {
            List<String> listLanguages = mMansion.getTourLanguagesList();
            // Example: a mansion with only one language sets tour mode and that language, so the
            // language screen is skipped.
            if (listLanguages != null && !listLanguages.isEmpty() && listLanguages.size() == 1) {
                mFragmentType = FRAGMENT_TYPE_TOURS;
                mLanguageId = listLanguages.get(0);
                List<TTour> tourListTemp = mMansion.findToursByLanguage(mLanguageId);
                tourList = new ArrayList<>();
                // Example: a tour whose main tour is licensed is dropped; one with no main tour
                // name is always kept.
                for (TTour tour : tourListTemp) {
                    String mainTourName = tour.getMainTourName();
                    if (TextUtils.isEmpty(mainTourName)) {
                        tourList.add(tour);
                    } else {
                        if (mMansion.getTourByName(mainTourName) != null && !mMansion.getTourByName(mainTourName).isLicenceAvailable()) {
                            tourList.add(tour);
                        }
                    }
                }
            } else {
                // In language mode the cards are the mansion's language entries, and their
                // getLanguage values drive goToSelectTours.
                tourList = mMansion.getTourLanguageList();
            }
        } else {
            List<TTour> tourListTemp = mMansion.findToursByLanguage(mLanguageId);
            tourList = new ArrayList<>();
            for (TTour tour : tourListTemp) {
                String mainTourName = tour.getMainTourName();
                if (TextUtils.isEmpty(mainTourName)) {
                    tourList.add(tour);
                } else {
                    if (mMansion.getTourByName(mainTourName) != null && !mMansion.getTourByName(mainTourName).isLicenceAvailable()) {
                        tourList.add(tour);
                    }
                }
            }
        }
    }

    /**
     * Joins every mansion's tours in array order, with no language or licence filtering; if there
     * are no mansions, tourList keeps its previous value.
     */
    private void initTourListForAllMansions() {
        ArrayList<TMansion> mansionList = ((SmartMansionApplication) mContext.getApplication()).getSmartMansionApp().getMansionArray();
        if (mansionList != null && !mansionList.isEmpty()) {
            tourList = new ArrayList<>();
            for (TMansion mansion : mansionList) {
                // Each mansion's whole list is appended, so positions count across mansions.
                tourList.addAll(mansion.getTourList());
            }

        }
    }

    /**
     * Rebuilding after a purchase updates the button icons and the main-tour filter in
     * initTourList.
     */
    @Override
    public void onPurchaseFinished() {
        updateUi();
    }
}
