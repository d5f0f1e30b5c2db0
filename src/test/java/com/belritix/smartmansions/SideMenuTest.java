/*
 * Drives the home screen's side menu through Robolectric: openMenu shows it with the action bar
 * button, rows reads titles from the adapter's items, tapRow clicks a row by title and returns
 * what it started, and describe turns that intent into one string so tests compare plain text. The
 * first test pins the shipped row order and each row's target, the second overrides two bool
 * resources before the app exists, and the third refuses storage permission and drops the network.
 * Host.allowPermissions and the ShadowSwitches overrides are static, so tearDown restores both
 * after every test.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.tools.MainMenuListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side menu (J34) of the shipped build, opened with the menu button on the home screen that a
 * returning user reaches from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @After
    public void tearDown() {
        // The third test sets this to false; restoring it keeps later tests answering permission
        // prompts.
        Host.allowPermissions = true;
        // The overrides live in a static map that nothing else clears, so they would leak into the
        // next test.
        ShadowSwitches.reset();
    }

    /** Opens the side menu with the action bar's menu button and returns its list. */
    static ListView openMenu(Activity screen) {
        BaseActivity base = (BaseActivity) screen;
        // Clicking only when the menu is closed lets tapRow call openMenu for every row, whatever
        // state the previous tap left.
        if (!base.getSlidingMenu().isMenuShowing()) {
            screen.findViewById(R.id.action_bar_menu_button).performClick();
            Host.step(screen);
        }
        assertTrue(base.getSlidingMenu().isMenuShowing());
        // The menu's list is found by the platform list id on the screen, not by an app id.
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read from adapter items rather than views, so rows the list hasn't laid out
        // still count; an item that isn't a SlidingMenuItem fails the cast.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MainMenuListAdapter.SlidingMenuItem) list.getAdapter().getItem(i)).getTitleText());
        }
        return titles;
    }

    /** Opens the menu, taps the row with this title and returns the screen or app it starts. */
    static Intent tapRow(Activity screen, String title) {
        ListView list = openMenu(screen);
        // indexOf gives -1 for a missing title, which the assertion reports together with the
        // actual rows; with duplicate titles the first one is tapped.
        int position = rows(list).indexOf(title);
        assertTrue(title + " in " + rows(list), position >= 0);
        // The row view is built with getView(position, null, list), so the click doesn't depend on
        // which rows the list has laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // A null result, which describe reports as nothing, means the row started no screen or app
        // within 2000 ms.
        return Host.nextStarted(screen, 2000);
    }

    /** Taps the card (or other clickable) showing this text. */
    static void tap(Activity screen, String text) {
        // The loop climbs from the matching text to its nearest clickable ancestor, such as a card
        // around its label; if no visible view shows the text, find returns null and the loop
        // throws NullPointerException.
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.step(screen);
    }

    static View find(View view, String text) {
        // The search is depth-first and skips invisible subtrees, so hidden copies of a text never
        // match; the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text matches; a label that merely contains the text is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What an intent opens: a screen with its page, a chooser around an intent, or a link. */
    static String describe(Intent intent) {
        // Matches tapRow's null, so an expectation of nothing covers a row that starts nothing.
        if (intent == null) {
            return "nothing";
        }
        if (intent.getComponent() != null) {
            // For example Explore gives ".InformationActivity ElmsLearn.html": the short class
            // name is relative to the package and the page extra is appended when present.
            String page = intent.getStringExtra(InformationActivity.INTENT_EXTRA_TEXT_FILE);
            return intent.getComponent().getShortClassName() + (page != null ? " " + page : "");
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser is unwrapped recursively, so Share becomes "chooser " plus the send action
            // and its MIME type.
            return "chooser " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        // The data URI is preferred and the MIME type used only without one, so Call us shows the
        // dial action with its tel: URI.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getType());
    }

    @Test
    public void everyRowOfTheShippedBuildOpensItsPage() throws Exception {
        Activity home = Tours.home();
        // Comparing the whole list pins the order as well as the set of rows.
        assertEquals(Arrays.asList("Map", "City guide", "Extra info", "Decide your tour", "Restaurants",
                "Resources for disabled visitors", "Tours", "Chat", "Call us", "Explore", "Events", "Share",
                "Feedback", "Resources for seniors", "Join and support", "About us", "Donate", "Getting here"),
                rows(openMenu(home)));

        String view = Intent.ACTION_VIEW + " https://example.org/smartmansions/";
        String[][] expected = {
                {"Map", view + "map"},
                {"City guide", view + "city-guide"},
                {"Extra info", view + "info"},
                {"Decide your tour", view + "decide"},
                {"Restaurants", view + "restaurants"},
                {"Resources for disabled visitors", view + "access"},
                {"Tours", "nothing"},
                {"Chat", view + "chat"},
                {"Call us", Intent.ACTION_DIAL + " tel:+15550100"},
                {"Explore", ".InformationActivity ElmsLearn.html"},
                {"Events", ".InformationActivity ElmsEvents.html"},
                {"Share", "chooser " + Intent.ACTION_SEND + " image/png"},
                {"Feedback", "chooser " + Intent.ACTION_SENDTO + " mailto:feedback@example.org"},
                {"Resources for seniors", view + "seniors"},
                {"Join and support", view + "support"},
                {"About us", ".InformationActivity ElmsAboutUs.html"},
                {"Donate", ".DonateActivity"},
                {"Getting here", "chooser " + Intent.ACTION_VIEW + " http://maps.google.com/maps?daddr=52.20500,0.11900"},
        };
        // Each row is tapped from the same home screen; the asserts that the menu closed and home
        // stays open are what let openMenu reopen it for the next row.
        for (String[] row : expected) {
            Intent started = tapRow(home, row[0]);
            assertEquals(row[0], row[1], describe(started));
            assertFalse(row[0] + " closes the menu", ((BaseActivity) home).getSlidingMenu().isMenuShowing());
            assertFalse(row[0] + " keeps the home screen", home.isFinishing());
            if (row[0].equals("Share")) {
                // The image shared through the chooser must be readable by the content resolver:
                // read returning 0 or more proves at least one byte.
                Uri image = ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
                assertTrue(Host.app().getContentResolver().openInputStream(image).read() >= 0);
            }
        }

        // The image at the bottom of the menu is not a list row, so it is clicked directly.
        openMenu(home);
        home.findViewById(R.id.sliding_menu_bottom_image).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/", describe(Host.nextStarted(home, 2000)));
    }

    @Test
    @Config(shadows = ShadowSwitches.class)
    @LazyApplication(LazyLoad.ON) // the app reads its switches when it is created
    public void rowsFollowTheirSwitchesAndHiddenRowsShiftNoLink() throws Exception {
        // Set before Tours.home() creates the app, since the overrides only act on switches read
        // at creation.
        ShadowSwitches.set(R.bool.enable_maps_menu, false);
        ShadowSwitches.set(R.bool.enable_donate_now_menu, false);
        Activity home = Tours.home();

        List<String> rows = rows(openMenu(home));
        assertFalse(rows.contains("Map"));
        assertFalse(rows.contains("Donate"));
        // With Map hidden, City guide moves to the top yet still opens its own link, and Resources
        // for seniors further down keeps its link too, so targets follow rows rather than
        // positions.
        assertEquals("City guide", rows.get(0));
        assertEquals(Intent.ACTION_VIEW + " https://example.org/smartmansions/city-guide", describe(tapRow(home, "City guide")));
        assertEquals(Intent.ACTION_VIEW + " https://example.org/smartmansions/seniors", describe(tapRow(home, "Resources for seniors")));
    }

    @Test
    public void shareAsksForStorageAndFeedbackNeedsTheNetwork() throws Exception {
        Activity home = Tours.home();
        // Host still answers the prompt here, so Share goes on to the chooser after asking.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("chooser " + Intent.ACTION_SEND + " image/png", describe(tapRow(home, "Share")));

        // the host answers one prompt per screen, so the refusal is tried on an info page
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Now the prompt is refused, so Share starts nothing and shows the denial toast instead.
        Host.allowPermissions = false;
        Activity page = Host.start(tapRow(home, "Explore"));
        assertEquals("nothing", describe(tapRow(page, "Share")));
        assertEquals(page.getString(R.string.share_permission_denial_message), ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Feedback starts nothing and shows the offline dialog checked
        // below.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("nothing", describe(tapRow(page, "Feedback")));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("No network connection", shadowOf(offline).getTitle());
    }
}
