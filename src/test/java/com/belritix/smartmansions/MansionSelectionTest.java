/*
 * Tests the card-based home screen, whose RecyclerView moves from mansion cards to language cards
 * to tour cards with each tap. Each tour card's single button takes a role that its content
 * description shows: Open, Buy or Download. ShadowBillingClient stands in for billing, and its
 * paid flag decides whether a purchase completes. ShadowSwitches overrides resource switches such
 * as the landing screen and in-app billing, and tearDown resets both after every test. The h1200dp
 * qualifier gives a tall screen, so more cards are laid out as attached children, which are the
 * only cards the helpers read. Waits are fixed periods of Host steps.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The new home (shipped build): mansion, language and tour cards; buying a tour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSwitches.class, ShadowBillingClient.class}, instrumentedPackages = "com.evrobex.sdk.billing",
        qualifiers = "h1200dp")
public class MansionSelectionTest {

    // The shadows' overrides are set through static calls, so they are cleared here to keep them
    // out of the next test.
    @After
    public void tearDown() {
        ShadowBillingClient.reset();
        ShadowSwitches.reset();
    }

    private static RecyclerView cards(Activity home) {
        return home.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
    }

    // Only cards that are attached child views are read, so a card that is not laid out is missing
    // from the result.
    private static List<String> titles(Activity home) {
        List<String> out = new ArrayList<>();
        RecyclerView list = cards(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.card_title)).getText().toString());
        }
        return out;
    }

    // Matches the exact title, and the first match wins. A missing card fails with the titles that
    // were found, showing what the screen held instead.
    private static View card(Activity home, String title) {
        RecyclerView list = cards(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.card_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title + " in " + titles(home));
    }

    // The same button serves as Open, Buy or Download; tests tell its role from its content
    // description.
    private static View button(Activity home, String title) {
        return card(home, title).findViewById(R.id.item_download_button);
    }

    // After the click, 200 ms of host steps let the main looper and any started services handle
    // it. The condition is always false, so the full time is spent.
    private static void tap(Activity home, View view) {
        view.performClick();
        Host.runUntil(home, () -> false, 200);
    }

    /** Mansion, then English, on the tour cards of Oak Hall. */
    private static Activity oakHallTours() throws Exception {
        Activity home = Tours.home();
        tap(home, card(home, "Oak Hall"));
        // On the language list the English choice carries the title Demo Tour, as the titles in
        // the first test show.
        tap(home, card(home, "Demo Tour"));
        return home;
    }

    /** Oak Hall's tours after the Full Tour was bought, paid, from its demo. */
    private static Activity paidFullTourFromTheDemo() throws Exception {
        Activity home = oakHallTours();
        // Set before buying: without it, as buyingAPaidTourFromItsCardEndsUnpaid shows, the same
        // purchase ends in the failure text.
        ShadowBillingClient.setPaid(true);
        buyFromTheDemo(home, "Demo Tour");
        Tours.purchase(home, "oak_hall_full_en");
        return home;
    }

    /**
     * Opens a demo from its tour card, where the rooms that are not available show no player, and
     * taps Buy on its last room.
     */
    private static void buyFromTheDemo(Activity home, String demo) throws Exception {
        // Open on the demo card starts the tour player, and its intent is kept so the result can
        // be returned to home later.
        tap(home, button(home, demo));
        Intent intent = Host.nextStarted(home, 3000);
        TourActivity tour = Tours.started(home, intent);
        ViewPager pager = tour.findViewById(R.id.pager);
        int rooms = pager.getAdapter().getCount();
        // Jumps to the last room, whose next button is the one that buys.
        pager.setCurrentItem(rooms - 1);
        // 300 ms of host steps let the pager lay out the page it moved to.
        Host.runUntil(tour, () -> false, 300);
        // Rooms 3 through the last are not available in the demo, so none shows a player. With
        // five rooms, pages 3, 4 and 5 are checked, while rooms 1 and 2 are not.
        for (int room = 3; room <= rooms; room++) {
            assertFalse(Tours.page(tour, String.valueOf(room)).findViewById(R.id.play_audio_layout).isShown());
        }
        // The last room's next button sets the result that the player reports back.
        Tours.click(tour, Tours.page(tour, String.valueOf(rooms)), R.id.tour_room_next_button);
        // The result reaches home as it would when the player closes, and home then goes on to the
        // purchase.
        Host.returnResult(home, intent, tour);
    }

    @Test
    public void choosesMansionLanguageAndTourThenStepsBack() throws Exception {
        Activity home = Tours.home();
        assertTrue(Host.texts(home).contains("Choose a mansion"));
        // Two mansions, in list order.
        assertEquals(Arrays.asList("Elm House", "Oak Hall"), titles(home));

        tap(home, card(home, "Oak Hall"));
        assertTrue(Host.texts(home).contains("Choose a language"));
        assertEquals(Arrays.asList("Demo Tour", "Visite d'essai"), titles(home));

        tap(home, card(home, "Demo Tour"));
        assertTrue(Host.texts(home).contains("Choose a tour"));
        assertEquals(Arrays.asList("Demo Tour", "Full Tour", "Ground Floor Tour"), titles(home));
        // Each tour card's role here: the demo opens, the full tour must be bought and the
        // ground-floor tour downloads.
        assertEquals("Open", button(home, "Demo Tour").getContentDescription());
        assertEquals("Buy", button(home, "Full Tour").getContentDescription());
        assertEquals("Download", button(home, "Ground Floor Tour").getContentDescription());

        tap(home, button(home, "Demo Tour"));
        // The started intent carries the mansion id, the tour name and a TourType of 1 for the
        // demo. The default of 0 makes a missing extra fail.
        Intent tour = Host.nextStarted(home, 3000);
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("OakHall", tour.getStringExtra("extra_mansion_id"));
        assertEquals("OakHallDemo", tour.getStringExtra("extra_mansion_tour_name"));
        assertEquals(1, tour.getIntExtra("TourType", 0));
        Activity player = Host.start(tour);
        Host.runUntil(player, () -> false, 300);
        // After 300 ms the player shows the first room's title.
        assertTrue(Host.texts(player).contains("1 Oak Staircase"));

        // Back steps through the card levels in reverse, from tours to languages and then to
        // mansions, without leaving the screen.
        home.onBackPressed();
        Host.runUntil(home, () -> false, 200);
        assertTrue(Host.texts(home).contains("Choose a language"));
        home.onBackPressed();
        Host.runUntil(home, () -> false, 200);
        assertTrue(Host.texts(home).contains("Choose a mansion"));
    }

    @Test
    public void buyingAPaidTourFromItsCardEndsUnpaid() throws Exception {
        Activity home = oakHallTours();
        tap(home, button(home, "Full Tour"));
        // The paid flag is left unset, so this purchase fails: the failure text shows and the card
        // keeps its Buy role.
        Tours.purchase(home, "oak_hall_full_en");

        assertTrue(Host.texts(home).contains("The purchase could not be completed."));
        assertEquals("Buy", button(home, "Full Tour").getContentDescription());
        assertEquals(Arrays.asList("Demo Tour", "Full Tour", "Ground Floor Tour"), titles(home));
    }

    @Test
    public void theFrenchDemoBuysTheTourItNamesAndEndsUnpaid() throws Exception {
        Activity home = Tours.home();
        tap(home, card(home, "Oak Hall"));
        tap(home, card(home, "Visite d'essai"));
        buyFromTheDemo(home, "Visite d'essai");
        // The French demo sells the same product id as the English one, because the full tour it
        // names is the English one.
        Tours.purchase(home, "oak_hall_full_en");

        assertTrue(Host.texts(home).contains("The purchase could not be completed."));
    }

    @Test
    public void paidPurchaseFromTheDemoTourUnlocksTheFullTourAndDownloadsIt() throws Exception {
        Activity home = paidFullTourFromTheDemo();

        // Toast text names the tour that was bought.
        assertEquals("Thank you for purchasing Full Tour!", ShadowToast.getTextOfLatestToast());
        // the demo and the sub-tour of the bought tour leave the list
        assertEquals(Arrays.asList("Full Tour"), titles(home));
        // the download starts a second after the list shows the bought tour
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // peek leaves the service request queued, unlike getNextStartedService, which would remove
        // it.
        Intent download = shadowOf(Host.app()).peekNextStartedService();
        // The download URL points at the local test server and the full tour's zip.
        assertEquals("http://localhost:8765/tours/OakHallFull.zip", download.getStringExtra("fileftpurl"));
        assertTrue(card(home, "Full Tour").findViewById(R.id.item_downloading_progress).isShown());
    }

    @Test
    public void allMansionsToursTakeAPurchaseAndDownloadIntoTheTourMansionAfterThePrompt() throws Exception {
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        // Called directly on the activity; 200 ms of host steps then let the all-mansions tour
        // list show.
        home.goToAllTour();
        Host.runUntil(home, () -> false, 200);
        ShadowBillingClient.setPaid(true);
        buyFromTheDemo(home, "Demo Tour");
        // Storage write is denied beforehand, so the download has to ask for it.
        // Host.allowPermissions stays true, so Host.step grants the prompt.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Tours.purchase(home, "oak_hall_full_en");
        // containsAll, since the list may hold other tours besides these two.
        assertTrue(titles(home).containsAll(Arrays.asList("House Tour", "Full Tour")));
        // the auto download asks for storage first, then saves into Oak Hall's folder
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // This step answers the storage prompt by granting it, and the download request is then
        // queued.
        Host.step(home);
        // savepath ends in Oak Hall's folder, the mansion the bought tour belongs to.
        assertTrue(shadowOf(Host.app()).peekNextStartedService().getStringExtra("savepath").endsWith("/OakHall"));
    }

    @Test
    public void leavingTheToursBeforeTheAutoDownloadStartsNone() throws Exception {
        Activity home = paidFullTourFromTheDemo();
        // Back is pressed before the 1.5 s idle lets the delayed download run, and afterwards no
        // service request is queued.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void landingScreenSwitchStartsAtLanguagesOrTours() throws Exception {
        // Landing-screen value 2 opens on the language list. There is no back arrow, because no
        // level comes before it.
        ShadowSwitches.set(R.integer.mansion_selection_landing_screen, 2);
        Activity home = Tours.home();
        assertTrue(Host.texts(home).contains("Choose a language"));
        assertEquals(Arrays.asList("House Tour", "Visite de la maison"), titles(home));
        assertFalse(home.findViewById(R.id.back_arrow).isShown());

        ShadowSwitches.set(R.integer.mansion_selection_landing_screen, 1);
        // A second activity is built after the switch changes to 1, which opens straight on the
        // tour list.
        home = Host.start(new Intent(Host.app(), MansionSelectionActivity.class));
        Host.runUntil(home, () -> false, 300);
        assertTrue(Host.texts(home).contains("Choose a tour"));
        assertEquals(Arrays.asList("House Tour", "Gardens Tour"), titles(home));
        assertFalse(home.findViewById(R.id.back_arrow).isShown());
    }

    @Test
    public void buyingWithoutInAppBillingShowsTheFailure() throws Exception {
        ShadowSwitches.set(R.bool.iap_enabled, false);
        Activity home = oakHallTours();
        tap(home, button(home, "Full Tour"));

        // With billing off, no billing screen starts (nextStarted returns null after 300 ms), and
        // the card still shows the failure text and keeps Buy.
        assertNull(Host.nextStarted(home, 300));
        assertTrue(Host.texts(home).contains("The purchase could not be completed."));
        assertEquals("Buy", button(home, "Full Tour").getContentDescription());
    }
}
