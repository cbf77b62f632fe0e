/*
 * Turns in-app links and explicit navigation requests into a PCResponse, which pairs a target
 * activity class with a Bundle of extras and can start that activity. Callers register URL
 * patterns with map, where ':name' segments become capture groups, and exact-path aliases with
 * redirect. matchRoute normalises an incoming URL, applies at most one redirect, picks the first
 * registered pattern that matches the whole path and copies the named segments into the bundle.
 * The to... factory methods build responses directly with fixed extra keys, and some fall back to
 * the connection screen when no user is logged in.
 */
package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.AccountActivity;
import com.ixdatix.culturebd.activity.BookActivity;
import com.ixdatix.culturebd.activity.CompetitionActivity;
import com.ixdatix.culturebd.activity.ConnectionActivity;
import com.ixdatix.culturebd.activity.ImageReaderActivity;
import com.ixdatix.culturebd.activity.MyCollectionActivity;
import com.ixdatix.culturebd.activity.MyReadActivity;
import com.ixdatix.culturebd.activity.MyWishlistActivity;
import com.ixdatix.culturebd.activity.QuizActivity;
import com.ixdatix.culturebd.activity.SearchActivity;
import com.ixdatix.culturebd.activity.SerieActivity;
import com.ixdatix.culturebd.activity.TextReaderActivity;
import com.ixdatix.culturebd.activity.VideoPlayerActivity;
import com.ixdatix.culturebd.activity.ZooFlutterActivity;
import com.ixdatix.culturebd.models.BandeAnnonce;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.db.DB_Book;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PCRouter {
    /**
     * Matches a ':name' placeholder in a route pattern, where the name is one or more of the
     * characters in the class.
     */
    private static final String kArgRegex = ":([a-zA-Z0-9-_.°]+)";
    /**
     * Replacement group for each placeholder. It matches one path segment of the same characters
     * and cannot contain '/', so each parameter captures exactly one segment.
     */
    private static final String kPathRegex = "([a-zA-Z0-9-_.°]+)";
    private static PCRouter _sharedInstance;
    /**
     * findRoute checks these in registration order, so an earlier pattern wins when several match.
     */
    private ArrayList<PCRoute> routes;
    /**
     * Exact-path aliases, also scanned in registration order; the first equal origin wins.
     */
    private ArrayList<PCRedirect> redirects;

    public PCRouter() {
        routes = new ArrayList<PCRoute>();
        redirects = new ArrayList<PCRedirect>();
    }

    /**
     * Created on the first call and reused afterwards, so routes mapped on it stay available to
     * every later caller.
     */
    public static PCRouter sharedInstance() {

        if(_sharedInstance == null) {

            _sharedInstance = new PCRouter();

        }

        return _sharedInstance;

    }

    /**
     * The regex is derived once here from a pattern such as '/serie/:id', but findRoute compiles
     * it again on each lookup.
     */
    public void map(String pattern, Class<?> cls)
    {
        PCRoute route = new PCRoute();
        route.pattern = pattern;
        route.cls = cls;
        route.regex = regexForPattern(pattern);

        this.routes.add(route);

    }

    /**
     * Redirects are consulted before the routes. The comparison is exact, and the destination
     * must itself match a mapped route.
     */
    public void redirect(String original, String redirected)
    {
        PCRedirect redirect = new PCRedirect();
        redirect.origin = original;
        redirect.destination = redirected;

        this.redirects.add(redirect);
    }


    /**
     * Replaces each ':name' with the segment group and leaves the rest of the pattern as it is, so
     * literal parts are read as regex syntax. Example: '/book/:ean' becomes
     * '/book/([a-zA-Z0-9-_.°]+)'.
     */
    private String regexForPattern(String pattern)
    {

        Pattern pConv = Pattern.compile(kArgRegex);
        Matcher m = pConv.matcher(pattern);

        pattern = m.replaceAll(kPathRegex);

        return pattern;
    }

    /**
     * Same as the two-argument overload with the mode fixed to SearchActivity.MODE_WEB.
     */
    public PCResponse toSearchText(String text) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("searchtype", "text");
        response.bundle.putString("text", text);
        response.bundle.putInt("mode", SearchActivity.MODE_WEB);
        response.cls = SearchActivity.class;

        return response;
    }

    public PCResponse toSearchText(String text, int mode) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("searchtype", "text");
        response.bundle.putString("text", text);
        response.bundle.putInt("mode", mode);
        response.cls = SearchActivity.class;

        return response;
    }

    /**
     * The EAN overloads put the code under 'ean' and send empty 'title' and 'serie' strings.
     */
    public PCResponse toBook(String ean) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("ean", ean);
        response.bundle.putString("title", "");
        response.bundle.putString("serie", "");
        response.cls = BookActivity.class;

        return response;
    }

    public PCResponse toBook(String ean, boolean fromBarecode) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("ean", ean);
        response.bundle.putString("title", "");
        response.bundle.putString("serie", "");
        response.bundle.putBoolean("fromBarecode", fromBarecode);
        response.cls = BookActivity.class;

        return response;
    }

    /**
     * An int id goes under 'book_id'. An int argument picks this overload, while a long argument
     * picks toBook(long), which uses the separate key 'db_item_id'.
     */
    public PCResponse toBook(int book_id) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putInt("book_id", book_id);
        response.bundle.putString("title", "");
        response.bundle.putString("serie", "");
        response.cls = BookActivity.class;

        return response;
    }

    /**
     * Uses the same 'book_id' key as toBook(int), taking the id from the Book.
     */
    public PCResponse toBook(Book book) {
        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putInt("book_id", book.getId());
        response.bundle.putString("title", "");
        response.bundle.putString("serie", "");
        response.cls = BookActivity.class;

        return response;
    }

    /**
     * Returns null for a null book, so callers must check the result before navigating. Unlike the
     * other overloads, it sends the book's own title, no 'serie' extra, and puts the id under
     * 'db_book_id'.
     */
    public PCResponse toBook(DB_Book book)
    {
        if(book == null)
            return null;

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putLong("db_book_id", book.getId());
        response.bundle.putString("title", book.title);
        response.cls = BookActivity.class;

        return response;
    }

    public PCResponse toBook(long db_id) {

        return toBook(db_id, BookActivity.OPENED_FROM_NOTHING);
    }

    /**
     * openedFrom is passed through unchanged; toBook(long) supplies
     * BookActivity.OPENED_FROM_NOTHING.
     */
    public PCResponse toBook(long db_id, int openedFrom) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putLong("db_item_id", db_id);
        response.bundle.putString("title", "");
        response.bundle.putString("serie", "");
        response.bundle.putInt("openedFrom", openedFrom);
        response.cls = BookActivity.class;
        return response;
    }


    /**
     * As with toBook, the long and int overloads use different keys: a long goes to 'db_id' with
     * an 'openedFrom' extra, and an int goes to 'id' with no 'openedFrom'.
     */
    public PCResponse toSerie(long serie_id) {

        return toSerie(serie_id, SerieActivity.OPENED_FROM_NOTHING);
    }

    public PCResponse toSerie(long db_id, int openedFrom) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putLong("db_id", db_id);
        response.bundle.putString("title", "");
        response.bundle.putInt("openedFrom", openedFrom);
        response.cls = SerieActivity.class;
        return response;
    }

    public PCResponse toSerie(int serie_id) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putInt("id", serie_id);
        response.bundle.putString("title", "");
        response.cls = SerieActivity.class;
        return response;
    }


    /**
     * The extra named 'json' holds whatever the trailer's toString returns.
     */
    public PCResponse toVideoPlayer(BandeAnnonce bandeAnnonce) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("json", bandeAnnonce.toString());
        response.cls = VideoPlayerActivity.class;

        return response;
    }

    /**
     * Returns null when the final array is empty or when building it throws JSONException.
     */
    public PCResponse toImageReader(Book book) {

        PCResponse response = null;

        try {
            JSONArray previews = new JSONArray(book.getPreviewImages());
            String couv = book.getCouvertureUri(true).toString();

            // A non-empty cover URI is passed to Utils.addToJsonArrayToPos with position 0.
            if(!Utils.isNullOrEmpty(couv))
                Utils.addToJsonArrayToPos(previews, 0, couv);

            // An empty array yields no response rather than an empty reader.
            if(previews.length() > 0) {

                response = new PCResponse();
                response.bundle = new Bundle();
                response.bundle.putString("json", previews.toString());
                response.cls = ImageReaderActivity.class;
            }
        }
        catch (JSONException e) {

            e.printStackTrace();
        }



        return response;
    }

    public PCResponse toConnection() {

        return toConnection(true);
    }

    /**
     * The 'AccountRedirect' flag is true for the no-argument overload and for each login-gated
     * method below.
     */
    public PCResponse toConnection(boolean redirect) {

        PCResponse r = new PCResponse();
        r.bundle = new Bundle();
        r.bundle.putBoolean("AccountRedirect", redirect);
        r.cls = ConnectionActivity.class;

        return r;
    }

    public PCResponse toAccount() {
        PCResponse r = new PCResponse();
        r.bundle = new Bundle();
        r.cls = AccountActivity.class;
        return r;
    }

    public PCResponse toTextReader(String title, String txt) {

        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("title", title);
        response.bundle.putString("text", txt);
        response.cls = TextReaderActivity.class;

        return response;
    }

    /**
     * When UserManager reports no logged user, this returns the connection screen instead, with
     * 'AccountRedirect' set to true.
     */
    public PCResponse toMyCollection(Context ctx) {
        if(UserManager.sharedInstance().isLogged(ctx)) {
            PCResponse response = new PCResponse();
            response.bundle = new Bundle();
            response.cls = MyCollectionActivity.class;
            return response;
        }

        return toConnection();
    }

    public PCResponse toMyWishlist(Context ctx) {
        if(UserManager.sharedInstance().isLogged(ctx)) {
            PCResponse response = new PCResponse();
            response.bundle = new Bundle();
            response.cls = MyWishlistActivity.class;
            return response;
        }

        return toConnection();
    }

    public PCResponse toMyReadlist(Context ctx) {
        if(UserManager.sharedInstance().isLogged(ctx)) {
            PCResponse response = new PCResponse();
            response.bundle = new Bundle();
            response.cls = MyReadActivity.class;
            return response;
        }

        return toConnection();
    }

    /**
     * The id is sent as '<id>-mt' under 'composed'; getIdFromUrlComposed reads the leading digits
     * of such a value, so '57-mt' gives 57.
     */
    public PCResponse toCompetition(String competitionId) {
        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("composed", competitionId+"-mt");
        response.cls = CompetitionActivity.class;
        return response;
    }

    public PCResponse toQuiz(String quizId) {
        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("composed", quizId+"-mt");
        response.cls = QuizActivity.class;
        return response;
    }

    /**
     * Sets 'request-query', the key matchRoute fills from a URL query, to 'id=<quizId>', and names
     * the page to open under 'openPage'.
     */
    public PCResponse toQuizRanking(String quizId) {
        PCResponse response = new PCResponse();
        response.bundle = new Bundle();
        response.bundle.putString("openPage", "quizRank");
        response.bundle.putString("request-query", "id="+quizId);
        response.cls = ZooFlutterActivity.class;
        return response;
    }

    /**
     * Returns the first route whose regex matches the entire path, since matches() rather than
     * find() is used, or null when none does.
     */
    private PCRoute findRoute(String path)
    {
        for(PCRoute route : routes) {
            Pattern pattern = Pattern.compile(route.regex);
            Matcher matcher = pattern.matcher(path);

            if(matcher.matches())
                return route;
        }

        return null;
    }

    /**
     * Uses exact, case-sensitive string equality; no pattern matching applies to redirects.
     */
    private String findRedirect(String path)
    {

        for(PCRedirect redirect : redirects)
        {
            if(path.compareTo(redirect.origin) == 0)
            {
                return redirect.destination;
            }
        }

        return null;
    }


    /**
     * Runs on the raw text before Uri.parse, so removed '%C2%A0' sequences never reach the decoded
     * path; every '$' becomes the letter 'S'.
     */
    public String cleanInputUrl(String url) {
        return url.replace("%C2%A0", "").replace("$", "S");
    }

    /**
     * Order matters: clean, parse, normalise the path, then a redirect, then the routes. Returns
     * null when nothing matches.
     */
    public PCResponse matchRoute(String input)
    {
        String path = "";
        String query = null;

        input = cleanInputUrl(input);
        // getPath returns the path without the query, so the '?...' part never reaches the route
        // regexes.
        Uri url = Uri.parse(input);
        path = url.getPath();
        query = url.getQuery();

        // An opaque or path-less URI has no path; it matches nothing.
        if(path != null) path = stringFromFilterAppUrlScheme(path);

        Log.e("pcrouter", "Path : "+path+" / query "+query);

        if(path != null) {

            // When a redirect exists, the original path's own route is never tried. The
            // destination gets a single findRoute call and is not checked against the redirects
            // again.
            PCRoute route = findRedirect(path) == null ? findRoute(path) : null;

            if(route == null)
            {
                String redirectPath = findRedirect(path);
                if(redirectPath != null) {
                    path = redirectPath;
                    route = findRoute(path);
                }
            }

            if(route != null) {

                Bundle bundle = new Bundle();
                // Example: with '/serie/:id' mapped and an input whose path is '/serie-42' and
                // query 'x=1', the path becomes '/serie/42', ':id' pairs with '42', and the bundle
                // gets id=42, request-query 'x=1' and request-path '/serie/42'.
                ArrayList<String> pathComponents = pathComponentsFromRoute(route.pattern);
                ArrayList<String> requestComponents = pathComponentsFromRoute(path);

                // Components are paired by index. This works because each placeholder captures one
                // segment and both lists drop empty segments the same way.
                for(int i=0; i<pathComponents.size(); i++) {

                    String comp = pathComponents.get(i);
                    if(comp.startsWith(":")) {

                        // ":id" and any name ending in "_id" are stored as ints. The route regex also
                        // accepts letters, so a non-numeric or out-of-range value matches nothing.
                        if(comp.endsWith("_id") || comp.compareTo(":id") == 0) {

                            try {
                                bundle.putInt(comp.substring(1), Integer.parseInt(requestComponents.get(i)));
                            } catch (NumberFormatException e) {
                                // Returns null at once; later routes that might also match are not
                                // tried.
                                return null;
                            }
                        }
                        else {
                            bundle.putString(comp.substring(1), requestComponents.get(i));
                        }
                    }
                }

                if(query != null) {
                    bundle.putString("request-query", query);
                }
                // This is the normalised path after any redirect, not the raw input.
                bundle.putString("request-path", path);
                PCResponse response = new PCResponse();
                response.bundle = bundle;
                response.cls = route.cls;

                return response;
            }
        }

        return null;
    }

    /**
     * Splits on '/', drops empty pieces left by leading, trailing or doubled slashes, and stops at
     * the first piece starting with '?'. Example: '/serie//42/' gives ['serie', '42'].
     */
    private ArrayList<String> pathComponentsFromRoute(String path) {

        ArrayList<String> result = new ArrayList<String>();
        String [] tab = path.split("/");

        for(int i=0; i<tab.length; i++) {

            String comp = tab[i];

            if(comp.compareTo("/") == 0 || comp.compareTo("") == 0) {
                continue;
            }

            // Empty pieces were skipped above, so every piece here has a first character.
            if(comp.substring(0, 1).compareTo("?") == 0) {

                break;
            }

            result.add(comp);
        }

        return result;
    }

    /**
     * The showcase prefix is removed before the '/serie-' check, so
     * '/android_asset/showcase/serie-12' becomes '/serie-12' and then '/serie/12'. Every '+' is
     * dropped before that check too.
     */
    private String stringFromFilterAppUrlScheme(String path) {

        path = path.startsWith("/android_asset/showcase/") ? path.replaceFirst("/android_asset/showcase/", "/") : path;
        path = path.replace("+", "");
        path = path.startsWith("/serie-") ? path.replaceFirst("/serie-", "/serie/") : path;
        path = path.trim();
        return path;
    }

    /**
     * Builds a slug: it lowercases the text, spells '&' as 'and', drops apostrophes and accents,
     * then turns each remaining character outside a-z and 0-9 into '-'. Example: 'Tintin & l'Île'
     * gives 'tintin-and-lile'.
     */
    public static String strToCleanUrl(String str) {

        str = str.trim().toLowerCase();
        str = str.replace("&", "and"); //%26
        str = str.replace("'", "");

        str = StringUtils.stripAccents(str).replaceAll("[^a-z0-9]", "-").replaceAll("["+ "-" +"]","-");

        return str;
    }
    /**
     * Only swaps hyphens for spaces, so it does not restore what strToCleanUrl removed:
     * 'tintin-and-lile' reads 'tintin and lile'.
     */
    public static String urlToReadableStr(String url) {

        return url.replace("-", " ");
    }

    /**
     * Reads the run of digits at the start and stops at the first other character. '123-mt' gives
     * 123, while 'mt-123' and '' give -1. A run longer than an int can hold makes parseInt throw.
     */
    public static int getIdFromUrlComposed(String url) {

        String res = "";
        for(int i=0; i<url.length(); i++) {

            char c = url.charAt(i);
            if(c >= '0' && c <= '9') {
                res += c;
            }
            else
                break;
        }
        return res.length() > 0 ? Integer.parseInt(res) : -1;
    }

    /**
     * pattern keeps the ':name' form so matchRoute can read parameter names, and regex is the
     * derived form used for matching.
     */
    private class PCRoute
    {
        public String pattern;
        public Class<?> cls;
        public String regex;
    }

    private class PCRedirect
    {
        public String origin;
        public String destination;
    }

    /**
     * Inner class, so instances come only from a PCRouter instance, as the factory methods create
     * them.
     */
    public class PCResponse {

        public Bundle bundle;
        public Class<?> cls;

        /**
         * ZooFlutterActivity is launched through the Flutter engine cached under the id
         * 'zoo_flutter_engine'; every other class gets an explicit Intent.
         */
        public Intent getIntent(Context activity_ctx) {

            Intent i = null;
            if (cls == ZooFlutterActivity.class) {
                i = ZooFlutterActivity.withCachedEngine("zoo_flutter_engine").build(activity_ctx);
            }
            else {
                i = new Intent(activity_ctx, cls);
            }
            i.putExtras(bundle);

            return i;
        }

        /**
         * Starts the activity without the slide transition the navigate methods apply, and does
         * nothing for a null or finishing activity.
         */
        public void popFromActivity(Activity activity) {

            if(activity == null || activity.isFinishing())
                return;

            activity.startActivity(getIntent(activity));
        }

        public void navigateFromActivity(Activity activity) {

            if(activity == null || activity.isFinishing())
                return;

            Intent i = getIntent(activity);
            if(i != null) {
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        }

        /**
         * The started activity's result comes back to this activity's onActivityResult with
         * request_code.
         */
        public void navigateFromActivity(Activity activity, int request_code) {

            if(activity == null || activity.isFinishing())
                return;

            activity.startActivityForResult(getIntent(activity), request_code);
            activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }

        /**
         * Starts the given Intent as it is; this response's bundle and class are not used.
         */
        public void navigateFromActivity(Activity activity, Intent i) {

            if(activity == null || activity.isFinishing())
                return;

            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }

        /**
         * Has no null or finishing check and applies no transition, so any Context can call it.
         */
        public void openFromContext(Context context) {
            context.startActivity(getIntent(context));
        }
    }
}
