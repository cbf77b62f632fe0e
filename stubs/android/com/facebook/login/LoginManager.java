// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the SDK and its sign-in service
// are not had here). The login answers at once, on the calling thread, with no activity: it gives
// the token of the test account named by the System property facebook.testToken, and is cancelled
// when that is unset or empty.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = System.getProperty("facebook.testToken");
        if (token == null || token.isEmpty()) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        }
    }
}
