// Stand-in for com.google.android.gms.common.ConnectionResult: Google Play services are not
// served in this build and the device's Play services can't be reached. Only the constant the
// app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
