// Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient: Firebase Performance is
// not served in this build and its back-end can't be reached. Nothing is measured; the call is
// handed on to OkHttp as it is.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
