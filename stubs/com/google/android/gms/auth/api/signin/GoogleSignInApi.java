// Stand-in for Google Play services' GoogleSignInApi: Google sign-in through the service's sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * The sign-in screen belongs to the service: {@link #getSignInIntent} names it by the action
 * {@link #ACTION_SIGN_IN} in package {@code com.google.android.gms}, with the requested scopes as
 * the string list extra {@code "scopes"}. The screen answers with a result intent whose Bundle extra
 * {@code "googleSignInAccount"} holds the account as the strings {@code "displayName"},
 * {@code "givenName"}, {@code "familyName"} and {@code "email"}. No result intent means the user
 * cancelled; a result intent without an account means the sign-in failed.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The stand-in keeps no account between sign-ins, so a silent sign-in always finds none and
     * the user has to go through the sign-in screen.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
        if (options != null) {
            intent.putStringArrayListExtra("scopes", new ArrayList<>(options.mScopes));
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        Bundle account = data.getBundleExtra("googleSignInAccount");
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "No account returned"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(account), new Status(0));
    }
}
