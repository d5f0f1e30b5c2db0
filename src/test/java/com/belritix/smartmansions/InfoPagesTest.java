/*
 * Tests the screens that the side menu and the home screen's footer buttons open, driving each one
 * through Host. Each screen is started from the intent that a tapped row or button produces. The
 * test then checks the URL its WebView loaded or the intent it fires next. WebView behaviour is
 * read from the Robolectric shadow, which records the last loaded URL, the history entries the
 * test pushes and how many times goBack was called.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.SideMenuTest.describe;
import static com.belritix.smartmansions.Tours.home;
import static com.belritix.smartmansions.SideMenuTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The pages the side menu opens (J35 info pages, J36 donate page) and the links at the foot of
 * the home screen (J37).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    /**
     * Bundled asset the About-us screen loads first; EVENTS is a second bundled page, which must
     * stay inside the WebView when its link is followed.
     */
    private static final String ABOUT_US = "file:///android_asset/ElmsAboutUs.html";
    private static final String EVENTS = "file:///android_asset/ElmsEvents.html";
    /**
     * Link the bundled About-us page must contain; the page's client hands it to the browser
     * instead of loading it in place.
     */
    private static final String SUPPORT = "https://example.org/smartmansions/support";

    /**
     * The activity's back handling acts on the key-up that follows a tracked key-down, so both
     * events are sent.
     */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aboutUsShowsItsBundledPageAndBacksOutThroughItsHistory() throws Exception {
        Activity page = Host.start(tapRow(home(), "About us"));
        WebView web = page.findViewById(R.id.information_container);
        assertEquals(ABOUT_US, shadowOf(web).getLastLoadedUrl());
        // Reads the raw asset to prove the tested link is really in the page, so the
        // shouldOverrideUrlLoading check below is about a link a user can tap.
        try (InputStream html = page.getAssets().open("ElmsAboutUs.html")) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(html).useDelimiter("\\A").next().contains("href=\"" + SUPPORT + "\""));
        }

        // the page's join-and-support link opens in the browser, any other link in the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SUPPORT));
        // nextStarted runs host steps for up to one second until a screen other than a permission
        // prompt starts, then describe renders it as action and URL.
        assertEquals(Intent.ACTION_VIEW + " " + SUPPORT, describe(Host.nextStarted(page, 1000)));
        assertEquals(ABOUT_US, shadowOf(web).getLastLoadedUrl());
        // The return value is not checked here; what counts is that the WebView loaded EVENTS
        // itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, EVENTS);
        assertEquals(EVENTS, shadowOf(web).getLastLoadedUrl());

        // the WebView keeps the two pages in its history: back goes to the first, then leaves
        shadowOf(web).pushEntryToHistory(ABOUT_US);
        // With two entries in the history, the first back press can return to the earlier page
        // instead of closing the screen.
        shadowOf(web).pushEntryToHistory(EVENTS);
        pressBack(page);
        // One goBack call and an unfinished screen mean the WebView consumed the first back press.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With no page left to go back to, the second press finishes the screen.
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoPagesReplaceEachOtherAndToursGoesHome() throws Exception {
        Activity home = home();
        // About us is opened from Explore rather than from home, so the test can see the info
        // screen close the one it came from.
        Activity explore = Host.start(tapRow(home, "Explore"));

        Activity about = Host.start(tapRow(explore, "About us"));
        assertTrue(explore.isFinishing());

        // Chat fires a browser intent and leaves the About-us page open.
        assertEquals(Intent.ACTION_VIEW + " https://example.org/smartmansions/chat", describe(tapRow(about, "Chat")));
        assertFalse(about.isFinishing());
        // Tours starts no new screen, which describe reports as nothing; it only finishes About
        // us, and the home screen underneath stays open.
        assertEquals("nothing", describe(tapRow(about, "Tours")));
        assertTrue(about.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void donateRowShowsTheDonatePage() throws Exception {
        Activity donate = Host.start(tapRow(home(), "Donate"));
        WebView web = donate.findViewById(R.id.donate_today_webpage);
        // The expected URL is read from a string resource, so the check follows the resource
        // rather than a fixed address.
        assertEquals(donate.getString(R.string.url_donate_today), shadowOf(web).getLastLoadedUrl());

        donate.findViewById(R.id.donate_navigation_back_button).performClick();
        assertTrue(donate.isFinishing());
    }

    @Test
    public void trackMyBusAndBuyTicketsOpenTheirLinks() throws Exception {
        Activity home = home();
        // The donate_now view is the one that opens the track-my-bus link, as the assertion below
        // checks.
        home.findViewById(R.id.donate_now).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + home.getString(R.string.url_track_my_bus),
                describe(Host.nextStarted(home, 1000)));
        home.findViewById(R.id.buy_tickets).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/smartmansions/tickets",
                describe(Host.nextStarted(home, 1000)));
    }
}
