// Stand-in for the Facebook SDK's com.facebook.GraphRequest (the SDK and its Graph API are not had
// here). The "me" request answers at once, on the calling thread, with the fields asked for that
// the test account has: its e-mail is the System property facebook.testEmail.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = new JSONObject();
        String email = System.getProperty("facebook.testEmail");
        String fields = parameters.getString("fields", "");
        try {
            if (email != null && Arrays.asList(fields.split(",")).contains("email")) {
                me.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(me, new GraphResponse());
    }
}
