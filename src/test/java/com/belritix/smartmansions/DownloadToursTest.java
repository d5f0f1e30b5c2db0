/*
 * Runs the download popup against local content hosts and checks downloads, opening, deletion,
 * cancel, failure, auto-download, the side menu's Download row and the route switch. setUp starts
 * the local servers before each test. tearDown ends any download service thread, stops the hosts
 * and resets the resource switches. slowContentHost swaps the standard content host for one that
 * serves the zips in paced pieces, so tests can watch progress, cancel midway or stall. Most tests
 * reach the popup through popupFromClassicHome, drive its rows, and then run the host with
 * runDownload until the popup starts its next screen.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.sun.net.httpserver.HttpServer;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * J10-J13: the download popup (DownloadToursPopupActivity with DownloadToursListAdapter) against
 * the tour content host: download with progress, open, delete, cancel, auto-download, the side
 * menu's Download row and the route switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSwitches.class, ShadowHandlerResultReceiver.class})
public class DownloadToursTest {
    // Set only while a slow host replaces the standard one; stopServers stops it and clears it.
    private static HttpServer sSlowHost;

    @Before
    public void setUp() throws Exception {
        // Each test starts against freshly started local content servers.
        Tours.startServers();
    }

    @After
    public void tearDown() throws Exception {
        stopServers();
        // Switch values set by one test would otherwise carry into the next.
        ShadowSwitches.reset();
    }

    /** Lets a download service still at work end inside its test, then stops the content hosts. */
    static void stopServers() throws Exception {
        // Runs before the hosts stop, so the intent at hand can finish against a host that still
        // answers.
        endDownloadService();
        LocalServers.stop();
        // Null when the test used no slow host.
        if (sSlowHost != null) {
            sSlowHost.stop(0);
            sSlowHost = null;
        }
    }

    /**
     * The host never destroys a started service, so the IntentService's thread would wait for the
     * next intent for good: it finishes the intent at hand, then its looper quits as onDestroy does.
     */
    static void endDownloadService() throws InterruptedException {
        // The service's worker looper is found by its thread name, since the test holds no
        // reference to the service.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().contains("DownloadService")) {
                // quitSafely lets the message being handled finish before the loop ends, and join
                // then waits up to 10 seconds for the thread to exit.
                looper.quitSafely();
                looper.getThread().join(10000);
            }
        }
    }

    /** The content host on a slow line: the tour zips come in 256-byte pieces, pauseMs apart. */
    static void slowContentHost(long pauseMs) throws Exception {
        // The standard host stops first, because the slow one binds the same port.
        LocalServers.stop();
        sSlowHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), LocalServers.HTTP_PORT), 0);
        sSlowHost.createContext("/tours/", exchange -> {
            // The request path after /tours/ names a file in the content folder, so
            // /tours/ElmHouseTour.zip serves contentDir/ElmHouseTour.zip.
            byte[] zip = Files.readAllBytes(new File(LocalServers.contentDir,
                    exchange.getRequestURI().getPath().substring("/tours/".length())).toPath());
            // The full length is sent up front, so the client knows how many bytes to expect while
            // they arrive piece by piece.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes and flushes 256 bytes at a time; with pauseMs 50, a 10,240-byte zip goes
                // out in 40 pieces over about 2 seconds.
                for (int i = 0; i < zip.length; i += 256) {
                    out.write(zip, i, Math.min(256, zip.length - i));
                    out.flush();
                    Thread.sleep(pauseMs);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the app hung up
            }
        });
        // A cached pool serves each request on its own thread, so one paced transfer does not hold
        // up another request.
        sSlowHost.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        sSlowHost.start();
    }

    /** A user past the sign-in on the classic home taps Elm House's Start; returns the popup. */
    private static Activity popupFromClassicHome() throws Exception {
        // Written with commit, so the value is stored before the launcher reads it.
        Host.app().getSharedPreferences("smartmantionsprefsfile", 0).edit().putBoolean("isFirstUse", false).commit();
        ShadowSwitches.set(R.bool.enable_new_home_screen, false);
        ShadowSwitches.set(R.bool.enable_redeem_feature, false);
        // The screen that the launcher starts next is the home, which is started and stepped once
        // so its card list is laid out.
        Activity home = Host.start(Host.nextStarted(Host.launch(), 20000));
        Host.step(home);
        ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.card_purchase).performClick();
        // Start on the first card opens the download popup for Elm House, checked by its class and
        // its mansion extra.
        Intent intent = Host.nextStarted(home, 5000);
        assertEquals(DownloadToursPopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ElmHouse", intent.getStringExtra(DownloadToursPopupActivity.INTENT_EXTRA_MANSION_ID));
        Activity popup = Host.start(intent);
        Host.step(popup);
        return popup;
    }

    /** Allow on the permission explanation; the embedded tours are copied behind a progress dialog. */
    private static void allowAndWaitForTheCopy(Activity popup) {
        // The explanation dialog is the latest one; Allow starts the copy, whose progress dialog
        // then becomes the latest, so the wait ends when that dialog closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_allow).performClick();
        assertTrue(Host.runUntil(popup, () -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    /** The classic home's download popup after the copy, with the first row's download tapped. */
    private static Activity downloadingTheFirstRow() throws Exception {
        Activity popup = popupFromClassicHome();
        allowAndWaitForTheCopy(popup);
        // Tapping the first row's download text starts the download; the caller runs the host to
        // see it through.
        row(popup, 0).findViewById(R.id.mansion_list_item_download_text).performClick();
        return popup;
    }

    private static View row(Activity popup, int position) {
        // Rows are the list's child views, so a position counts only rows that are laid out on
        // screen.
        return ((ListView) popup.findViewById(R.id.mantions_list)).getChildAt(position);
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static File content(String mansion, String tour) {
        // Downloaded tours unpack under the storage path by mansion and tour, for example
        // ElmHouse/ElmHouseTour.
        return new File(SmartMansion.getContentStoragePath() + "/" + mansion + "/" + tour);
    }

    private static TTour tour(String mansion, String name) {
        // The tour model held by the app's mansion, so its fields can be read or changed directly.
        return ((SmartMansionApplication) Host.app()).getSmartMansionApp().getMansion(mansion).findTourByName(name);
    }

    static Notification downloadNotification() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download service posts under one fixed id, so its latest notification is read by
        // that id; the cancel test allows this to be null.
        return shadowOf(nm).getNotification(DownloadService.NOTIFICATION_ID);
    }

    /** Runs the host until the activity starts another screen; collects the row's progress texts. */
    private static Intent runDownload(Activity popup, int position, List<String> progress) {
        // One-slot array so that the lambda can hand the started intent back.
        Intent[] next = new Intent[1];
        Host.runUntil(popup, () -> {
            // Records the row's progress text at each turn of the host, for example 12% and 57%,
            // then unzip complete.
            progress.add(((TextView) row(popup, position).findViewById(R.id.progress_bar_progress_text)).getText().toString());
            next[0] = shadowOf(Host.app()).getNextStartedActivity();
            // A permission request that the first download tap may start does not end the run; any
            // other started screen does.
            return next[0] != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction());
        }, 20000);
        return next[0];
    }

    @Test
    public void newUserDownloadsOpensAndDeletesATour() throws Exception {
        // over a slow line, so the row's percentage shows for a while before the unzip
        slowContentHost(50);
        Activity popup = popupFromClassicHome();
        assertTrue(Host.texts(popup).containsAll(List.of("Elm House", "House Tour", "Gardens Tour", "Visite de la maison")));
        // The user declines the explanation; the download button then asks for the permissions (S5).
        ShadowDialog.getLatestDialog().findViewById(R.id.button_deny).performClick();
        row(popup, 0).findViewById(R.id.mansion_list_item_download_text).performClick();
        List<String> progress = new ArrayList<>();
        Intent opened = runDownload(popup, 0, progress);

        // A percentage of 1% or more proves that progress showed before the unzip; the collected
        // texts form the failure message.
        assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.matches("[1-9]\\d*%")));
        assertTrue(progress.toString(), progress.contains("unzip complete"));
        assertNotNull("tour opens after its download", opened);
        assertEquals(TourActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ElmHouse", opened.getStringExtra("extra_mansion_id"));
        assertEquals("ElmHouseTour", opened.getStringExtra("extra_mansion_tour_name"));
        // The tour is started for a result under the popup's request code, which the route switch
        // test relies on to get the tour's return back to the popup.
        assertEquals(DownloadToursPopupActivity.START_TOUR_REQUEST_CODE, shadowOf(popup).getNextStartedActivityForResult().requestCode);
        assertTrue(new File(content("ElmHouse", "ElmHouseTour"), "ElmHouseTour.sqlite").isFile());
        // A non-empty room list shows that the tour's data was read again after the download.
        assertFalse("rooms reloaded", tour("ElmHouse", "ElmHouseTour").getRoomList().isEmpty());
        assertEquals("Download complete", downloadNotification().extras.getString(Notification.EXTRA_TEXT));

        // The row of a downloaded tour opens it (J12) ...
        View row = row(popup, 0);
        // A downloaded row swaps the download text for the delete layout, whose
        // delete_content_text opens the tour.
        assertTrue(shows(row, R.id.mansion_content_delete_layout));
        assertFalse(shows(row, R.id.mansion_list_item_download_text));
        row.findViewById(R.id.delete_content_text).performClick();
        Intent again = Host.nextStarted(popup, 3000);
        assertEquals("ElmHouseTour", again.getStringExtra("extra_mansion_tour_name"));

        // ... and deletes it after the confirmation popup (J11).
        row(popup, 0).findViewById(R.id.delete_content_button).performClick();
        Intent confirm = Host.nextStarted(popup, 3000);
        assertEquals(PopupActivity.class.getName(), confirm.getComponent().getClassName());
        Activity popupConfirm = Host.start(confirm);
        // switch_on confirms, and its result goes back to the popup, which then removes the tour's
        // folder.
        popupConfirm.findViewById(R.id.switch_on).performClick();
        Host.returnResult(popup, confirm, popupConfirm);
        Host.step(popup);
        assertFalse(content("ElmHouse", "ElmHouseTour").exists());
        assertTrue(shows(row(popup, 0), R.id.mansion_list_item_download_text));
    }

    @Test
    public void cancelMidwayIsReportedAsCancelledNotFailed() throws Exception {
        // 150 ms between 256-byte pieces keeps the download running long enough to cancel it
        // midway.
        slowContentHost(150);
        Activity popup = downloadingTheFirstRow();
        View cancel = popup.findViewById(R.id.download_tours_cancel);
        assertTrue("download runs", Host.runUntil(popup, () -> cancel.getVisibility() == View.VISIBLE
                && ((TextView) row(popup, 0).findViewById(R.id.progress_bar_progress_text)).getText().toString().matches("[1-9]\\d*%"), 10000));
        // While one row downloads, the other rows' download text is not clickable.
        assertFalse("other rows wait", row(popup, 1).findViewById(R.id.mansion_list_item_download_text).isClickable());

        cancel.performClick();
        assertTrue("download ends", Host.runUntil(popup, () -> cancel.getVisibility() != View.VISIBLE, 10000));
        // The service thread finishes before the checks, so nothing it does after the cancel can
        // happen after them.
        endDownloadService();
        // A failure would start a popup screen, and none is expected within the short limit.
        assertNull("no failure popup", Host.nextStarted(popup, 100));
        Notification notification = downloadNotification();
        // The notification may be absent or show another text, but it must not be the failure
        // text.
        assertTrue("no 'download failed' notification", notification == null
                || !"Download failed".equals(notification.extras.getString(Notification.EXTRA_TEXT)));
        assertFalse(content("ElmHouse", "ElmHouseTour").exists());
        assertTrue(shows(row(popup, 0), R.id.mansion_list_item_download_text));
        assertTrue("other rows free again", row(popup, 1).findViewById(R.id.mansion_list_item_download_text).isClickable());
    }

    /** An archive without folder entries unpacks whole; a cut-off archive ends as a failed download. */
    @Test
    public void archiveWithoutFolderEntriesUnpacksAndACutOffOneFails() throws Exception {
        // served gets the rebuilt zips, while original is kept so that finally can restore it.
        File served = Files.createTempDirectory("content").toFile(), original = LocalServers.contentDir;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(original, "ElmHouseTour.zip")));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served, "ElmHouseTour.zip")))) {
            // Copies only file entries into fresh ZipEntry objects, so the archive has no folder
            // entries and unpacking has to create the parent folders, as for Ground Floor/2.wav.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    // transferTo stops at the end of the current entry, since ZipInputStream reads
                    // one entry at a time.
                    in.transferTo(out);
                }
            }
        }
        byte[] gardens = Files.readAllBytes(new File(original, "ElmHouseGardens.zip").toPath());
        // The gardens zip is cut to its first 1000 bytes, so its download ends with a broken
        // archive.
        Files.write(new File(served, "ElmHouseGardens.zip").toPath(), Arrays.copyOf(gardens, 1000));
        // Points at the rebuilt folder for this test only; finally restores it even when an
        // assertion fails.
        LocalServers.contentDir = served;
        try {
            Activity popup = downloadingTheFirstRow();
            // The first row still downloads and opens its tour without folder entries.
            assertEquals(TourActivity.class.getName(), runDownload(popup, 0, new ArrayList<>()).getComponent().getClassName());
            assertTrue(new File(content("ElmHouse", "ElmHouseTour"), "Ground Floor/2.wav").isFile());

            row(popup, 1).findViewById(R.id.mansion_list_item_download_text).performClick();
            // The cut archive ends in a popup screen rather than the tour.
            Intent failed = runDownload(popup, 1, new ArrayList<>());
            assertEquals(PopupActivity.class.getName(), failed.getComponent().getClassName());
            assertTrue("row free again", shows(row(popup, 1), R.id.mansion_list_item_download_text));
        } finally {
            LocalServers.contentDir = original;
        }
    }

    @Test
    public void aStalledDownloadFailsInsteadOfHanging() throws Exception {
        // With 15 seconds between pieces, the download goes quiet after its first 256 bytes, so
        // the failure popup can only come from the download ending by itself.
        slowContentHost(15000);
        Activity popup = downloadingTheFirstRow();
        Intent failure = runDownload(popup, 0, new ArrayList<>());
        assertNotNull("download ends", failure);
        assertEquals(PopupActivity.class.getName(), failure.getComponent().getClassName());
    }

    /** One service instance handles a download after a cancelled one, as when it is queued while the service lives. */
    @Test
    public void aDownloadAfterACancelInTheSameServiceCompletes() throws Exception {
        slowContentHost(150);
        Activity popup = downloadingTheFirstRow();
        // The test builds the service itself with the intent that the tap started, so one instance
        // takes both downloads; start ids 1 and 2 mark the two commands.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(Host.app()).getNextStartedService()).create().startCommand(0, 1);
        View cancel = popup.findViewById(R.id.download_tours_cancel);
        // Cancel shows once the download runs, and tapping it ends the first download on this
        // instance.
        assertTrue(Host.runUntil(popup, () -> cancel.getVisibility() == View.VISIBLE, 10000));
        cancel.performClick();
        assertTrue(Host.runUntil(popup, () -> cancel.getVisibility() != View.VISIBLE, 10000));
        row(popup, 1).findViewById(R.id.mansion_list_item_download_text).performClick();
        // The second row's intent goes to the same instance instead of a new one.
        service.withIntent(shadowOf(Host.app()).getNextStartedService()).startCommand(0, 2);
        Intent opened = runDownload(popup, 1, new ArrayList<>());
        assertNotNull("second tour opens after its download", opened);
        assertEquals("ElmHouseGardens", opened.getStringExtra("extra_mansion_tour_name"));
    }

    @Test
    public void autoDownloadStartsTheFirstTourOfTheList() throws Exception {
        // With auto-download on, the popup gets the auto-download extra and starts a download
        // without any row tap.
        ShadowSwitches.set(R.bool.tour_auto_download_enabled, true);
        Activity popup = popupFromClassicHome();
        assertTrue(popup.getIntent().getBooleanExtra(DownloadToursPopupActivity.INTENT_EXTRA_DATA_AUTODOWNLOAD, false));
        Intent opened = runDownload(popup, 0, new ArrayList<>());
        assertNotNull("first tour downloaded without a tap", opened);
        assertEquals("ElmHouseTour", opened.getStringExtra("extra_mansion_tour_name"));
        assertTrue(content("ElmHouse", "ElmHouseTour").isDirectory());
        // Only the first tour is downloaded, and the gardens tour stays absent.
        assertFalse(content("ElmHouse", "ElmHouseGardens").exists());
    }

    @Test
    public void tourWithoutDownloadPathStartsNothingAndBlocksNoRow() throws Exception {
        Activity popup = popupFromClassicHome();
        // The French tour, the list's third row, is given an empty download path through its field
        // before the copy.
        ReflectionHelpers.setField(tour("ElmHouse", "ElmHouseTourFR"), "mDownloadPath", "");
        allowAndWaitForTheCopy(popup);
        row(popup, 2).findViewById(R.id.mansion_list_item_download_text).performClick();
        // No download service is started for that tour.
        assertNull("no download service", shadowOf(Host.app()).peekNextStartedService());
        Host.step(popup);
        // All three rows stay clickable, so the skipped tour left no row locked.
        for (int i = 0; i < 3; i++) {
            assertTrue("row " + i + " can still download", row(popup, i).findViewById(R.id.mansion_list_item_download_text).isClickable());
        }
    }

    /** S1: the side menu's Download row opens the popup on the default mansion, whose language can be picked. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void menuDownloadRowOpensTheDefaultMansion() throws Exception {
        // Turns on the menu's download entry for this test.
        ShadowSwitches.set(R.bool.enable_download_menu, true);
        Host.app().getSharedPreferences("smartmantionsprefsfile", 0).edit().putBoolean("isFirstUse", false).commit();
        Activity home = Host.start(Host.nextStarted(Host.launch(), 20000));
        home.findViewById(R.id.action_bar_menu_button).performClick();
        ListView menu = home.findViewById(android.R.id.list);
        // Finds the Manage downloads item by its title instead of a fixed position in the menu.
        int position = 0;
        while (!"Manage downloads".equals(((com.belritix.smartmansions.tools.MainMenuListAdapter.SlidingMenuItem)
                menu.getAdapter().getItem(position)).getTitleText())) {
            position++;
        }
        // performItemClick needs a view, so the adapter builds one for the position found.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        Intent intent = Host.nextStarted(home, 3000);
        Activity popup = Host.start(intent);
        Host.step(popup);
        // The popup stays open on the default mansion, with its three tours listed under its name.
        assertFalse("popup stays open", popup.isFinishing());
        assertEquals("Elm House", ((TextView) popup.findViewById(R.id.text_download_header)).getText().toString());
        assertEquals(3, ((ListView) popup.findViewById(R.id.mantions_list)).getAdapter().getCount());

        popup.findViewById(R.id.text_language).performClick();
        Intent pick = Host.nextStarted(popup, 3000);
        assertEquals(SelectLanguagePopupActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Host.start(pick);
        ListView languages = picker.findViewById(R.id.language_list);
        // Picks the second language, and French comes back to the popup's language text.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        Host.returnResult(popup, pick, picker);
        assertEquals("French", ((TextView) popup.findViewById(R.id.text_language)).getText().toString());
    }

    /** J13: the floor map's Switch, returned through the tour screen, opens the paired route. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void routeSwitchOpensThePairedRoute() throws Exception {
        // Drops any tracker instance left by an earlier test.
        TourGeofenceTracker.onDistroyInstance();
        ShadowSwitches.set(R.bool.enable_ride_feature, true);
        ShadowSwitches.set(R.bool.enable_switch_tour_feature, true);
        SmartMansionApplication app = (SmartMansionApplication) Host.app();
        // Runs the host, with no activity, until the splash time has passed.
        Host.runUntil(null, app::isSplashTimeout, 10000);
        // a guest's stored rides, as a login stores them: the two Penang routes of one zip
        String zip = "http://localhost:8765/tours/route1.zip";
        // tour_data holds comma-separated lists, and the two route names in Tour_Name pair by
        // position with the two URLs in Tour_URL, which here are the same zip.
        app.getSharedPreferences("smartmantionsprefsfile", 0).edit().putString("tour_data",
                "{\"Name\":\"Ann\",\"Tour_Name\":\"Route1_Penang_Hill,Route_1_Kek_Lok_Si\",\"Tour_URL\":\""
                        + zip + "," + zip + "\"}").commit();
        // Running the app's onCreate again makes it read the stored rides.
        app.getSmartMansionApp().onCreate(app);
        Host.runUntil(null, app::isSplashTimeout, 10000);
        Host.playAnyMedia();

        // launchPopup starts from the application, so the intent is read from the application's
        // shadow.
        DownloadToursPopupActivity.launchPopup(app);
        Activity popup = Host.start(shadowOf(app).getNextStartedActivity());
        allowAndWaitForTheCopy(popup);
        row(popup, 0).findViewById(R.id.mansion_list_item_download_text).performClick();
        Intent first = runDownload(popup, 0, new ArrayList<>());
        assertEquals("Route1_Penang_Hill", first.getStringExtra("extra_mansion_tour_name"));

        // Location access is allowed before the tour screen is built, so the route can later
        // follow the device.
        Tours.allowLocation();
        // Built with a controller so the screen can be paused, stopped and destroyed after the
        // next route has started.
        ActivityController<TourActivity> old = Robolectric.buildActivity(TourActivity.class, first).setup();
        TourActivity tour = old.get();
        Host.step(tour);
        Tours.click(tour, Tours.page(tour, tour.getSelectedRoomNumber()), R.id.tour_navigation_floormap_button);
        Intent mapIntent = Host.nextStarted(tour, 3000);
        Activity floorMap = Host.start(mapIntent);
        // The Switch result goes back to the tour, which finishes and returns to the popup, and
        // the popup then starts the paired route.
        floorMap.findViewById(R.id.floor_navigation_switch_button).performClick();
        Host.returnResult(tour, mapIntent, floorMap);
        assertTrue(tour.isFinishing());
        Host.returnResult(popup, first, tour);
        Intent paired = Host.nextStarted(popup, 3000);
        assertEquals(TourActivity.class.getName(), paired.getComponent().getClassName());
        assertEquals("Route_1_Kek_Lok_Si", paired.getStringExtra("extra_mansion_tour_name"));

        // the old screen goes after the new route has started; the route plays and follows the device
        TourActivity route = Tours.started(popup, paired);
        old.pause().stop().destroy();
        Host.step(route);
        assertEquals(MusicPlayerListener.State.Playing, route.getAudioManager().getService("1").getState());
        // A position the route places in room 2, so the selected room moves to 2.
        Tours.moveTo(route, 5.41420, 100.32915);
        assertEquals("2", route.getSelectedRoomNumber());
    }
}
