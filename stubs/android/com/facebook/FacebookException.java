// Stand-in for the Facebook SDK's com.facebook.FacebookException (the SDK and its sign-in service are
// not had here); the stand-in's login never fails with it.
package com.facebook;

public class FacebookException extends RuntimeException {
}
