// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login and the account it belongs to.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private final String mToken;
    final Bundle mAccount;

    /**
     * @param account the account's Graph fields (for example "id", "name", "email") as strings
     */
    public AccessToken(String token, Bundle account) {
        mToken = token;
        mAccount = account != null ? account : new Bundle();
    }

    public String getToken() {
        return mToken;
    }
}
