// Stand-in for com.google.firebase.iid.InstanceIdResult: Firebase is not served in this build
// and its back-end can't be reached. The id and push token made by the stand-in
// FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
