// Stand-in for the Facebook sign-in that components.FacebookConnectHelper runs: the Facebook
// sign-in service can't be reached here and its SDK is not served. It answers the token and
// e-mail of a test account named by the System properties facebook.testToken and
// facebook.testEmail; when the token is unset (or empty) the sign-in is cancelled. The answer
// comes at once, on the calling thread.
package com.facebook;

public final class FacebookSignInStandIn {
    public static final String PROP_TOKEN = "facebook.testToken";
    public static final String PROP_EMAIL = "facebook.testEmail";

    private FacebookSignInStandIn() {
    }

    public static void signIn(Callback cb) {
        String token = System.getProperty(PROP_TOKEN);
        if (token == null || token.isEmpty()) {
            cb.onCancel();
        } else {
            cb.onSignedIn(token, System.getProperty(PROP_EMAIL));
        }
    }

    public interface Callback {
        void onSignedIn(String token, String email);

        void onCancel();
    }
}
