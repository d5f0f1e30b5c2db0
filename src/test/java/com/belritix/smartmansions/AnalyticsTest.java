/*
 * Drives the app from the home screen, the About us row and a paid tour's Buy button, and checks
 * the analytics messages that each step leaves in the Robolectric log. hits reads the messages
 * logged under the analytics tag, and it is read again after each step. Each check only asks
 * whether a message appeared at some point, not in what order.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.SideMenuTest.find;
import static com.belritix.smartmansions.Tours.home;
import static com.belritix.smartmansions.SideMenuTest.tap;
import static com.belritix.smartmansions.SideMenuTest.tapRow;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** J41: screen views, button clicks and purchases reach the analytics client set up with the tracker id. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Collects, in log order, the message text of each item logged under the analytics tag. It is
     * called again for each assertion, so hits logged since the last call are included.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void screenViewsClicksAndPurchasesReachTheAnalytics() throws Exception {
        // Every hit after the tracker's start line carries this prefix, with the tracker id in
        // brackets.
        String tracker = "[UA-000000-0] ";
        Activity home = home();
        assertTrue(hits().contains("Tracker UA-000000-0 started for com.belritix.smartmansions"));
        assertTrue(hits().contains(tracker + "screen view: MansionSelectionView"));

        // Starting the screen that the About us row asks for is what logs both the click event and
        // the screen view.
        Host.start(tapRow(home, "About us"));
        assertTrue(hits().contains(tracker + "event: category=About Us action=MainMenuView label=Button Click"));
        assertTrue(hits().contains(tracker + "screen view: AboutUsView"));

        // the paid full tour of Oak Hall: its Buy button starts the purchase, which ends unpaid
        tap(home, "Oak Hall");
        tap(home, "English audio");
        RecyclerView tours = home.findViewById(R.id.recycler_view);
        // The full tour is the second card, so the list scrolls to it and the host steps once to
        // lay it out before find looks for its title.
        tours.scrollToPosition(1);
        Host.step(home);
        // Two levels up from the title text is the card that holds the download button.
        View card = (View) find(tours, "Full Tour").getParent().getParent();
        card.findViewById(R.id.item_download_button).performClick();
        assertTrue(hits().contains(tracker + "event: category=In-App Purchase action=Purchase Tour label=oak_hall_full_en"));
        // The Buy tap starts a purchase screen, whose result is sent back to the home without a
        // payment.
        Intent purchase = Host.nextStarted(home, 2000);
        Host.returnResult(home, purchase, Host.start(purchase));
        Host.step(home);
        // Only the prefix is matched, since the failed event's label is not checked here.
        assertTrue(hits().stream().anyMatch(hit -> hit.startsWith(tracker + "event: category=In-App Purchase action=Purchase Tour Failed")));
    }
}
