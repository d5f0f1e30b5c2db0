/*
 * Runs the ride build end to end. The splash checks a stored login, the download screen fetches a
 * ride zip from local test servers, the tour player runs it, and the menu logs out. Because the
 * application loads lazily, setUp turns on the ride, logout and download switches before anything
 * touches it. storeRide writes the login data straight into shared preferences and reruns the
 * app's data load. unpackRide places a ride's files where a finished download leaves them. Screens
 * follow each other through next, which waits for the started intent, checks its class and starts
 * it.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.service.TourGeofenceTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import localserver.LocalServers;

/**
 * The ride build (J18-J22): enable_ride_feature (with its logout and downloads menu rows) on and
 * AuthSplashActivity its launcher. The application starts lazily, so it starts with these switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSwitches.class, ShadowHandlerResultReceiver.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RideTest {
    // Preference file from which the app reads its login flag and stored user data.
    private static final String PREFS = "smartmantionsprefsfile";
    // Ride zip served by the local servers; rideFolder expects its contents under route1.
    private static final String RIDE_ZIP = "http://localhost:8765/tours/route1.zip";
    // Link the hotel button falls back to when no stored PDF exists.
    private static final String PDF_LINK = "http://localhost:8765/hotels.pdf";

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: no tracker left from the tour of an earlier test.
        TourGeofenceTracker.onDistroyInstance();
        // Started for every test; tests that need the services down stop them themselves.
        LocalServers.start();
        // Set before the lazily loaded application is first reached, so it starts with these
        // switches on.
        ShadowSwitches.set(R.bool.enable_ride_feature, true);
        ShadowSwitches.set(R.bool.enable_logout_menu, true);
        ShadowSwitches.set(R.bool.enable_download_menu, true);
    }

    @After
    public void tearDown() {
        LocalServers.stop();
        ShadowSwitches.reset();
    }

    private static SmartMansionApplication app() {
        return (SmartMansionApplication) Host.app();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, 0);
    }

    /**
     * Ride data as AuthActivity.updateTourDataAfterAuthentication stores it after a login (the
     * user object, without its passcode), then the app's data load as at its start.
     */
    private static void storeRide(boolean loggedIn, int expiresInDays, String rideUrl) {
        Host.runUntil(null, app()::isSplashTimeout, 10000);
        // Expiry is today plus expiresInDays, formatted MM-dd-yyyy: 30 days lies a month ahead,
        // and 0 is today, which the splash treats as expired. The long literal keeps the product
        // in long, since 30 × 86400000 = 2,592,000,000 is beyond int's range.
        String expiry = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + expiresInDays * 86400000L));
        // Without a ride URL, the Tour_Name and Tour_URL keys are left out entirely, giving a user
        // with no rides.
        String user = "{\"Name\":\"Ann\",\"Distance\":\"120 mi/190 KM\",\"Expiry_Date\":\"" + expiry
                + "\",\"Tour_Start_Date\":\"01-01-2020\",\"Tour_End_Date\":\"" + expiry + "\",\"Group_Name\":\"A\","
                + "\"Hotel_PDF\":\"hotels.pdf\",\"PDF_link\":\"" + PDF_LINK + "\""
                + (rideUrl == null ? "" : ",\"Tour_Name\":\"Route 1\",\"Tour_URL\":\"" + rideUrl + "\"") + "}";
        // commit writes synchronously, so the data load on the next line sees the new values.
        prefs().edit().putString("tour_data", user).putBoolean("valid_password_already_entered_", loggedIn).commit();
        // Reruns the app's data load on the application, as at start, so it picks up what was just
        // stored.
        app().getSmartMansionApp().onCreate(app());
        // Asserted here, so a load that never finishes fails at this point instead of in a later
        // check.
        assertTrue("ride data loaded", Host.runUntil(null, app()::isSplashTimeout, 10000));
    }

    /** The ride as a finished download leaves it in the content folder (before the data load). */
    private static void unpackRide() throws Exception {
        Host.runUntil(null, app()::isSplashTimeout, 10000);
        // Copies each entry of the served zip into the content folder, keeping the entry's path.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(LocalServers.contentDir, "route1.zip").toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(SmartMansion.getContentStoragePath(), entry.getName());
                // A file entry needs its folder to exist already, because FileOutputStream creates
                // no parent directories; directory entries make those folders.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // transferTo stops at the end of the current entry, so each file receives
                        // only its own bytes.
                        zip.transferTo(out);
                    }
                }
            }
        }
    }

    /** Starts AuthSplashActivity as the ride build's manifest names it: MAIN/LAUNCHER. */
    private static Activity launch() throws Exception {
        // The class is named directly instead of resolved from the package manager, as Host.launch
        // does.
        return Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), AuthSplashActivity.class.getName()));
    }

    private static Activity next(Activity screen, Class<? extends Activity> expected) throws Exception {
        // The wait is an upper bound: it ends as soon as a screen other than a permission prompt
        // starts, and a timeout gives null, which the next line reports.
        Intent next = Host.nextStarted(screen, 20000);
        assertNotNull(expected.getSimpleName() + " started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Host.start(next);
    }

    // Rows are matched by item id, which for this menu is the string resource of the row's label,
    // as the failure message shows.
    private static void clickMenuRow(BaseActivity screen, int row) {
        ListFragment menu = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListAdapter rows = menu.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemId(i) == row) {
                // The click goes through the list with no row view, so the menu's listener
                // receives only the position and the id.
                menu.getListView().performItemClick(null, i, row);
                // One host step lets the click's work, and any screen it starts, reach the main
                // looper.
                Host.step(screen);
                return;
            }
        }
        fail("no menu row " + screen.getString(row));
    }

    private static File rideFolder() {
        return new File(SmartMansion.getContentStoragePath(), "route1");
    }

    private static void assertLoggedOut() {
        // The default is true, so a missing key fails too: the flag must be stored as false.
        assertFalse(prefs().getBoolean("valid_password_already_entered_", true));
        assertNull(prefs().getString("tour_data", null));
        assertNull(app().getSmartMansionApp().getUser().getTourMap());
        // Logging out also deletes the downloaded ride from the content folder.
        assertFalse("downloaded ride deleted", rideFolder().exists());
    }

    // J18: the date comes from the device clock when SNTP does not answer (J20 starts with SNTP).
    @Test
    public void splashSendsGuestWithUnexpiredPasscodeOn() throws Exception {
        storeRide(true, 30, RIDE_ZIP);
        LocalServers.stop();
        Activity splash = launch();
        // The stored login is still unexpired by the device clock, so the splash goes on to the
        // download screen.
        next(splash, DownloadTourActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLogsOutGuestWithExpiredOrNoLogin() throws Exception {
        // expires today: only a date after today is valid
        unpackRide();
        // The ride is unpacked beforehand so that assertLoggedOut can see the logout delete it.
        storeRide(true, 0, RIDE_ZIP);
        Activity splash = launch();
        next(splash, AuthActivity.class);
        assertTrue(splash.isFinishing());
        assertLoggedOut();

        // A stored login flag of false sends the user back to login even with a date a month
        // ahead.
        storeRide(false, 30, RIDE_ZIP);
        next(launch(), AuthActivity.class);
    }

    // J19
    @Test
    public void loginRefusedByPasscodeServiceKeepsGuest() throws Exception {
        Activity auth = Host.start(new Intent(app(), AuthActivity.class));
        View login = auth.findViewById(R.id.button_login);
        EditText passcode = auth.findViewById(R.id.enter_password_edittext);
        // The login button stays disabled at three characters and becomes enabled at four.
        passcode.setText("ab1");
        assertFalse(login.isEnabled());
        passcode.setText("ab12");
        assertTrue(login.isEnabled());

        login.performClick();
        String refused = auth.getString(R.string.message_redeem_password_failure);
        // Polls for up to 10 s for the refusal toast, whose text comes from the app's string
        // resource.
        assertTrue(Host.runUntil(auth, () -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.wrong_password_text).getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertFalse(auth.isFinishing());
        // getNextStartedActivity removes what it returns, and here nothing was started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(prefs().getBoolean("valid_password_already_entered_", false));

        auth.findViewById(R.id.contact_support_button).performClick();
        // The support button starts a browser intent for the support URL resource without any host
        // step.
        Intent support = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(auth.getString(R.string.url_contact_support), support.getDataString());
    }

    @Test
    public void loginWithServiceDownKeepsGuest() throws Exception {
        // Stopped before login, so the request cannot reach its service.
        LocalServers.stop();
        Activity auth = Host.start(new Intent(app(), AuthActivity.class));
        ((EditText) auth.findViewById(R.id.enter_password_edittext)).setText("ab12");
        auth.findViewById(R.id.button_login).performClick();
        // A dialog that was shown and is now hidden marks the end of the request; the login button
        // must still be there afterwards.
        assertTrue(Host.runUntil(auth, () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.button_login).getVisibility());
        assertFalse(auth.isFinishing());
    }

    // J20
    @Test
    public void downloadsStoredRideAndStartsIt() throws Exception {
        Host.playAnyMedia();
        Tours.allowLocation();
        storeRide(true, 30, RIDE_ZIP);
        Activity download = next(launch(), DownloadTourActivity.class);
        // This step shows the download dialog and the welcome texts, which are built from the
        // stored Name and Distance fields.
        Host.step(download);
        assertTrue(Host.texts(download).containsAll(Arrays.asList("Welcome, Ann!", "Distance: 120 mi/190 KM")));

        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        // The screen finishes itself once the download completes, within 20 s.
        assertTrue(Host.runUntil(download, download::isFinishing, 20000));
        RoundCornerProgressBar bar = download.findViewById(R.id.download_progress_bar);
        // The bar's max and its progress both equal the zip's byte length, so the whole file was
        // counted and the bar ended full.
        long zipSize = new File(LocalServers.contentDir, "route1.zip").length();
        assertEquals(zipSize, (long) bar.getMax());
        assertEquals(zipSize, (long) bar.getProgress());

        Intent tourIntent = Host.nextStarted(download, 1000);
        assertEquals("Route 1", tourIntent.getStringExtra("extra_mansion_tour_name"));
        TourActivity tour = (TourActivity) Host.start(tourIntent);
        // The downloaded ride has three rooms.
        assertEquals(3, ((ViewPager) tour.findViewById(R.id.pager)).getAdapter().getCount());

        // J28 on a ride, which has no tour set to match: reaching stop 2 on the map opens it
        Tours.click(tour, Tours.page(tour, "1"), R.id.tour_navigation_map_button);
        Intent mapIntent = Host.nextStarted(tour, 2000);
        Activity map = Host.start(mapIntent);
        // Reports a new position to the map screen, which finishes once the position reaches stop
        // 2.
        Tours.moveTo(map, 5.41420, 100.32915);
        assertTrue(map.isFinishing());
        // The map's result is handed back to the tour by hand, and a step lets the tour select
        // that stop.
        Host.returnResult(tour, mapIntent, map);
        Host.step(tour);
        assertEquals("2", tour.getSelectedRoomNumber());

        clickMenuRow(tour, R.string.menu_btn_download);
        Activity rides = next(tour, DownloadToursPopupActivity.class);
        // The downloads list shows the ride as downloaded, with Open as its action.
        assertTrue(Host.texts(rides).containsAll(Arrays.asList("Route 1", "Open")));
    }

    @Test
    public void failedRideDownloadClosesScreen() throws Exception {
        // A ride URL the local servers do not serve, so the download fails.
        storeRide(true, 30, "http://localhost:8765/tours/route9.zip");
        Activity download = Host.start(new Intent(app(), DownloadTourActivity.class));
        Host.step(download);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        String failed = download.getString(R.string.popup_download_tour_content_message_text);
        // Polls the visible texts, including the showing dialog, until the failure message
        // appears.
        assertTrue(Host.runUntil(download, () -> Host.texts(download).contains(failed), 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK is tapped, this step lets the screen finish.
        Host.step(download);
        assertTrue(download.isFinishing());
        // the service ends by telling the failure in its notification
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String notice = app().getString(R.string.download_notification_failure_text);
        // The service posts its failure notice on its own schedule, so the notice is polled for up
        // to 5 s.
        assertTrue(Host.runUntil(null, () -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> notice.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))), 5000));
    }

    @Test
    public void backDuringDownloadLeavesItsEndUnshown() throws Exception {
        storeRide(true, 30, "http://localhost:8765/tours/route9.zip");
        // Built through a controller so the test can drive the lifecycle itself, down to destroy.
        ActivityController<DownloadTourActivity> screen = Robolectric.buildActivity(DownloadTourActivity.class).setup();
        Host.step(screen.get());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        Host.step(screen.get());
        screen.get().onBackPressed();
        // The screen is destroyed while the service is still working on the download that will
        // fail.
        screen.pause().stop().destroy();
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String notice = app().getString(R.string.download_notification_failure_text);
        assertTrue(Host.runUntil(null, () -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> notice.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))), 20000));
        // With no activity, the step runs the looper and services but answers no permission
        // prompt.
        Host.step(null);
        // The latest dialog is not showing, so the failure did not bring up a dialog for the
        // screen that left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storedGuestWithoutRidesClosesDownloadScreen() throws Exception {
        storeRide(true, 30, null);
        Activity download = next(launch(), DownloadTourActivity.class);
        // A user with no rides makes the download screen finish itself at once.
        assertTrue(download.isFinishing());
    }

    // J21
    @Test
    public void hotelButtonOpensStoredPdfElseItsLink() throws Exception {
        // Unpacked first so that the ride folder holds hotels.pdf.
        unpackRide();
        storeRide(true, 30, RIDE_ZIP);
        // Android's rule for apps targeting API 24+: a file:// Uri handed to another app kills the app.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        Activity rides = Host.start(new Intent(app(), DownloadToursPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        View hotel = rides.findViewById(R.id.my_hotel);
        assertTrue(hotel.isShown());
        hotel.performClick();
        // The PDF must go out as a readable content Uri with read permission granted; a file Uri
        // would end the app under the StrictMode rule turned on above.
        Intent pdf = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the Uri through the content resolver, as the viewing app would, and compares its
        // name and size with the stored file.
        try (Cursor file = app().getContentResolver().query(pdf.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("hotels.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(rideFolder(), "hotels.pdf").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // With the stored PDF gone, the same button falls back to the PDF link.
        new File(rideFolder(), "hotels.pdf").delete();
        hotel.performClick();
        assertEquals(Uri.parse(PDF_LINK), shadowOf(app()).getNextStartedActivity().getData());
    }

    // J22
    @Test
    public void logoutFromMenuClearsLoginAndContent() throws Exception {
        Host.playAnyMedia();
        unpackRide();
        storeRide(true, 30, RIDE_ZIP);
        Activity download = next(launch(), DownloadTourActivity.class);
        // With the ride already unpacked, the download screen moves on to the tour.
        TourActivity tour = (TourActivity) next(download, TourActivity.class);
        // the rides' rooms were loaded from the stored content at start
        assertEquals(3, ((ViewPager) tour.findViewById(R.id.pager)).getAdapter().getCount());

        clickMenuRow(tour, R.string.menu_btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout starts AuthActivity and finishes the tour.
        next(tour, AuthActivity.class);
        assertTrue(tour.isFinishing());
        assertLoggedOut();
    }
}
