package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.dialogs.WaitingDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in through Facebook. The Facebook login gives a token, and a request on it the account's
 * email; they are sent to /user/fb-login. A known account comes back as {success: true, user_profil: User} and is
 * handed to the delegate's fbconnect_login; any other 2xx reply means the account does not exist
 * yet, and fbconnect_signin asks the delegate to complete a sign-up with that token and email.
 * Delegate calls are made on the UI thread.
 */
public class FacebookConnectHelper {

    public interface FacebookConnectHelperDelegate {
        void fbconnect_login(JSONObject userJson, String token);
        void fbconnect_signin(String token, String email);
    }

    private static FacebookConnectHelper _sharedInstance;

    private Activity activity;
    private FacebookConnectHelperDelegate delegate;
    private WaitingDialog waitingDialog;
    private CallbackManager callbackManager;
    /** True from the start of a login until its outcome reaches the delegate or an error shows. */
    private boolean running;

    private FacebookConnectHelper() {
    }

    /**
     * Binds the helper to the screen that shows the login. A later init (a new screen) replaces
     * the previous activity and delegate.
     */
    public static void init(Activity activity, FacebookConnectHelperDelegate delegate) {
        FacebookConnectHelper helper = SharedInstance();
        helper.dismissDialog();
        helper.running = false;
        helper.activity = activity;
        helper.delegate = delegate;
    }

    public static FacebookConnectHelper SharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new FacebookConnectHelper();
        }
        return _sharedInstance;
    }

    /**
     * Starts the Facebook sign-in. With showWaitingDialog the waiting dialog stays up until the
     * delegate has the result (the delegate closes it with dismissDialog). A second call while a
     * login is running is ignored.
     */
    public void logWithFacebook(boolean showWaitingDialog) {
        if (activity == null || activity.isFinishing() || running) {
            return;
        }

        running = true;
        if (showWaitingDialog) {
            showDialog();
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestEmail(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                showError(activity.getString(R.string.error_title), error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * The Facebook login's result, passed on by the screen that started it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks Facebook for the account's email, then authenticates with the token and that email.
     */
    private void requestEmail(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                authenticate(accessToken.getToken(), object != null ? object.optString("email") : "");
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.realDismiss();
            waitingDialog = null;
        }
    }

    private void showDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(activity, activity.getString(R.string.dialog_wait));
            waitingDialog.show();
        }
    }

    /**
     * Sends the token and email with no pseudo. The pseudo is only sent later by the sign-up
     * form, which creates the account.
     */
    private void authenticate(final String token, final String email) {
        final Activity context = activity;
        if (context == null) {
            return;
        }

        WSManager.sharedInstance().authenticateUserWithFacebook(context, token, email, "", new WSCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject obj = WSManager.getResponseJson(response);
                if (obj == null) {
                    showError(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    return;
                }

                JSONObject user = null;
                if (WSManager.isResponseDataIsSucced(obj)) {
                    user = Utils.getNullableJsonObject(obj, "user_profil");
                }

                final JSONObject userJson = user;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (delegate == null) {
                            dismissDialog();
                            return;
                        }
                        if (userJson != null) {
                            delegate.fbconnect_login(userJson, token);
                        } else {
                            delegate.fbconnect_signin(token, email != null ? email : "");
                        }
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                // 401 and 403 carry the server's message; other codes show the code.
                if (response.code() == 401 || response.code() == 403) {
                    JSONObject obj = WSManager.getResponseJson(response);
                    String msg = "" + response.code();
                    if (obj != null) {
                        try {
                            msg = obj.getString("msg");
                        } catch (JSONException e) {
                        }
                    }
                    showError(context.getString(R.string.error_title), msg);
                } else {
                    response.close();
                    showError(context.getString(R.string.error_title_server), "" + response.code());
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                showError(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }
        });
    }

    /**
     * Closes the waiting dialog and shows the message in the app's alert style.
     */
    private void showError(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                running = false;
                dismissDialog();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme_AlertDialog))
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.error_button_single, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(runnable);
        }
    }
}
