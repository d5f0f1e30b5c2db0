/*
 * Robolectric tests that launch the splash screen and check what the app does on start. A first
 * start applies appconfig.xml, unpacks the OakHall demo tours and hands off to the sign-in. A
 * later start loads the mansion list and demo databases and goes home. Other tests cover writing
 * mansion data back, a row added to a tour database, a denied permission, Back during the wait, a
 * failed archive copy and a copy from an asset folder. The tests share static Host state: tearDown
 * resets Host.allowPermissions, so a test that denies the permission does not leak into the next
 * one. Each start is awaited through Host.nextStarted with a timeout.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.belritix.smartmansions.app.BConfig;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.database.MansionsDataProvider;
import com.belritix.smartmansions.database.MansionsDataProviderTable.CrossPointsData;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.utils.AssetManagerUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J01-J03, J42: the launcher's start, the embedded content and the data it loads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test whatever its result, so the denial set by
     * deniedStoragePermissionShowsMessageAndCloses cannot change the outcome of tests that run
     * after it.
     */
    @After
    public void tearDown() {
        Host.allowPermissions = true;
    }

    /**
     * Resolves a path against SmartMansion.getContentStoragePath(), so checks on unpacked files
     * and on tour content paths use the same root; for example content("OakHall/OakHallDemo")
     * gives <storage>/OakHall/OakHallDemo.
     */
    private static File content(String path) {
        return new File(SmartMansion.getContentStoragePath(), path);
    }

    /**
     * Reaches the loaded mansion model through the application object; the cast throws
     * ClassCastException if the running application is not a SmartMansionApplication.
     */
    private static SmartMansion data() {
        return ((SmartMansionApplication) Host.app()).getSmartMansionApp();
    }

    /** J01, J03, J42: a new user's start reads appconfig.xml, unpacks the demo tours and opens the sign-in. */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void firstStartReadsConfigUnpacksDemoToursAndOpensSignIn() throws Exception {
        // the opposite of appconfig.xml, set before the application exists
        BConfig.DEBUG = BConfig.MENU_DEBUG = BConfig.NO_FIRST_USE = true;
        // Taken before launch, so the elapsed-time check below covers the whole splash, including
        // application creation.
        long start = System.currentTimeMillis();
        Activity splash = Host.launch();
        // The flags were set to true just before launch and are false now, which shows the launch
        // reread them from configuration rather than keeping the earlier static values.
        assertFalse(BConfig.DEBUG || BConfig.MENU_DEBUG || BConfig.NO_FIRST_USE);

        // Polls for up to 20000 ms for the activity the splash starts next.
        Intent next = Host.nextStarted(splash, 20000);
        assertEquals(SNLoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash holds for at least SPLASH_MIN_DURATION, even when initialization finishes
        // sooner.
        assertTrue(System.currentTimeMillis() - start >= SplashActivity.SPLASH_MIN_DURATION);
        assertTrue(data().isAppInitialized());
        // One file from the English demo and one from the French demo show that the whole archive
        // was unpacked, not just its first tour.
        assertTrue(content("OakHall/OakHallDemo/OakHallDemo.sqlite").isFile());
        assertTrue(content("OakHall/OakHallDemoFR/Rez-de-chaussee/2.wav").isFile());
        // the temporary copy of the archive is gone
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OakHall.zip").exists());
        // the splash waits for the sign-in's answer
        assertFalse(splash.isFinishing());
    }

    /** J02: a start with the sign-in done goes home with raw/mansions and the unpacked demo databases loaded. */
    @Test
    public void secondStartLoadsMansionDataAndGoesHome() throws Exception {
        // Writing isFirstUse=false before launch marks the sign-in as done; without it the start
        // would take the first-use path to SNLoginActivity, as in the test above.
        Host.app().getSharedPreferences("smartmantionsprefsfile", 0).edit().putBoolean("isFirstUse", false).commit();
        Activity splash = Host.launch();
        Intent next = Host.nextStarted(splash, 20000);
        assertEquals(MansionSelectionActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the first start, the splash closes once home is opened, because it no longer
        // waits for a sign-in answer.
        assertTrue(splash.isFinishing());

        List<String> ids = new ArrayList<>();
        for (TMansion m : data().getMansionArray()) {
            ids.add(m.getMansionId());
        }
        // Compared as an ordered list, so this depends on the order getMansionArray returns, with
        // ElmHouse before OakHall.
        assertEquals(Arrays.asList("ElmHouse", "OakHall"), ids);
        TMansion oak = data().getMansion("OakHall");
        assertTrue(oak.isLicenseRequired());
        assertFalse(oak.isLicenseAlreadyPurchased());
        // The keys are copied into a list in iteration order, so the tour map must keep this order
        // and not just the same set.
        assertEquals(Arrays.asList("OakHallDemo", "OakHallFull", "OakHallGround", "OakHallDemoFR"),
                new ArrayList<>(oak.getTourMap().keySet()));
        // A partial tour points to its full tour: OakHallGround belongs under OakHallFull.
        assertEquals("OakHallFull", oak.getTourByName("OakHallGround").getMainTourName());

        TTour demo = oak.getDemoTour();
        assertEquals("OakHallDemo", demo.getName());
        assertEquals(content("OakHall/OakHallDemo").getPath(), demo.getContentPath());
        List<String> rooms = new ArrayList<>();
        for (TMansionRoom room : demo.getRoomList()) {
            // Each room is flattened into one string of number, title, floor, stop-availability
            // text and substops; concatenating a null substops value produces the trailing "null"
            // in the expected strings.
            rooms.add(room.getRoomNumber() + " " + room.getRoomTitle() + " " + room.getFloorName() + " "
                    + room.getRoomStopAvailableText() + " " + room.getSubstops());
        }
        // Rooms 1 and 2 on the ground floor are open stops ("Yes"); rooms 3 and 4 on the first
        // floor are not ("No").
        assertEquals(Arrays.asList("1 Oak Staircase Ground Floor Yes null", "2 Dining Room Ground Floor Yes null",
                "3 Kings Room First Floor No null", "4 Nursery First Floor No null"), rooms);
        TMansionRoom first = demo.getRoomList().get(0);
        // Media paths are built as the tour content path plus the floor folder plus the file name.
        assertEquals(content("OakHall/OakHallDemo/Ground Floor/1.wav").getPath(), first.getAudioPath());
        assertEquals(content("OakHall/OakHallDemo/Ground Floor/1.png").getPath(), first.getImagePath());
        assertEquals(content("OakHall/OakHallDemo/Ground Floor/map.png").getPath(), first.getMapPath());
        // The latitude stays the string "53.48000" as stored and is not parsed into a number.
        assertEquals("53.48000", first.getRoomLattitude());
        assertEquals(1, first.getSetValue());
        assertTrue(first.getRoomAutoplayFeature());
        assertTrue(demo.getCrossPointList().isEmpty());
        assertFalse(demo.isGoogleMapEnabled());
        // The French demo has 3 rooms against the English demo's 4.
        assertEquals(3, oak.getTourByName("OakHallDemoFR").getRoomList().size());

        // tours on the content host are not on the device yet
        TMansion elm = data().getMansion("ElmHouse");
        assertFalse(elm.isLicenseRequired());
        // ElmHouseTour is listed but not downloaded, so it has no rooms yet.
        assertTrue(elm.getTourByName("ElmHouseTour").getRoomList().isEmpty());
        // OakHallFull needs a purchase that has not been made, while ElmHouse's French tour needs
        // no licence.
        assertFalse(oak.getTourByName("OakHallFull").isLicenceAvailable());
        assertTrue(elm.getTourByName("ElmHouseTourFR").isLicenceAvailable());
    }

    /** A mansion without tours writes an empty tour list; the demo's database takes a cross point. */
    @Test
    public void mansionDataWritesBackAndTheTourDatabaseTakesACrossPoint() throws Exception {
        // A mansion JSON with only an id must still write a "tours" key; getJSONArray throws
        // JSONException when the key is missing, so an empty array is what passes.
        assertEquals(0, new TMansion(new JSONObject("{\"mansionId\":\"X\"}")).asJson().getJSONArray("tours").length());
        // Waiting for the hand-off ensures the mansion data has loaded before the demo tour is
        // read.
        Host.nextStarted(Host.launch(), 20000);
        TTour demo = data().getMansion("OakHall").getDemoTour();
        // Opens the demo tour's own SQLite database from its content folder and database name.
        MansionsDataProvider db = new MansionsDataProvider(Host.app(), demo.getContentPath(), demo.getDatabaseName());
        ContentValues point = new ContentValues();
        point.put("lat", "53.48010");
        // Insert returns the table URI with the new row id appended; "/1" means this is the first
        // cross point in the demo database, which matches the empty cross-point list checked
        // earlier.
        assertEquals(CrossPointsData.CONTENT_URI + "/1", db.insert(CrossPointsData.CONTENT_URI, point).toString());
        db.closeDatabase();
    }

    @Test
    public void deniedStoragePermissionShowsMessageAndCloses() throws Exception {
        // With permissions refused by Host, the splash must stop before any unpacking; tearDown
        // restores the grant.
        Host.allowPermissions = false;
        Activity splash = Host.launch();
        // Polls until the splash is finishing, for at most 20000 ms.
        assertTrue(Host.runUntil(splash, splash::isFinishing, 20000));
        assertEquals(splash.getString(R.string.permission_denial_message), ShadowToast.getTextOfLatestToast());
        // A short 500 ms wait is enough here, because nothing should have been started.
        assertNull(Host.nextStarted(splash, 500));
        // Nothing was unpacked, because the denial came before the copy.
        assertFalse(content("OakHall").exists());
    }

    @Test
    public void backDuringTheWaitOpensNothing() throws Exception {
        // Back as soon as the splash is created, well within its wait
        ActivityLifecycleCallback back = (activity, stage) -> {
            // The callback sees every activity's lifecycle, but only the CREATED stage presses
            // Back, so it acts on the splash as soon as it exists.
            if (stage == Stage.CREATED) {
                activity.onBackPressed();
            }
        };
        // Registered before launch so it catches the splash's creation, and removed right after so
        // it does not reach activities started later.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(back);
        Activity splash = Host.launch();
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(back);
        assertTrue(splash.isFinishing());
        // Waits for the minimum splash time plus a 3000 ms margin, which shows the hand-off that
        // was pending never fires after Back.
        assertNull(Host.nextStarted(splash, SplashActivity.SPLASH_MIN_DURATION + 3000));
    }

    /** S9: a failed copy reaches the splash, which closes. */
    @Test
    public void failedCopyClosesSplash() throws Exception {
        // a folder where the copy writes its temporary archive makes the copy fail
        assertTrue(new File(Environment.getExternalStorageDirectory(), "OakHall.zip").mkdirs());
        // The folder created in place of the temporary archive makes the copy fail, and the
        // failure has to reach the splash for it to close.
        Activity splash = Host.launch();
        assertTrue(Host.runUntil(splash, splash::isFinishing, 20000));
        assertNull(Host.nextStarted(splash, 500));
    }

    /** A copy from a folder of the assets opens the asset inside that folder. */
    @Test
    public void copyFromAnAssetFolderSucceeds() {
        // One-element arrays let the anonymous callback record results the test thread reads
        // afterwards.
        Exception[] error = new Exception[1];
        boolean[] done = new boolean[1];
        // Asks for the asset App-Bold inside the assets' fonts folder; onSuccess and onError both
        // set done, so the wait below ends on either outcome.
        new AssetManagerUtil(Host.app()).copyMansionAssets(new AbstractGuiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onProgress(Object value, Object max) {
            }

            @Override
            public boolean onError(Exception e) {
                error[0] = e;
                done[0] = true;
                return false;
            }
        }, "fonts", "App-Bold");
        // No activity is passed here, and the done flag is polled for up to 5000 ms.
        assertTrue(Host.runUntil(null, () -> done[0], 5000));
        // The callback finished without an error, so the asset was found inside its folder.
        assertNull(error[0]);
    }
}
