// Stand-in for Google Play services' GoogleSignInOptions: the scopes a Google sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /** Asks for the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton("profile"));

    final Set<String> mScopes;

    private GoogleSignInOptions(Set<String> scopes) {
        mScopes = scopes;
    }

    public static final class Builder {

        private final Set<String> mScopes;

        public Builder(GoogleSignInOptions options) {
            mScopes = new LinkedHashSet<>(options.mScopes);
        }

        public Builder requestEmail() {
            mScopes.add("email");
            return this;
        }

        public Builder requestProfile() {
            mScopes.add("profile");
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope.getScopeUri());
            for (Scope more : scopes) {
                mScopes.add(more.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            // The built options keep the builder's own scope set, so later calls on this builder
            // change them too; Play services copies the scopes into the options it builds.
            return new GoogleSignInOptions(mScopes);
        }
    }
}
