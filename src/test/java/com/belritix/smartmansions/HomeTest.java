/*
 * Covers the classic home for a returning user: mansion cards, the demo tour, licence purchase
 * through a billing shadow, redeem, the language picker and the ad banner. setUp turns the new
 * home screen off and marks the user as not on first use. tearDown resets the billing shadow and
 * the switches. home launches the app and checks that the launcher goes to HomeActivity, card
 * reads a view from a mansion's card, and tap clicks and then runs the host briefly so the
 * reaction shows before the checks. The h1200dp qualifier gives a tall screen, which card relies
 * on because it reads laid-out children by position.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The classic home: a build with enable_new_home_screen off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSwitches.class, ShadowBillingClient.class}, instrumentedPackages = "com.evrobex.sdk.billing",
        qualifiers = "h1200dp")
public class HomeTest {
    // Card positions in the home list: Elm House first, Oak Hall second.
    private static final int ELM_HOUSE = 0;
    private static final int OAK_HALL = 1;

    @Before
    public void setUp() {
        Host.playAnyMedia();
        ShadowSwitches.set(R.bool.enable_new_home_screen, false);
        // Written with commit, so the value is stored before the launcher reads it.
        Host.app().getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstUse", false).commit();
    }

    @After
    public void tearDown() {
        ShadowBillingClient.reset();
        ShadowSwitches.reset();
    }

    /** The launcher, as a returning user, up to the classic home. */
    private static Activity home() throws Exception {
        Activity splash = Host.launch();
        Intent next = Host.nextStarted(splash, 20000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Host.start(next);
        // Runs the host for 300 with a condition that never holds, only to let the home settle.
        Host.runUntil(home, () -> false, 300);
        return home;
    }

    private static View card(Activity home, int position, int id) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // getChildAt counts only laid-out children, so the position must be on screen.
        return list.getChildAt(position).findViewById(id);
    }

    private static void tap(Activity home, View view) {
        view.performClick();
        // A short run after the click lets posted work, such as a started screen or a dialog, take
        // place.
        Host.runUntil(home, () -> false, 200);
    }

    @Test
    public void mansionCardsOfferStartOrDemoAndPurchaseByLicence() throws Exception {
        ShadowSwitches.set(R.bool.enable_redeem_feature, false);
        Activity home = home();
        assertTrue(Host.texts(home).containsAll(Arrays.asList("Elm House", "Oak Hall")));
        // With redeem off, the redeem control is hidden.
        assertFalse(home.findViewById(R.id.reedem_tour).isShown());
        // Elm House shows no demo, while Oak Hall shows both a demo and a purchase control.
        assertFalse(card(home, ELM_HOUSE, R.id.card_demo).isShown());
        assertTrue(card(home, OAK_HALL, R.id.card_demo).isShown());
        assertTrue(card(home, OAK_HALL, R.id.card_purchase).isShown());

        // Purchase on Elm House opens its download popup rather than a payment.
        tap(home, card(home, ELM_HOUSE, R.id.card_purchase));
        Intent popup = Host.nextStarted(home, 3000);
        assertEquals(DownloadToursPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("ElmHouse", popup.getStringExtra("extra_mansion_id"));
    }

    @Test
    public void demoTourOpensFromTheEmbeddedContent() throws Exception {
        Activity home = home();
        tap(home, card(home, OAK_HALL, R.id.card_demo));
        Intent tour = Host.nextStarted(home, 3000);
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("OakHallDemo", tour.getStringExtra("extra_mansion_tour_name"));
        assertEquals(1, tour.getIntExtra("TourType", 0));
        Activity player = Host.start(tour);
        Host.runUntil(player, () -> false, 300);
        // The demo plays from the embedded content, so its first room shows without a download.
        assertTrue(Host.texts(player).contains("1 Oak Staircase"));
    }

    @Test
    public void purchaseOfALicenceRequiredMansionEndsUnpaid() throws Exception {
        Activity home = home();
        tap(home, card(home, OAK_HALL, R.id.card_purchase));
        // Answers the billing flow for the oak_hall_licence product; the billing shadow was not
        // set to paid here, so the purchase fails.
        Tours.purchase(home, "oak_hall_licence");

        assertTrue(Host.texts(home).contains("The purchase could not be completed."));
        assertTrue(card(home, OAK_HALL, R.id.card_demo).isShown());
        assertNull(Host.nextStarted(home, 300));
    }

    @Test
    public void paidLicenceFromTheDemoTourBuyButtonStartsTheMansion() throws Exception {
        // Billing is set to paid before the home starts, so the purchase completes.
        ShadowBillingClient.setPaid(true);
        Activity home = home();
        tap(home, card(home, OAK_HALL, R.id.card_demo));
        Intent tour = Host.nextStarted(home, 3000);
        Activity player = Host.start(tour);
        ViewPager pager = player.findViewById(R.id.pager);
        // The Buy button sits on the demo's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Host.runUntil(player, () -> false, 300);
        // Clicks each shown touchable text that reads Buy the full tour.
        for (View view : player.getWindow().getDecorView().getTouchables()) {
            if (view.isShown() && view instanceof TextView
                    && "Buy the full tour".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
        // The player's result goes back to the home, which then starts the purchase.
        Host.returnResult(home, tour, player);
        Tours.purchase(home, "oak_hall_licence");

        assertEquals("Thank you for purchasing Oak Hall!", ShadowToast.getTextOfLatestToast());
        // Once the licence is bought, the demo control is hidden and the download popup opens for
        // Oak Hall.
        assertFalse(card(home, OAK_HALL, R.id.card_demo).isShown());
        Intent popup = Host.nextStarted(home, 3000);
        assertEquals(DownloadToursPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("OakHall", popup.getStringExtra("extra_mansion_id"));
    }

    @Test
    public void purchaseWithoutInAppBillingShowsTheFailure() throws Exception {
        // With in-app billing off, no purchase screen starts and the failure text shows.
        ShadowSwitches.set(R.bool.iap_enabled, false);
        Activity home = home();
        tap(home, card(home, OAK_HALL, R.id.card_purchase));

        assertNull(Host.nextStarted(home, 300));
        assertTrue(Host.texts(home).contains("The purchase could not be completed."));
    }

    @Test
    public void redeemRefusesEveryPassword() throws Exception {
        Activity home = home();
        tap(home, home.findViewById(R.id.reedem_tour));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText password = dialog.findViewById(R.id.passwordEdit);
        View ok = dialog.findViewById(R.id.enter_password_ok);
        // Five characters keep OK disabled and six enable it, yet the entered password is still
        // refused.
        password.setText("abcde");
        assertFalse(ok.isEnabled());
        password.setText("abcdef");
        assertTrue(ok.isEnabled());
        tap(home, ok);

        // The dialog stays open and shows its wrong-password text.
        assertTrue(dialog.findViewById(R.id.wrong_password_text).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.findViewById(R.id.reedem_tour).isShown());
        assertNull(Host.nextStarted(home, 300));
    }

    @Test
    public void languagePickerReturnsTheChosenLanguageToTheButton() throws Exception {
        Activity home = home();
        tap(home, home.findViewById(R.id.select_language));
        Intent pick = Host.nextStarted(home, 3000);
        assertEquals(SelectLanguagePopupActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Host.start(pick);
        ListView languages = picker.findViewById(R.id.language_list);
        // Picks the second row, which comes back as French.
        shadowOf(languages).performItemClick(1);
        Host.returnResult(home, pick, picker);

        assertEquals("French", ((TextView) home.findViewById(R.id.select_language)).getText().toString());
    }

    @Test
    public void adBannerFollowsTheAdsSwitch() throws Exception {
        Activity home = home();
        View banner = home.findViewById(R.id.adView);
        assertTrue(banner.isShown());
        // A non-null ad request shows that the banner asked for an ad.
        assertNotNull(ReflectionHelpers.getField(banner, "mAdRequest"));

        ShadowSwitches.set(R.bool.enable_ads_feature, false);
        // A new home is started so that the changed switch can be seen.
        home = Host.start(new Intent(Host.app(), HomeActivity.class));
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }
}
