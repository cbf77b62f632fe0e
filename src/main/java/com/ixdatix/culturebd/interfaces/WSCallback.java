/*
 * Receives the outcome of an OkHttp call: a success response, an error response or an I/O failure.
 */
package com.ixdatix.culturebd.interfaces;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface WSCallback {

    public void onSuccess(Call call, final Response response);
    public void onError(Call call, final Response response);
    public void onFailure(Call call, IOException exception);
}
