// Stand-in for the app's JSON web service (the calls WSManager makes), for local runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small working replacement of the app's JSON web service, with its own data (stubs/server/data/*.json, read
 * relative to the project's root) and all state in memory, fresh at each start.
 * Every API call must carry the cbd-timestamp header and the cbd-signature the app computes over it; images under
 * /img/ are open.
 */
public class StubServer {
    static final String SECRET = "YOUR_API_SECRET_KEY";
    static final String FRONT = "https://frontsite.example";
    static final String[] LISTS = {"collection", "wishlist", "read"};

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error reply: HTTP status and {"success": false, "status": code, "msg": text}. */
    static class Fail extends Exception {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One API request: decoded query, parsed body and the bearer's account (null when anonymous). */
    static class Req {
        String method, path, token = "";
        final Map<String, String> query = new LinkedHashMap<String, String>();
        JSONObject body = new JSONObject();
        Account user;

        String q(String key) {
            return query.containsKey(key) ? query.get(key) : "";
        }

        Account needUser() throws Fail {
            if (user == null) throw new Fail(401, token.isEmpty() ? "Vous devez être connecté." : "Session expirée, reconnectez-vous.");
            return user;
        }
    }

    private HttpServer http;
    private ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final SecureRandom random = new SecureRandom();

    final Catalogue cat;
    final Games games;
    final JSONObject menus, showcase, startMsgs;
    final Map<Integer, Account> users = new LinkedHashMap<Integer, Account>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();        // bearer token -> user id
    final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();  // push token -> device
    final List<String> passwordResets = new ArrayList<String>();                // e-mails a reset was sent to
    private long clock;                                                           // ms, strictly increasing
    private int nextItemId = 1000, nextTagId = 5000;

    // ---- life cycle --------------------------------------------------------------------------

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(new File("stubs/server/data"));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.http.setExecutor(s.pool);
            final StubServer server = s;
            s.http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    server.exchange(ex);
                }
            });
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stub server data in stubs/server/data: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    StubServer(File dir) throws Exception {
        cat = new Catalogue(new JSONObject(read(new File(dir, "catalogue.json"))));
        games = new Games(new JSONObject(read(new File(dir, "games.json"))));
        cat.games = games;
        menus = new JSONObject(read(new File(dir, "menus.json")));
        showcase = new JSONObject(read(new File(dir, "showcase.json")));
        startMsgs = new JSONObject(read(new File(dir, "startmsg.json")));
        clock = System.currentTimeMillis();
        JSONArray us = new JSONObject(read(new File(dir, "users.json"))).getJSONArray("users");
        for (int i = 0; i < us.length(); i++) seed(us.getJSONObject(i));
        routes();
    }

    private void seed(JSONObject d) throws Exception {
        Account u = new Account();
        u.id = d.getInt("id");
        u.email = d.optString("email");
        u.pseudo = d.optString("pseudo");
        u.password = d.optString("password");
        u.fbToken = d.optString("facebook_token");
        u.name = d.optString("name");
        u.firstName = d.optString("first_name");
        u.addr1 = d.optString("addr1");
        u.addr2 = d.optString("addr2");
        u.cp = d.optString("cp");
        u.town = d.optString("town");
        u.birthday = d.optString("birthday");
        u.country = d.optString("country", "1");
        u.description = d.optString("description");
        u.newsletter = d.optString("newsletter", "0");
        users.put(u.id, u);
        for (String list : LISTS) {
            JSONArray a = d.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject e = a.optJSONObject(i) != null ? a.optJSONObject(i) : o("book", a.optInt(i));
                Account.Item it = newItem(u, list, e.optInt("book"));
                it.price = e.optString("price");
                it.placeID = e.optString("placeID");
                it.offered = e.optString("offered");
                it.firstEdition = e.optString("first_edition");
                it.reprint = e.optString("reprint");
                it.comments = e.optString("comments");
                JSONArray tags = e.optJSONArray("tags");
                for (int k = 0; tags != null && k < tags.length(); k++) newTag(it, tags.optString(k));
            }
        }
        JSONArray f = d.optJSONArray("followed");
        for (int i = 0; f != null && i < f.length(); i++) u.followed.add(f.optInt(i));
        JSONObject r = d.optJSONObject("ratings");
        JSONArray names = r == null ? null : r.names();
        for (int i = 0; names != null && i < names.length(); i++) u.ratings.put(Integer.parseInt(names.optString(i)), r.optString(names.optString(i)));
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
        int status = 200;
        JSONObject reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/img/")) {
                boolean image = path.split("/").length == 4 && path.endsWith(".png");
                send(ex, image ? 200 : 404, image ? "image/png" : "text/plain", image ? Png.forKind(path.split("/")[2]) : new byte[0]);
                return;
            }
            if (path.equals("/")) {
                send(ex, 200, "text/plain; charset=utf-8", "Stand-in web service: running.\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = api(ex, ex.getRequestMethod(), path, rawQuery, body);
            }
        } catch (Fail f) {
            status = f.status;
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(500, "Erreur du serveur : " + e);
        }
        send(ex, status, "application/json; charset=utf-8", absolute(reply.toString(), base).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject api(HttpExchange ex, String method, String path, String rawQuery, String body) throws Exception {
        String ts = ex.getRequestHeaders().getFirst("cbd-timestamp"), sig = ex.getRequestHeaders().getFirst("cbd-signature");
        String signed = path + (rawQuery != null ? "?" + decode(rawQuery) : "");
        if (ts == null || sig == null || !sig.trim().equalsIgnoreCase(signature(method, signed, ts, body)))
            throw new Fail(401, "Signature de la requête invalide.");

        Handler h = path.startsWith("/menu/") && method.equals("POST") ? new Handler() {
            public Object handle(Req r) throws Exception {
                return menu(r);
            }
        } : routes.get(method + " " + path);
        if (h == null) {
            boolean other = routes.containsKey((method.equals("GET") ? "POST " : "GET ") + path) || path.startsWith("/menu/");
            throw new Fail(other ? 405 : 404, other ? "Méthode non prise en charge." : "Service inconnu : " + path);
        }
        Req r = new Req();
        r.method = method;
        r.path = path;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        if (!body.trim().isEmpty()) {
            try {
                r.body = new JSONObject(body);
            } catch (Exception e) {
                throw new Fail(400, "Corps JSON illisible.");
            }
        }
        String auth = ex.getRequestHeaders().getFirst("authorization");
        if (auth != null && auth.trim().regionMatches(true, 0, "Bearer", 0, 6)) r.token = auth.trim().substring(6).trim();
        r.user = sessions.containsKey(r.token) ? users.get(sessions.get(r.token)) : null;
        Object res = h.handle(r);
        return res instanceof JSONObject ? (JSONObject) res : ok();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Makes the data's /img/... paths absolute on this server (both JSON spellings of "/"). */
    static String absolute(String json, String base) {
        return json.replace("\"/img/", "\"" + base + "/img/").replace("\"\\/img\\/", "\"" + base.replace("/", "\\/") + "\\/img\\/");
    }

    /** cbd-signature: lower-case hex SHA-1 over UTF-8 of secret + method + path[?decoded query] + timestamp + body. */
    public static String signature(String method, String pathAndDecodedQuery, String timestamp, String body) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((SECRET + method + pathAndDecodedQuery + timestamp + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-decoding as Android's Uri.getQuery does it: %XX as UTF-8 bytes, '+' kept. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    // ---- helpers -----------------------------------------------------------------------------

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject ok(Object... kv) throws JSONException {
        JSONObject res = o("success", true);
        for (int i = 0; i + 1 < kv.length; i += 2) res.put((String) kv[i], kv[i + 1]);
        return res;
    }

    static JSONObject error(int status, String msg) {
        try {
            return o("success", false, "status", status, "msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    static String slug(String s) {
        return norm(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    static boolean isTrue(String s) {
        String v = s == null ? "" : s.trim().toLowerCase();
        return v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("oui") || v.equals("o");
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** The change clock (ms since 1970, strictly increasing); list timestamps are its values as text. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private void touch(Account.Item it) {
        it.seq = tick();
        it.updated = date(it.seq);
    }

    private Account.Item newItem(Account u, String list, int book) {
        Account.Item it = new Account.Item();
        it.id = nextItemId++;
        it.book = book;
        touch(it);
        it.created = it.updated;
        u.lists.get(list).put(it.id, it);
        return it;
    }

    private Account.Tag newTag(Account.Item it, String libl) {
        Account.Tag t = new Account.Tag();
        t.id = nextTagId++;
        t.libl = libl;
        it.tags.add(t);
        return t;
    }

    private static JSONObject tagJson(Account.Item it, Account.Tag t) throws JSONException {
        return o("id", "" + t.id, "libl", t.libl, "biblio_collection_id", "" + it.id, "biblio_wishlist_id", "");
    }

    // ---- routes ------------------------------------------------------------------------------

    private void route(String key, Handler h) {
        routes.put(key, h);
    }

    private void routes() {
        route("POST /user/auth", this::userAuth);
        route("POST /user/fb-login", this::facebookLogin);
        route("POST /user/create", this::userCreate);
        route("POST /user/request-password-reset", this::passwordReset);
        route("GET /user/profil", r -> ok("data", r.needUser().toJson(r.token)));
        route("POST /user/update", this::userUpdate);
        route("POST /user/subscribeEndPoint", this::subscribeEndPoint);
        route("POST /user/subscribeSerie", r -> follow(r, true));
        route("POST /user/unsubscribeSerie", r -> follow(r, false));
        route("GET /book", this::book);
        route("GET /book/find-by-ean", this::bookByEan);
        route("POST /book/set-detail", this::setDetail);
        route("GET /serie/index", this::serie);
        route("POST /search/index", r -> ok("data", cat.shorts(cat.searchText(r.body.optString("search_text")), r.user)));
        route("GET /search/query", this::searchQuery);
        route("POST /suggest", this::suggest);
        route("GET /showcase/home", this::showcase);
        route("GET /startmsg/get", this::startMsg);
        for (final String list : LISTS) {
            route("POST /" + list + "/sync", r -> sync(r, list));
            route("POST /" + list + "/add", r -> add(r, list));
            route("POST /" + list + "/remove", r -> remove(r, list));
        }
        route("POST /wishlist/getShareLink", this::shareLink);
        route("POST /tag/addCollectionTag", this::addTag);
        route("POST /tag/deleteTag", this::deleteTag);
        route("GET /competition/list", r -> games.list(true, Math.max(1, toInt(r.q("page"), 1)), limit(r)));
        route("GET /quiz/list", r -> games.list(false, Math.max(1, toInt(r.q("page"), 1)), limit(r)));
        route("GET /competition/index", this::competition);
        route("GET /quiz/index", this::quiz);
        route("POST /competition/play", r -> games.playCompetition(r.needUser(), r.body));
        route("POST /quiz/play", r -> games.playQuiz(r.needUser(), r.body));
    }

    private static int limit(Req r) {
        int l = toInt(r.q("limit"), 50);
        return l > 0 ? l : 50;
    }

    // ---- account and serie follows ----------------------------------------------------------

    private Account findByLogin(String login) {
        for (Account u : users.values())
            if (!login.isEmpty() && (u.email.equalsIgnoreCase(login) || u.pseudo.equalsIgnoreCase(login))) return u;
        return null;
    }

    private String newSession(Account u) {
        String token = randomToken();
        sessions.put(token, u.id);
        return token;
    }

    private Object userAuth(Req r) throws Exception {
        Account u = findByLogin(r.body.optString("login").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(r.body.optString("password")))
            throw new Fail(401, "Identifiant ou mot de passe incorrect.");
        return ok("data", u.toJson(newSession(u)));
    }

    /**
     * Known Facebook token: {"success": true, "user_profil": user}. Unknown token without a username: 200 with
     * {"success": false, "new_user": true, "msg"} (the app then shows its sign-up form); with a username the account
     * is created, linked to the token and logged in.
     */
    private Object facebookLogin(Req r) throws Exception {
        String token = r.body.optString("token").trim();
        if (token.isEmpty()) throw new Fail(403, "Connexion Facebook impossible : jeton manquant.");
        for (Account u : users.values())
            if (token.equals(u.fbToken)) return o("success", true, "user_profil", u.toJson(newSession(u)));
        String pseudo = r.body.optString("username").trim(), email = r.body.optString("email").trim();
        if (pseudo.isEmpty())
            return o("success", false, "new_user", true, "email", email, "msg", "Aucun compte n'est associé à ce compte Facebook.");
        Account u = createAccount(email, pseudo, "", 403);
        u.fbToken = token;
        return o("success", true, "user_profil", u.toJson(newSession(u)));
    }

    private Account createAccount(String email, String pseudo, String password, int status) throws Fail {
        if (!email.matches("(?i)^[\\w.-]+@([\\w-]+\\.)+[A-Z]{2,4}$")) throw new Fail(status, "Adresse e-mail invalide.");
        if (pseudo.length() < 3) throw new Fail(status, "Le pseudo doit contenir au moins 3 caractères.");
        for (Account o : users.values()) {
            if (o.email.equalsIgnoreCase(email)) throw new Fail(status, "Un compte existe déjà avec cette adresse e-mail.");
            if (o.pseudo.equalsIgnoreCase(pseudo)) throw new Fail(status, "Ce pseudo est déjà utilisé.");
        }
        Account u = new Account();
        u.id = Collections.max(users.keySet()) + 1;
        u.email = email;
        u.pseudo = pseudo;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private Object userCreate(Req r) throws Exception {
        String pseudo = r.body.optString("pseudo").trim().isEmpty() ? r.body.optString("username").trim() : r.body.optString("pseudo").trim();
        String password = r.body.optString("password");
        if (password.trim().length() < 4) throw new Fail(401, "Le mot de passe doit contenir au moins 4 caractères.");
        Account u = createAccount(r.body.optString("email").trim(), pseudo, password, 401);
        u.newsletter = isTrue(r.body.optString("newsletter")) ? "1" : "0";
        if (toInt(r.body.optString("country"), 0) > 0) u.country = r.body.optString("country").trim();
        return ok("msg", "Votre compte a été créé, vous pouvez vous connecter.");
    }

    private Object passwordReset(Req r) throws Exception {
        String login = r.body.optString("login").trim();
        Account u = findByLogin(login);
        if (u == null) return ok("data", "Aucun compte ne correspond à « " + login + " ».");
        passwordResets.add(u.email);
        return ok("data", "Un e-mail pour choisir un nouveau mot de passe a été envoyé à " + u.email.replaceAll("(?<=.).(?=[^@]*@)", "*") + ".");
    }

    private Object userUpdate(Req r) throws Exception {
        Account u = r.needUser();
        JSONObject d = r.body.optJSONObject("data");
        if (d == null) throw new Fail(400, "Données du profil manquantes.");
        if (d.has("pseudo")) {
            String p = d.optString("pseudo").trim();
            if (p.length() < 3) throw new Fail(400, "Le pseudo doit contenir au moins 3 caractères.");
            for (Account o : users.values())
                if (o != u && o.pseudo.equalsIgnoreCase(p)) throw new Fail(400, "Ce pseudo est déjà utilisé.");
            u.pseudo = p;
        }
        u.name = d.optString("name", u.name).trim();
        u.firstName = d.optString("first_name", u.firstName).trim();
        u.addr1 = d.optString("addr1", u.addr1).trim();
        u.addr2 = d.optString("addr2", u.addr2).trim();
        u.cp = d.optString("cp", u.cp).trim();
        u.town = d.optString("town", u.town).trim();
        u.birthday = d.optString("birthday", u.birthday).trim();
        u.country = d.optString("country", u.country).trim();
        u.description = d.optString("description", u.description).trim();
        return ok("data", u.toJson(r.token));
    }

    private Object subscribeEndPoint(Req r) throws Exception {
        String token = r.body.optString("token").trim();
        if (token.isEmpty()) throw new Fail(400, "Jeton de notification manquant.");
        devices.put(token, o("token", token, "user", r.user == null ? "" : "" + r.user.id,
                "userData", r.body.optString("userData"), "updated_at", date(System.currentTimeMillis())));
        return ok();
    }

    private Object follow(Req r, boolean on) throws Exception {
        Account u = r.needUser();
        int sid = r.body.optInt("serie_id", -1);
        if (!cat.hasSerie(sid)) throw new Fail(404, "Série inconnue.");
        if (on) u.followed.add(sid);
        else u.followed.remove(sid);
        return ok("is_followed", on ? "1" : "0");
    }

    // ---- catalogue, menus, showcase, start messages --------------------------------------------

    /** Unknown id: 200 with "status": 404 (the body form the app turns into its "not found" dialog). */
    private Object book(Req r) throws Exception {
        JSONObject b = cat.books.get(toInt(r.q("id"), -1));
        if (b == null) return error(404, "Cet album est introuvable.");
        return ok("data", cat.bookFull(b, r.user));
    }

    private Object bookByEan(Req r) throws Exception {
        JSONObject b = cat.byEan(r.q("ean"));
        if (b == null) throw new Fail(404, "Aucun album ne correspond à ce code.");
        return ok("data", cat.bookFull(b, r.user));
    }

    private Object serie(Req r) throws Exception {
        int sid = toInt(r.q("id"), -1);
        if (!cat.hasSerie(sid)) return error(404, "Cette série est introuvable.");
        return ok("data", cat.serieJson(sid, r.user));
    }

    private Object searchQuery(Req r) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            String v = e.getValue().matches(".*%[0-9A-Fa-f]{2}.*") ? decode(e.getValue()) : e.getValue();  // link values sent encoded twice
            p.put(e.getKey(), v.replace('+', ' '));
        }
        return cat.query(p, r.user);
    }

    /** The three lists, book, serie and author, under "data". */
    private Object suggest(Req r) throws Exception {
        return ok("data", cat.suggest(r.body.optString("text")));
    }

    private Object menu(Req r) throws Exception {
        String id = r.path.substring("/menu/".length());
        JSONArray m = id.startsWith("_") ? null : menus.optJSONArray(id);
        if (m == null) throw new Fail(404, "Menu inconnu : " + id);
        return ok("data", m);
    }

    /**
     * Home page data for assets/showcase/showcase.html: {"success", "data": {"blocks": [{"title", "url"? (the whole
     * block's link), "items": [{"title", "subtitle", "img", "link"}]}]}}.
     */
    private Object showcase(Req r) throws Exception {
        Account u = users.get(toInt(r.q("id"), -1));
        JSONArray blocks = new JSONArray(), def = showcase.optJSONArray("blocks");
        for (int i = 0; def != null && i < def.length(); i++) {
            JSONObject b = def.getJSONObject(i);
            String source = b.optString("source");
            JSONArray items = source.isEmpty() ? b.optJSONArray("items") : showcaseItems(source, u);
            if (items == null || items.length() == 0) continue;
            JSONObject block = o("title", b.optString("title"), "items", items);
            if (!b.optString("url").isEmpty()) block.put("url", b.optString("url"));
            blocks.put(block);
        }
        return ok("data", o("blocks", blocks));
    }

    private JSONArray showcaseItems(String source, Account u) throws JSONException {
        JSONArray items = new JSONArray();
        List<Integer> series = source.equals("series") ? cat.serieIds()
                : source.equals("followed") && u != null ? new ArrayList<Integer>(u.followed) : new ArrayList<Integer>();
        for (int sid : series) {
            if (!cat.hasSerie(sid)) continue;
            List<JSONObject> albums = cat.albums(sid);
            items.put(o("title", cat.serieName(sid), "subtitle", albums.size() + (albums.size() > 1 ? " albums" : " album"),
                    "img", albums.isEmpty() ? "" : Catalogue.cover(albums.get(0).optInt("id")), "link", "/serie-" + sid));
        }
        if (source.equals("new")) {
            JSONObject res = cat.query(Collections.singletonMap("new", "1"), null);
            JSONArray data = res.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject b = cat.books.get(data.getJSONObject(i).getInt("id"));
                String tome = b.optString("tome").isEmpty() ? "" : " - T" + b.optString("tome");
                items.put(o("title", b.optString("title"),
                        "subtitle", cat.serieName(Catalogue.serieId(cat.oeuvre(b))) + tome, "img", Catalogue.cover(b.optInt("id")), "link", cat.bookPath(b)));
            }
        }
        if (source.equals("games")) {
            for (JSONObject c : games.competitions.values())
                if (!Games.isOver(c)) items.put(o("title", c.optString("title"),
                        "subtitle", c.optString("teaser"), "img", Games.img(true, c), "link", "/jeux-concours/" + c.optInt("id") + "-" + slug(c.optString("title"))));
            for (JSONObject q : games.quizzes.values())
                items.put(o("title", q.optString("title"),
                        "subtitle", q.optString("desc"), "img", Games.img(false, q), "link", "/quiz/" + q.optInt("id") + "-" + slug(q.optString("title"))));
        }
        return items;
    }

    /** Messages created after the given timestamp (expired ones too: the app drops them); timestamp = newest creation. */
    private Object startMsg(Req r) throws Exception {
        long since = toLong(r.q("timestamp")), newest = since;
        JSONArray all = startMsgs.optJSONArray("messages"), data = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            long created = m.optLong("created");
            newest = Math.max(newest, created);
            if (created <= since) continue;
            data.put(o("id", m.optString("id"), "start_time", m.optString("start_time"), "end_time", m.optString("end_time"),
                    "msg_txt", m.optString("msg_txt"), "img", m.optString("img"), "msg_img_width", m.optString("msg_img_width"),
                    "msg_img_heigh", m.optString("msg_img_heigh"), "action_url", m.optString("action_url")));
        }
        return ok("data", data, "timestamp", "" + newest);
    }

    // ---- user lists ---------------------------------------------------------------------------

    private JSONObject itemJson(Account u, String list, Account.Item it) throws JSONException {
        JSONObject j = o("id", "" + it.id, "albID", "" + it.book, "deleted", it.deleted ? "1" : "0",
                "created_at", it.created, "updated_at", it.updated);
        if (it.deleted) return j;
        if (list.equals("collection")) {
            JSONArray tags = new JSONArray();
            for (Account.Tag t : it.tags) tags.put(tagJson(it, t));
            j.put("price", it.price);
            j.put("placeID", it.placeID);
            j.put("offered", it.offered);
            j.put("first_edition", it.firstEdition);
            j.put("reprint", it.reprint);
            j.put("comments", it.comments);
            j.put("tags", tags);
        }
        j.put("album", cat.bookFull(cat.books.get(it.book), u));
        return j;
    }

    private JSONArray itemsJson(Account u, String list, List<Account.Item> items) throws JSONException {
        JSONArray a = new JSONArray();
        for (Account.Item it : items) a.put(itemJson(u, list, it));
        return a;
    }

    /** Every change of the list after "lastupdate" (tombstones included) and the new timestamp. */
    private JSONObject changes(Account u, String list, Req r) throws JSONException {
        return ok("data", itemsJson(u, list, u.changedSince(list, toLong(r.body.optString("lastupdate", "0")))), "timestamp", "" + clock);
    }

    /**
     * One page (0-based, "limit" items, in item id order) of the changes after "lastupdate"; with "syncState": "true"
     * the three totals = number of pages the app will ask for each list (changes / limit + 1).
     */
    private Object sync(Req r, String list) throws Exception {
        Account u = r.needUser();
        long since = toLong(r.body.optString("lastupdate", "0"));
        String timestamp = "" + clock;
        List<Account.Item> changed = u.changedSince(list, since);
        int limit = r.body.optInt("limit", 0), page = Math.max(0, r.body.optInt("page", 0));
        if (limit > 0) {
            int from = (int) Math.min(changed.size(), (long) page * limit);
            changed = changed.subList(from, Math.min(changed.size(), from + limit));
        }
        JSONObject res = ok("data", itemsJson(u, list, changed), "timestamp", timestamp);
        if (isTrue(r.body.optString("syncState"))) {
            int l = limit > 0 ? limit : 200;
            res.put("syncState", o("total_page_collec", u.changedSince("collection", list.equals("collection") ? since : 0).size() / l + 1,
                    "total_page_wish", u.changedSince("wishlist", list.equals("wishlist") ? since : 0).size() / l + 1,
                    "total_page_read", u.changedSince("read", list.equals("read") ? since : 0).size() / l + 1));
        }
        return res;
    }

    /** "id": one book id, or a string (or array) holding a JSON array of ids. Collection: copies allowed; others: once. */
    private Object add(Req r, String list) throws Exception {
        Account u = r.needUser();
        Object v = r.body.opt("id");
        String s = v == null ? "" : String.valueOf(v).trim();
        JSONArray ids = v instanceof JSONArray ? (JSONArray) v : s.startsWith("[") ? new JSONArray(s) : new JSONArray().put(s);
        if (ids.length() == 0 || s.isEmpty()) throw new Fail(400, "Aucun album indiqué.");
        List<Integer> books = new ArrayList<Integer>();
        for (int i = 0; i < ids.length(); i++) {
            int id = toInt(ids.optString(i), -1);
            if (!cat.books.containsKey(id)) throw new Fail(404, "Album inconnu : " + ids.optString(i));
            books.add(id);
        }
        for (int id : books) if (list.equals("collection") || u.active(list, id) == null) newItem(u, list, id);
        return changes(u, list, r);
    }

    /** "id": the ITEM id (one of the bearer's items of that list). */
    private Object remove(Req r, String list) throws Exception {
        Account u = r.needUser();
        Account.Item it = u.lists.get(list).get(toInt(r.body.optString("id"), -1));
        if (it == null) throw new Fail(404, "Cet élément n'est pas dans votre liste.");
        if (!it.deleted) {
            it.deleted = true;
            touch(it);
        }
        return changes(u, list, r);
    }

    private Account.Item collectionItem(Account u, String id) {
        Account.Item it = u.lists.get("collection").get(toInt(id, -1));
        return it == null || it.deleted ? null : it;
    }

    /** Details of a collection item; "rate" is the user's own rating of the book (all the book's items are touched). */
    private Object setDetail(Req r) throws Exception {
        Account u = r.needUser();
        Account.Item it = collectionItem(u, r.body.optString("id"));
        if (it == null) return o("success", false, "msg", "Cet album n'est pas dans votre collection.");
        JSONObject d = r.body.optJSONObject("details");
        if (d == null) {
            try {
                d = new JSONObject(r.body.optString("details"));
            } catch (Exception e) {
                return o("success", false, "msg", "Détails illisibles.");
            }
        }
        if (d.has("rate")) {
            String rate = d.optString("rate").trim();
            if (rate.isEmpty()) u.ratings.remove(it.book);
            else {
                try {
                    double v = Double.parseDouble(rate);
                    if (v < 0 || v > 5) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    return o("success", false, "msg", "Note invalide : " + rate);
                }
                u.ratings.put(it.book, rate);
            }
            for (String l : LISTS) {
                Account.Item other = u.active(l, it.book);
                if (other != null) touch(other);
            }
        }
        it.price = d.optString("price", it.price);
        it.placeID = d.optString("placeID", it.placeID);
        it.offered = d.optString("offered", it.offered);
        it.firstEdition = d.optString("first_edition", it.firstEdition);
        it.reprint = d.optString("reprint", it.reprint);
        it.comments = d.optString("comments", it.comments);
        touch(it);
        return ok();
    }

    private Object addTag(Req r) throws Exception {
        Account u = r.needUser();
        Account.Item it = collectionItem(u, r.body.optString("biblio_id"));
        String libl = r.body.optString("tag").trim();
        if (it == null) return o("success", false, "msg", "Cet album n'est pas dans votre collection.");
        if (libl.isEmpty()) return o("success", false, "msg", "L'étiquette est vide.");
        for (Account.Tag t : it.tags)
            if (t.libl.equalsIgnoreCase(libl)) return o("success", false, "msg", "Cette étiquette existe déjà pour cet album.");
        Account.Tag t = newTag(it, libl);
        touch(it);
        return ok("data", tagJson(it, t));
    }

    private Object deleteTag(Req r) throws Exception {
        Account u = r.needUser();
        int id = toInt(r.body.optString("tag_id"), -1);
        for (Account.Item it : u.lists.get("collection").values()) {
            for (Account.Tag t : it.tags) {
                if (t.id == id) {
                    it.tags.remove(t);
                    touch(it);
                    return ok();
                }
            }
        }
        return o("success", false, "msg", "Étiquette introuvable.");
    }

    private Object shareLink(Req r) throws Exception {
        Account u = r.needUser();
        if (u.shareToken == null) u.shareToken = randomToken();
        return ok("data", o("token", u.shareToken, "link", FRONT + "/wishlist-de?t=" + u.shareToken));
    }

    // ---- one quiz or competition (the lists and plays are in routes()) ------------------------

    private Object competition(Req r) throws Exception {
        JSONObject c = games.competitions.get(toInt(r.q("id"), -1));
        if (c == null) throw new Fail(404, "Ce jeu-concours est introuvable.");
        return ok("data", games.competition(c, r.user));
    }

    private Object quiz(Req r) throws Exception {
        JSONObject q = games.quizzes.get(toInt(r.q("id"), -1));
        if (q == null) throw new Fail(404, "Ce quiz est introuvable.");
        return ok("data", games.quiz(q, r.user));
    }
}
