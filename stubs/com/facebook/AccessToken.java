// Stand-in for the Facebook SDK's AccessToken: the account a Facebook login belongs to.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    final Bundle mAccount;

    /**
     * @param account the account's Graph fields (for example "id", "name", "email") as strings
     */
    public AccessToken(Bundle account) {
        mAccount = account != null ? account : new Bundle();
    }
}
