// Stand-in for Google Play services' GoogleSignInAccount: the account a Google sign-in returned.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {

    private final String mDisplayName;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mEmail;

    /**
     * Reads the account the sign-in screen returned (see {@link GoogleSignInApi}).
     */
    GoogleSignInAccount(Bundle account) {
        mDisplayName = account.getString("displayName");
        mGivenName = account.getString("givenName");
        mFamilyName = account.getString("familyName");
        mEmail = account.getString("email");
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getEmail() {
        return mEmail;
    }
}
