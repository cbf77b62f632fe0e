// Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK and its sign-in service are not
// had here): the token that the stand-in's LoginManager hands out.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
