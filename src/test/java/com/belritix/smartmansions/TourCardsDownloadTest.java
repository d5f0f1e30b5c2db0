/*
 * Robolectric tests that drive the tour cards on the home screen against local content servers,
 * which setUp starts and tearDown stops. The tests download, open and delete a tour, and cancel a
 * running download. englishToursOfElmHouse reaches the card list by tapping the first card twice.
 * cards() steps the activity before looking up the RecyclerView, so each lookup reflects the
 * latest state. The download button's content description is read as the card's state label, such
 * as "Download" or "Open". downloaded() checks the tour folder on disk. swipeLeftAndTapButton
 * builds raw touch events and draws the list after each one.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * J15 (with J11's swipe delete): the tour cards of TourSelectionFragment on the shipped build's
 * home screen download, open, cancel and delete a tour against the tour content host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHandlerResultReceiver.class)
public class TourCardsDownloadTest {
    /**
     * A relative path that downloaded() joins to the content storage root.
     */
    private static final File HOUSE_TOUR = new File("ElmHouse/ElmHouseTour");

    @Before
    public void setUp() throws Exception {
        // Starts the servers through Tours but stops them through DownloadToursTest in tearDown,
        // so the two helpers must agree on what is running.
        Tours.startServers();
    }

    @After
    public void tearDown() throws Exception {
        DownloadToursTest.stopServers();
    }

    /** From the launcher: Elm House, then English; returns the screen showing the tour cards. */
    private static Activity englishToursOfElmHouse() throws Exception {
        Activity home = Tours.home();
        // The first tap picks Elm House from the mansion cards, and the second picks English from
        // the language cards that replace them.
        cards(home).getChildAt(0).performClick();
        Host.step(home);
        cards(home).getChildAt(0).performClick();
        Host.step(home);
        // Fails early if the two taps did not reach the tour cards.
        assertEquals("House Tour", ((TextView) card(home, 0).findViewById(R.id.card_title)).getText().toString());
        return home;
    }

    private static RecyclerView cards(Activity home) {
        // Steps first so the adapter's latest changes are bound before the view is read.
        Host.step(home);
        return home.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
    }

    private static View card(Activity home, int position) {
        return cards(home).getChildAt(position);
    }

    private static CharSequence button(Activity home) {
        // The content description carries the state label the tests compare against.
        return card(home, 0).findViewById(R.id.item_download_button).getContentDescription();
    }

    private static boolean downloaded() {
        return new File(SmartMansion.getContentStoragePath(), HOUSE_TOUR.getPath()).isDirectory();
    }

    /** Drags the card to the left past its button, lets go, and taps the button the swipe shows. */
    private static void swipeLeftAndTapButton(Activity home, int position) {
        RecyclerView list = cards(home);
        View card = list.getChildAt(position);
        // Touches 20 px inside the card's top-right corner so the drag starts on the card.
        float y = card.getTop() + 20;
        float right = card.getRight() - 20;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // Moves in 40 px steps from right-40 while x > right-300, so 7 moves from right-40 to
        // right-280, and the UP below lands at right-300.
        for (float x = right - 40; x > right - 300; x -= 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, right - 300, y);
        // A second down and up at the starting point taps the button that the swipe left showing.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        Host.step(home);
    }

    /** One touch event, then a frame drawn (the swipe controller works in its draw pass). */
    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same down time and event time with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Recycled after dispatch, since the event is not used again.
        event.recycle();
        // Math.max(1, ...) keeps the bitmap at least 1×1, because Bitmap.createBitmap rejects zero
        // width or height when the list has not been laid out.
        list.draw(new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void newUserDownloadsOpensAndDeletesATourFromItsCard() throws Exception {
        // over a slow line, so the card's percentage shows for a while before the unzip
        DownloadToursTest.slowContentHost(50);
        Activity home = englishToursOfElmHouse();
        assertEquals("Download", button(home));
        // The user took the storage permission back in the settings: the card asks for it again (S4).
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, tapping Download requests WRITE_EXTERNAL_STORAGE again
        // instead of failing silently.
        card(home, 0).findViewById(R.id.item_download_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Arrays let the polling lambda pass results out.
        boolean[] progress = new boolean[1];
        Intent[] opened = new Intent[1];
        // Each poll ORs the progress flag, so a nonzero percentage seen once still counts after
        // the card switches to unzipping. The pattern "[1-9]\d*%" accepts "7%" or "42%" but not
        // "0%". Polling ends when an activity with a component is started.
        Host.runUntil(home, () -> {
            View card = card(home, 0);
            progress[0] |= card.findViewById(R.id.item_downloading_progress).getVisibility() == View.VISIBLE
                    && ((TextView) card.findViewById(R.id.progress_bar_progress_text)).getText().toString().matches("[1-9]\\d*%");
            // getNextStartedActivity removes the intent it returns, so each poll sees only newer
            // starts.
            opened[0] = shadowOf(Host.app()).getNextStartedActivity();
            return opened[0] != null && opened[0].getComponent() != null;
        }, 20000);
        assertTrue("progress shown on the card", progress[0]);
        assertEquals(TourActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("ElmHouseTour", opened[0].getStringExtra("extra_mansion_tour_name"));
        assertTrue(downloaded());
        // The download notification ends with the text "Download complete".
        assertEquals("Download complete", DownloadToursTest.downloadNotification().extras.getString(Notification.EXTRA_TEXT));

        // After the download, the same button reads "Open" and starts TourActivity for the tour.
        assertEquals("Open", button(home));
        card(home, 0).findViewById(R.id.item_download_button).performClick();
        assertEquals("ElmHouseTour", Host.nextStarted(home, 3000).getStringExtra("extra_mansion_tour_name"));

        swipeLeftAndTapButton(home, 0);
        // Confirming with switch_on in the dialog deletes the downloaded folder, and the card goes
        // back to "Download".
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
        assertFalse(downloaded());
        assertEquals("Download", button(home));
    }

    @Test
    public void swipeCancelsARunningDownloadWithoutAFailureAndALaterFailureShows() throws Exception {
        // The host is slower than in the first test so the download is still running when the
        // swipe comes.
        DownloadToursTest.slowContentHost(150);
        Activity home = englishToursOfElmHouse();
        card(home, 0).findViewById(R.id.item_download_button).performClick();
        // Waits up to 10000 ms for a nonzero percentage, which proves the download is underway
        // before it is cancelled.
        assertTrue("download runs", Host.runUntil(home, () -> ((TextView) card(home, 0)
                .findViewById(R.id.progress_bar_progress_text)).getText().toString().matches("[1-9]\\d*%"), 10000));

        swipeLeftAndTapButton(home, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
        View download = card(home, 0).findViewById(R.id.item_download_button);
        // A visible, enabled download button marks the end of the cancelled download.
        assertTrue("download ends", Host.runUntil(home,
                () -> download.getVisibility() == View.VISIBLE && download.isEnabled(), 10000));
        // The service is ended before the checks so any failure report would already have been
        // sent.
        DownloadToursTest.endDownloadService();
        // Waits 100 ms for any activity start; a cancel must not open the failure popup.
        assertNull("no failure popup", Host.nextStarted(home, 100));
        Notification notification = DownloadToursTest.downloadNotification();
        // Passes whether no notification was posted or one was posted without the failure text.
        assertTrue("no 'download failed' notification", notification == null
                || !"Download failed".equals(notification.extras.getString(Notification.EXTRA_TEXT)));
        assertFalse(downloaded());
        assertEquals("Download", button(home));

        // the cancel silenced only its own failure: a later one (not on the host) shows the popup
        DownloadToursTest.stopServers();
        Tours.startServers();
        // Sets the tour's mDownloadPath by reflection to a URL the host does not serve, which
        // forces a real failure.
        ReflectionHelpers.setField(((SmartMansionApplication) Host.app()).getSmartMansionApp()
                .getMansion("ElmHouse").findTourByName("ElmHouseTour"), "mDownloadPath", "http://localhost:8765/tours/none.zip");
        card(home, 0).findViewById(R.id.item_download_button).performClick();
        // A failure after the cancel still opens PopupActivity, so the cancel silenced only its
        // own failure.
        Intent failure = Host.nextStarted(home, 10000);
        assertEquals(PopupActivity.class.getName(), failure.getComponent().getClassName());
    }
}
