/*
 * Builds, signs and sends the app's JSON web-service calls over OkHttp, and offers static helpers
 * that read their responses. Each endpoint method packs its arguments into a JSONObject, used
 * either as the request body or as query data, and hands it to callWebservice. callWebservice asks
 * getRequest to build the URL from the server setting and path, sign the request with a timestamp
 * and SHA-1 hash, and add the user's bearer token. The request then runs asynchronously on a fresh
 * OkHttpClient through the Firebase Performance wrapper, and the WSCallback overload routes each
 * outcome to onSuccess, onError or onFailure.
 */
package com.ixdatix.culturebd.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.SignupForm;
import com.ixdatix.culturebd.models.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are static, so instances hold no state of their own; sharedInstance hands out one
 * object for the endpoint methods, and the static response helpers need no instance at all.
 */
public class WSManager {
    /**
     * Content type of every request body that getRequest creates.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Host of the public site, used only by getFrontUriBuilder and getFrontUrl; it is separate
     * from the API host below.
     */
    public static final String kApi_FRONTHOST = "frontsite.example";
    public static final String kAPI_SCHEME = "https";

    private static final String kAPI_HOST = "api.bookstore.example";
    /**
     * A port is added to the default authority only when this is above zero; otherwise the URL
     * uses the scheme's default port.
     */
    private static final int kAPI_PORT = 0;
    /**
     * Put at the front of every signature plain text in getRequest, so changing it changes every
     * cbd-signature value.
     */
    private static final String kAPI_SECRET_KEY = "YOUR_API_SECRET_KEY";
    /**
     * Appended as the first path segment, ahead of the endpoint path.
     */
    private static final String kAPI_VERSION = "";
    // Setting that points the calls at another server, e.g. -Dculturebd.api=http://127.0.0.1:8080
    public static final String kAPI_SETTING = "culturebd.api";
    private static WSManager _sharedInstance;

    /**
     * Platform code sent as the platform query parameter of the home showcase request.
     */
    public static final int PLATFORM = 1;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WSManager sharedInstance() {
        if(_sharedInstance == null) {
            _sharedInstance = new WSManager();
        }
        return _sharedInstance;
    }

    /**
     * Reads the whole body as text and returns null if reading fails. OkHttp lets a body be
     * consumed only once, so use only one of these response helpers per response.
     */
    public static String getResponseString(Response response) {
        String jsonData = null;
        try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Returns the full body parsed as a JSON object, or null when the body cannot be read or is
     * not a JSON object; both errors are only logged.
     */
    public static JSONObject getResponseJson(Response response) {
        JSONObject json = null;
        String jsonData = null;
        try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (jsonData != null) {
            try {
                json = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * True only when the object has a success entry that getBoolean accepts; a missing or
     * non-boolean entry gives false.
     */
    public static boolean isResponseDataIsSucced(JSONObject jsonObject) {
        boolean succeed = false;
        try {
            succeed = jsonObject.getBoolean("success");
        } catch (JSONException e) {
        }
        return succeed;
    }

    /**
     * Unwraps the data object of a body such as {"success":true,"data":{...}}. Returns null when
     * the body cannot be read, is not JSON, or has no data object.
     */
    public static JSONObject getResponseJsonData(Response response) {
        JSONObject json = null;
        String jsonData = null;
        try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonData != null) {
            try {
                json = new JSONObject(jsonData).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Same as getResponseJsonData, but for a body whose data entry is an array; any other shape
     * gives null.
     */
    public static JSONArray getResponseJsonArrayData(Response response) {
        JSONArray json = null;
        String jsonData = null;
        try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonData != null) {
            try {
                json = new JSONObject(jsonData).getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Starts a Uri for the public site with scheme and host already set, so callers only append
     * paths and parameters.
     */
    public Uri.Builder getFrontUriBuilder() {
        return new Uri.Builder()
                .scheme(this.kAPI_SCHEME)
                .authority(this.kApi_FRONTHOST);
    }

    /**
     * The same site as a plain string with a trailing slash, for callers that join paths by text.
     */
    public static String getFrontUrl() {
        return WSManager.kAPI_SCHEME + "://" + WSManager.kApi_FRONTHOST + "/";
    }

    /**
     * Builds the signed OkHttp request for one endpoint: path segments and get_data make the URL,
     * post_data makes a JSON body, and a timestamp, signature and optional bearer token become
     * headers. The HTTP verb depends on post_data alone. A non-empty body gives a POST, and
     * anything else leaves OkHttp's default GET. The method argument only enters the signature
     * text.
     */
    private Request getRequest(String path, String method, JSONObject post_data, JSONObject get_data, Context context) {
        String secret = null;
        Uri.Builder builder = new Uri.Builder();
        // The system property wins over the default, and only its scheme and authority are kept;
        // any path it carries is not used.
        Uri server = Uri.parse(System.getProperty(kAPI_SETTING, kAPI_SCHEME + "://" + kAPI_HOST + (kAPI_PORT > 0 ? ":" + kAPI_PORT : "")));
        builder.scheme(server.getScheme())
                .appendPath(this.kAPI_VERSION);
        builder.encodedAuthority(server.getEncodedAuthority());
        // Splitting "/user/fb-login" gives ["", "user", "fb-login"]. Empty pieces are skipped, so
        // leading, trailing or doubled slashes add no empty segments, and appendPath encodes each
        // piece.
        String[] path_exploded = path.split("/");

        for (int i = 0; i < path_exploded.length; i++) {
            String value = path_exploded[i];
            if (value.length() > 0) {
                builder.appendPath(value);
            }
        }

        // Each get_data entry becomes one query parameter, in the order the JSONObject's keys
        // iterate; an entry that getString rejects is logged and left out.
        if (get_data != null) {
            Iterator<String> iter = get_data.keys();
            String key = null;
            String value = null;
            while (iter.hasNext()) {
                key = iter.next();
                value = null;
                try {
                    value = get_data.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (value != null) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }

        Uri uri = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
        String strPostData = "";
        // A null or empty post_data sends no body, and strPostData then stays empty, so the
        // signature has no body text either.
        if (post_data != null && post_data.length() > 0) {
            requestBuilder.post(RequestBody.create(JSON, post_data.toString()));
            strPostData = post_data.toString();
        }

        // Seconds since the epoch; this same string goes into the cbd-timestamp header, so header
        // and signature agree.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String query = "";
        // The signed query uses the path exactly as the caller passed it plus the decoded query,
        // not the built URL. For path "/book" and get_data {"id":5}, the URL ends in /book?id=5
        // and query is "/book?id=5". A GET then signs key + "GET" + "/book?id=5" + timestamp, with
        // no body text.
        if (uri.getQuery() != null) {
            query = path + "?" + uri.getQuery();
        } else {
            query = path;
        }
        // Signature: SHA-1 of secret key, method, path with query, timestamp and body
        String plainText = kAPI_SECRET_KEY + method + query + timestamp + strPostData;

        try {
            secret = Crypto.SHA1(plainText);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If hashing failed, the request goes out with no timestamp, no signature and no
        // authorization header.
        if (secret != null) {
            requestBuilder.addHeader("cbd-timestamp", timestamp);
            requestBuilder.addHeader("cbd-signature", secret);
            // The bearer token comes from the user that UserManager holds for this context, and
            // the header is added only when that token is non-null.
            String auth_key = UserManager.sharedInstance().getUser(context).auth_key;
            if (auth_key != null) {
                requestBuilder.addHeader("authorization", "Bearer " + auth_key);
            }
        }

        return requestBuilder.build();
    }

    /**
     * Raw-callback form: the caller's Callback sees every response, whatever its status. The call
     * is enqueued through Firebase Performance's OkHttp wrapper, so it runs on OkHttp's background
     * threads and is measured by that library. The returned Call lets the caller cancel it.
     */
    public Call callWebservice(String path, String method, JSONObject post_data, JSONObject get_data, Callback responseCallback, Context context) {
        Request request = getRequest(path, method, post_data, get_data, context);
        Call call = getClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, responseCallback);
        return call;
    }

    /**
     * WSCallback form: transport errors go to onFailure, responses with a 2xx status go to
     * onSuccess, and all other statuses go to onError. All three run on an OkHttp thread, not on
     * the caller's thread.
     */
    public Call callWebservice(String path, String method, JSONObject post_data, JSONObject get_data, final WSCallback completion, Context context) {
        Request request = getRequest(path, method, post_data, get_data, context);
        Call call = getClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (checkResponse(response)) {
                    completion.onSuccess(call, response);
                } else {
                    completion.onError(call, response);
                }
            }
        });
        return call;
    }

    /**
     * Builds a new client for every call, with 10-second connect and write timeouts and a
     * 60-second read timeout. No client or connection pool is shared between calls.
     */
    private OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * isSuccessful is true for status codes 200 through 299 only.
     */
    private boolean checkResponse(Response response) {
        return response.isSuccessful();
    }

    /* +---+ Webservice calls methods +---+ */
    public void authenticateUserWithFacebook(Context context, String token, String email, String username, final WSCallback completion) {
        // Null email or username become empty strings so that both keys stay in the body; org.json
        // removes a key when it is put with a null value.
        if (email == null) {
            email = "";
        }
        if (username == null) {
            username = "";
        }
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("email", email);
            data.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/user/fb-login", "POST", data, null, completion, context);
    }

    /**
     * Posts login and password to /user/auth. Its anonymous Callback picks the raw-callback
     * overload and repeats the same 2xx split as the WSCallback overload, so completion sees the
     * same three outcomes.
     */
    public void authenticateUserWithEmail(Context context, String login, String password, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("login", login);
            data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            callWebservice("/user/auth", "POST", data, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    completion.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (checkResponse(response)) {
                        completion.onSuccess(call, response);
                    } else {
                        completion.onError(call, response);
                    }
                }
            }, context);
        }
    }

    /**
     * Sends the form's own JSON as the body and applies the same 2xx split as the WSCallback
     * overload.
     */
    public void createAccount(Context context, SignupForm form, final WSCallback completion) {
        callWebservice("/user/create", "POST", form.toJsonObject(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (checkResponse(response)) {
                    completion.onSuccess(call, response);
                } else {
                    completion.onError(call, response);
                }
            }
        }, context);
    }

    /**
     * No body and no query data, so this goes out as a GET, and the signature covers only the
     * method, path and timestamp.
     */
    public void getProfile(Context context, final WSCallback completion) {
        callWebservice("/user/profil", "GET", null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (checkResponse(response)) {
                    completion.onSuccess(call, response);
                } else {
                    completion.onError(call, response);
                }
            }
        }, context);
    }

    /**
     * The profile JSON is nested under a data key, giving a body of {"data":{...}}.
     */
    public void updateProfile(Context context, User user, final WSCallback completion) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("data", user.toProfileJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/user/update", "POST", jsonData, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (checkResponse(response)) {
                    completion.onSuccess(call, response);
                } else {
                    completion.onError(call, response);
                }
            }
        }, context);
    }

    /**
     * The email is sent under the login key.
     */
    public void forgotPassword(Context context, String email, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("login", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            callWebservice("/user/request-password-reset", "POST", data, null, completion, context);
        }
    }

    /**
     * The id goes in the query string, as in /book?id=12. This overload returns the Call, so
     * callers can cancel it.
     */
    public Call getBook(Context context, int book_id, final WSCallback completion) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("id", book_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callWebservice("/book", "GET", null, jsonData, completion, context);
    }

    /**
     * Looks the book up by EAN, sent as a query parameter; unlike the id form, it returns nothing
     * to cancel.
     */
    public void getBook(Context context, String ean, final WSCallback completion) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("ean", ean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/book/find-by-ean", "GET", null, jsonData, completion, context);
    }

    /**
     * The detail object is sent as JSON text in the details field, not as a nested object.
     */
    public void setBookDetail(Context context, String id, JSONObject detail, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", id);
            data.put("details", detail.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/book/set-detail", "POST", data, null, completion, context);
    }

    /**
     * Sends the collection's last sync value from UserManager. page and limit are sent only when
     * both are zero or more, so passing -1 for either requests without paging. syncState is added
     * only on paged calls with resetSyncData set, and meta carries isSearching.
     */
    public void syncCollection(Context context, User user, int page, int limit, boolean isSearching, boolean resetSyncData, final WSCallback completionCallback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("lastupdate", UserManager.sharedInstance().getCollectionLastSync(context));
            if (page > -1 && limit > -1) {
                data.put("page", page);
                data.put("limit", limit);
                if (resetSyncData) {
                    data.put("syncState", "true");
                }
            }

            data.put("meta", isSearching);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/collection/sync", "POST", data, null, completionCallback, context);


    }

    /**
     * Each collection change also sends the collection's last sync value along with the book id.
     */
    public void addToCollection(Context context, String book_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", book_id);
            data.put("lastupdate", UserManager.sharedInstance().getCollectionLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/collection/add", "POST", data, null, completion, context);
    }

    /**
     * The ids are sent as the text of a JSON array, not as an array: ids a and b give an id field
     * holding the string ["a","b"], and an empty list gives the string [].
     */
    public void addToCollection(Context context, List<String> book_ids, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String id : book_ids) {
                jsonArray.put(id);
            }
            data.put("id", jsonArray.toString());
            data.put("lastupdate", UserManager.sharedInstance().getCollectionLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/collection/add", "POST", data, null, completion, context);
    }

    /**
     * Removal uses the same body as the single add: the id plus the collection's last sync value.
     */
    public void removeFromCollection(Context context, String book_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", book_id);
            data.put("lastupdate", UserManager.sharedInstance().getCollectionLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/collection/remove", "POST", data, null, completion, context);
    }

    /**
     * Same body shape and paging rules as syncCollection, but with the wishlist's last sync value,
     * sent to /wishlist/sync.
     */
    public void syncWishlist(Context context, User user, int page, int limit, boolean isSearching, boolean resetSyncData, final WSCallback completionCallback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("lastupdate", UserManager.sharedInstance().getWishlistLastSync(context));
            if (page > -1 && limit > -1) {
                data.put("page", page);
                data.put("limit", limit);
                if (resetSyncData) {
                    data.put("syncState", "true");
                }
            }

            data.put("meta", isSearching);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/wishlist/sync", "POST", data, null, completionCallback, context);
    }

    /**
     * Single add with the wishlist's last sync value.
     */
    public void addToWishlist(Context context, String book_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", book_id);
            data.put("lastupdate", UserManager.sharedInstance().getWishlistLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/wishlist/add", "POST", data, null, completion, context);
    }

    /**
     * Bulk form: the ids go as JSON array text, as in the collection version.
     */
    public void addToWishlist(Context context, List<String> book_ids, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String id : book_ids) {
                jsonArray.put(id);
            }
            data.put("id", jsonArray.toString());
            data.put("lastupdate", UserManager.sharedInstance().getWishlistLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/wishlist/add", "POST", data, null, completion, context);
    }

    public void removeFromWishlist(Context context, String book_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", book_id);
            data.put("lastupdate", UserManager.sharedInstance().getWishlistLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/wishlist/remove", "POST", data, null, completion, context);
    }

    /**
     * A non-empty body is what makes getRequest send a POST; with an empty object the call would
     * go out as a GET.
     */
    public void getWishlistShareLink(Context context, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("dummy", "42");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/wishlist/getShareLink", "POST", data, null, completion, context);
    }

    /**
     * Same body shape and paging rules as syncCollection, but with the read list's last sync
     * value, sent to /read/sync.
     */
    public void syncRead(Context context, User user, int page, int limit, boolean isSearching, boolean resetSyncData, final WSCallback completionCallback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("lastupdate", UserManager.sharedInstance().getReadLastSync(context));
            if (page > -1 && limit > -1) {
                data.put("page", page);
                data.put("limit", limit);
                if (resetSyncData) {
                    data.put("syncState", "true");
                }
            }

            data.put("meta", isSearching);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/read/sync", "POST", data, null, completionCallback, context);
    }

    public void addToRead(Context context, String book_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", book_id);
            data.put("lastupdate", UserManager.sharedInstance().getReadLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/read/add", "POST", data, null, completion, context);
    }

    /**
     * Bulk form: the ids go as JSON array text, with the read list's last sync value.
     */
    public void addToRead(Context context, List<String> book_ids, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String id : book_ids) {
                jsonArray.put(id);
            }
            data.put("id", jsonArray.toString());
            data.put("lastupdate", UserManager.sharedInstance().getReadLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/read/add", "POST", data, null, completion, context);
    }

    /**
     * Takes an item id rather than a book id and sends it with the read list's last sync value.
     */
    public void removeFromRead(Context context, String item_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", item_id);
            data.put("lastupdate", UserManager.sharedInstance().getReadLastSync(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/read/remove", "POST", data, null, completion, context);
    }

    /**
     * Full-text search sent in a POST body under search_text, unlike getBookByQuery, which puts
     * its terms in the URL.
     */
    public void getBookForSearchText(Context context, String searchText, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("search_text", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/search/index", "POST", data, null, completion, context);
    }

    /**
     * Utils.urlQueryToJsonObject turns the query string into a JSONObject, and each of its entries
     * becomes a query parameter of the GET request.
     */
    public void getBookByQuery(Context context, String queryString, final WSCallback completion) {
        callWebservice("/search/query", "GET", null, Utils.urlQueryToJsonObject(queryString), completion, context);
    }

    /**
     * The page size is fixed at 50; only page varies between calls.
     */
    public void getCompetitionList(Context context, int page, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("page", page);
            data.put("limit", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/competition/list", "GET", null, data, completion, context);
    }

    /**
     * Same paging as getCompetitionList: fixed limit of 50, page chosen by the caller.
     */
    public void getQuizList(Context context, int page, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("page", page);
            data.put("limit", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/quiz/list", "GET", null, data, completion, context);
    }

    /**
     * The competition id goes in the query string of a GET.
     */
    public void getCompetition(Context context, int competition_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", competition_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/competition/index", "GET", null, data, completion, context);
    }

    public void getQuiz(Context context, int quiz_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", quiz_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/quiz/index", "GET", null, data, completion, context);
    }

    /**
     * Unlike the bulk add methods, responses go as a real JSON array, for example [2,0,1], next to
     * id and sub.
     */
    public void playCompetition(Context context, int competition_id, List<Integer> responses, int sub, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", competition_id);
            data.put("sub", sub);

            JSONArray jArray = new JSONArray();
            for (int id : responses) {
                jArray.put(id);
            }

            data.put("responses", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/competition/play", "POST", data, null, completion, context);
    }

    /**
     * Same shape as playCompetition, with duration in place of sub.
     */
    public void playQuiz(Context context, int quiz_id, List<Integer> responses, int duration, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", quiz_id);
            data.put("duration", duration);

            JSONArray jArray = new JSONArray();
            for (int id : responses) {
                jArray.put(id);
            }

            data.put("responses", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/quiz/play", "POST", data, null, completion, context);
    }

    /**
     * The identifier is both the last path part and the body's identifier field. One that contains
     * slashes is split into several path segments by getRequest.
     */
    public void getMenu(Context context, String menu_identifier, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("identifier", menu_identifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/menu/" + menu_identifier, "POST", data, null, completion, context);
    }

    /**
     * id is sent only for a non-null user, while platform is sent every time; both go as query
     * parameters of a GET.
     */
    public void getMainShowcase(Context context, User user, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            if (user != null) {
                data.put("id", user.id);
            }
            data.put("platform", PLATFORM);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/showcase/home", "GET", null, data, completion, context);
    }

    /**
     * Returns the Call, like getBook by id, so a pending series request can be cancelled.
     */
    public Call getSerie(Context context, int serie_id, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("id", serie_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callWebservice("/serie/index", "GET", null, data, completion, context);
    }

    /**
     * The suggestion text goes in a POST body under text.
     */
    public void suggest(Context context, String searchText, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("text", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/suggest", "POST", data, null, completion, context);
    }

    /**
     * Sends the token with device details: manufacturer, model, smallest screen width in dp, SDK
     * level as text, a fixed a_p value and the app version name. userData is sent as JSON text,
     * not as a nested object.
     */
    public void registerDeviceWithToken(Context context, String token, WSCallback callback) {
        JSONObject postdata=null;
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        int sdk = Build.VERSION.SDK_INT;
        int smallestScreenWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        try {
            postdata = new JSONObject();
            JSONObject userData = new JSONObject();
            userData.put("d_man",Build.MANUFACTURER);
            userData.put("d_mod",Build.MODEL);
            userData.put("d_sw",smallestScreenWidth);
            userData.put("d_sdk",""+sdk);
            userData.put("a_p","a");
            userData.put("a_v",appVersion);
            postdata.put("token", token);
            postdata.put("userData", userData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/user/subscribeEndPoint", "POST", postdata, null, callback, context);

    }

    /**
     * Tags the collection entry named by biblioID with the given tag text.
     */
    public void addCollectionTag(Context context, String biblioID, String tag, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("biblio_id", biblioID);
            data.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/tag/addCollectionTag", "POST", data, null, completion, context);
    }

    /**
     * Deletes by tag id, sent in the body as tag_id.
     */
    public void deleteTag(Context context, String tagID, final WSCallback completion) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("tag_id", tagID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callWebservice("/tag/deleteTag", "POST", data, null, completion, context);
    }

    /**
     * serie_id is sent as a number in the POST body.
     */
    public void subscribeSerie(Context context, int serieId, WSCallback callback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("serie_id",serieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/user/subscribeSerie", "POST", data, null, callback, context);
    }

    /**
     * Mirrors subscribeSerie, with the same serie_id body, sent to the unsubscribe endpoint.
     */
    public void unsubscribeSerie(Context context, int serieId, WSCallback callback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("serie_id",serieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/user/unsubscribeSerie", "POST", data, null, callback, context);
    }

    /**
     * Sends the last timestamp that StartMsgManager stored for this context as a query parameter
     * of a GET.
     */
    public void getStartMsg(Context context, WSCallback callback) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("timestamp",StartMsgManager.sharedInstance().getLastTimestamp(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callWebservice("/startmsg/get", "GET", null, data, callback, context);
    }
}
