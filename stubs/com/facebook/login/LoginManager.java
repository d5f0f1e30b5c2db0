// Stand-in for the Facebook SDK's LoginManager: Facebook login through the service's login screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The login screen belongs to the service: it is started for result with the action
 * {@link #ACTION_LOGIN} and request code {@link #REQUEST_CODE}, the permissions as the string
 * list extra {@code "permissions"}. It answers RESULT_OK with the string extra
 * {@code "access_token"} and the account's Graph fields (for example "id", "name",
 * "first_name", "last_name", "email") as strings in the Bundle extra {@code "account"};
 * RESULT_CANCELED means the user cancelled, and any other answer is an error.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    public static final int REQUEST_CODE = 0xFACE;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getBundleExtra("account"))));
                } else {
                    callback.onError(new FacebookException("The login screen returned no access token"));
                }
            }
        });
    }
}
