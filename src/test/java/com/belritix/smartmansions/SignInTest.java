/*
 * Tests the first-use sign-in against local servers: setUp starts LocalServers, notes how many
 * form entries already exist, launches the splash and keeps the sign-in intent it starts. Each
 * test runs a sign-in screen from that intent, checks how it finished and which form entry it
 * posted; posted is the index of the next expected entry and postedEntry advances it.
 * Host.returnResult hands the answer back to the splash, which either moves on to mansion
 * selection with isFirstUse cleared, or closes and leaves isFirstUse set.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J04: the first-use sign-in the splash opens, and what the splash does with its answer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Form field keys in the posted entry for the name and the email.
     */
    private static final String NAME = "entry.1368401031";
    private static final String EMAIL = "entry.898261713";

    private Activity splash;
    private Intent signInRequest;
    private int posted;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // Entries posted before this test are skipped: posted is the index where this test's
        // entries start.
        posted = LocalServers.formEntries().size();
        splash = Host.launch();
        // The splash gets up to 20000 ms to start the sign-in screen.
        signInRequest = Host.nextStarted(splash, 20000);
        assertEquals(SNLoginActivity.class.getName(), signInRequest.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        LocalServers.stop();
    }

    private SharedPreferences prefs() {
        // The file name must match the app's spelling exactly; mode 0 is MODE_PRIVATE.
        return Host.app().getSharedPreferences("smartmantionsprefsfile", 0);
    }

    /** The form entry the sign-in posted, after waiting for it. */
    private Map<String, String> postedEntry(Activity signIn) {
        // Waits up to 15000 ms for a new entry, then returns the one at posted and moves on, so a
        // second call in a test expects a second entry.
        assertTrue(Host.runUntil(signIn, () -> LocalServers.formEntries().size() > posted, 15000));
        return LocalServers.formEntries().get(posted++);
    }

    private static void assertSignedIn(Activity signIn) {
        // Signed in means the screen finished and set RESULT_OK.
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    }

    @Test
    public void emailSignInPostsDetailsAndStartGoesHome() throws Exception {
        Activity signIn = Host.start(signInRequest);
        ((EditText) signIn.findViewById(R.id.custom_login_edit_text)).setText("ann@example.org");
        signIn.findViewById(R.id.sign_in_email).performClick();
        assertSignedIn(signIn);
        Map<String, String> entry = postedEntry(signIn);
        assertEquals("ann@example.org", entry.get(EMAIL));
        // The email path posts an empty name rather than leaving the field out.
        assertEquals("", entry.get(NAME));

        Host.returnResult(splash, signInRequest, signIn);
        Intent next = Host.nextStarted(splash, 20000);
        assertEquals(MansionSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means only a stored false passes.
        assertFalse(prefs().getBoolean("isFirstUse", true));
        assertTrue(splash.isFinishing());
    }

    /** An invalid address keeps the screen; skip leaves it as signed in, without posting. */
    @Test
    public void invalidEmailKeepsScreenAndSkipGoesOnWithoutPost() throws Exception {
        Activity signIn = Host.start(signInRequest);
        ((EditText) signIn.findViewById(R.id.custom_login_edit_text)).setText("ann@");
        signIn.findViewById(R.id.sign_in_email).performClick();
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        signIn.findViewById(R.id.skip_button).performClick();
        assertSignedIn(signIn);
        // The condition never holds, so this just waits 1000 ms to give a late post time to
        // appear; the return value is ignored.
        Host.runUntil(signIn, () -> false, 1000);
        assertEquals(posted, LocalServers.formEntries().size());
    }

    /** Google and Facebook sign in through their services' screens, answered here as the user would. */
    @Test
    public void googleAndFacebookSignInPostTheAccountsDetails() throws Exception {
        Activity signIn = Host.start(signInRequest);
        signIn.findViewById(R.id.google_login_button).performClick();
        Intent google = Host.nextStarted(signIn, 2000);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, google.getAction());
        // The result carries the account under these keys; displayName fills the name field and
        // email the email field.
        Bundle account = new Bundle();
        account.putString("displayName", "Ann Lee");
        account.putString("email", "ann@example.org");
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        assertSignedIn(signIn);
        Map<String, String> entry = postedEntry(signIn);
        assertEquals("Ann Lee", entry.get(NAME));
        assertEquals("ann@example.org", entry.get(EMAIL));

        // A second sign-in screen is started from the same request, so posted now points at the
        // second entry.
        signIn = Host.start(signInRequest);
        signIn.findViewById(R.id.facebook_login_button).performClick();
        Intent facebook = Host.nextStarted(signIn, 2000);
        assertEquals(LoginManager.ACTION_LOGIN, facebook.getAction());
        Bundle fields = new Bundle();
        fields.putString("name", "Bob Ray");
        fields.putString("first_name", "Bob");
        fields.putString("email", "bob@example.org");
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token").putExtra("account", fields));
        final Activity facebookSignIn = signIn;
        // Unlike the Google path, the Facebook screen does not finish right after receiveResult,
        // so the test waits up to 5000 ms.
        assertTrue(Host.runUntil(signIn, facebookSignIn::isFinishing, 5000));
        assertSignedIn(signIn);
        entry = postedEntry(signIn);
        assertEquals("Bob Ray", entry.get(NAME));
        // The first name goes to a third field, which the email and Google paths don't check.
        assertEquals("Bob", entry.get("entry.432642197"));
        assertEquals("bob@example.org", entry.get(EMAIL));
    }

    /** Cancelled service screens keep the sign-in; back cancels it and the splash closes. */
    @Test
    public void cancelledSignInsKeepScreenAndBackClosesStart() throws Exception {
        Activity signIn = Host.start(signInRequest);
        signIn.findViewById(R.id.google_login_button).performClick();
        // A cancelled result with null data must leave the screen open and not fail.
        shadowOf(signIn).receiveResult(Host.nextStarted(signIn, 2000), Activity.RESULT_CANCELED, null);
        signIn.findViewById(R.id.facebook_login_button).performClick();
        shadowOf(signIn).receiveResult(Host.nextStarted(signIn, 2000), Activity.RESULT_CANCELED, null);
        Host.step(signIn);
        assertFalse(signIn.isFinishing());

        // Back sets RESULT_CANCELED, which the splash answers by closing.
        signIn.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        Host.returnResult(splash, signInRequest, signIn);
        assertTrue(splash.isFinishing());
        // Here the default is false, so only a stored true passes: isFirstUse stays set after a
        // cancelled sign-in.
        assertTrue(prefs().getBoolean("isFirstUse", false));
        // The splash must start nothing within 500 ms, neither home nor another sign-in.
        assertNull(Host.nextStarted(splash, 500));
        assertEquals(posted, LocalServers.formEntries().size());
    }
}
