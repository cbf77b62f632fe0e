// Stand-in for the app's web service, for local runs and tests: the catalogue and the JSON forms the app parses.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.FRONT;
import static stubserver.StubServer.norm;
import static stubserver.StubServer.o;
import static stubserver.StubServer.slug;

class Catalogue {
    final Map<Integer, JSONObject> professions, authors, publishers, collections, formats, series, oeuvres, books;
    Games games;

    Catalogue(JSONObject d) throws JSONException {
        professions = index(d.optJSONArray("professions"));
        authors = index(d.optJSONArray("authors"));
        publishers = index(d.optJSONArray("publishers"));
        collections = index(d.optJSONArray("collections"));
        formats = index(d.optJSONArray("formats"));
        series = index(d.optJSONArray("series"));
        oeuvres = index(d.optJSONArray("oeuvres"));
        books = index(d.optJSONArray("books"));
    }

    static Map<Integer, JSONObject> index(JSONArray a) throws JSONException {
        Map<Integer, JSONObject> m = new LinkedHashMap<Integer, JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) m.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
        return m;
    }

    // ---- relations -------------------------------------------------------------------------

    JSONObject oeuvre(JSONObject book) {
        return oeuvres.get(book.optInt("oeuvre"));
    }

    /** A one-shot (oeuvre without serie) stands as its own serie, whose id is the oeuvre id. */
    static int serieId(JSONObject oeuvre) {
        return oeuvre.optInt("serie", 0) > 0 ? oeuvre.optInt("serie") : oeuvre.optInt("id");
    }

    boolean hasSerie(int sid) {
        JSONObject o = oeuvres.get(sid);
        return series.containsKey(sid) || (o != null && o.optInt("serie", 0) == 0);
    }

    boolean oneShot(int sid) {
        return !series.containsKey(sid);
    }

    String serieName(int sid) {
        return oneShot(sid) ? oeuvres.get(sid).optString("name") : series.get(sid).optString("name");
    }

    static int tome(JSONObject b) {
        try {
            return Integer.parseInt(b.optString("tome").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The main edition of each oeuvre of the serie, by tome. */
    List<JSONObject> albums(int sid) {
        List<JSONObject> res = new ArrayList<JSONObject>();
        for (JSONObject b : books.values()) if (b.optBoolean("main", true) && serieId(oeuvre(b)) == sid) res.add(b);
        Collections.sort(res, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return tome(a) != tome(b) ? tome(a) - tome(b) : a.optInt("id") - b.optInt("id");
            }
        });
        return res;
    }

    JSONObject byEan(String ean) {
        for (JSONObject b : books.values()) if (b.optString("ean").equals(ean.trim())) return b;
        return null;
    }

    String authorName(JSONObject a) {
        return a.optString("pseudo").isEmpty() ? a.optString("prenom") + " " + a.optString("nom") : a.optString("pseudo");
    }

    String bookPath(JSONObject b) {
        int sid = serieId(oeuvre(b));
        String s = b.optInt("id") + "-" + slug(b.optString("title"));
        return oneShot(sid) ? "/album-bd/" + s : "/album-bd/" + slug(serieName(sid)) + "/" + s;
    }

    String seriePath(int sid) {
        return "/serie/" + sid + "-" + slug(serieName(sid));
    }

    static String cover(int bookId) {
        return "/img/cover/" + bookId + ".png";
    }

    /** Author ids of an oeuvre, in data order, without repeats. */
    static Set<Integer> authorIds(JSONObject oeuvre) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        JSONArray a = oeuvre.optJSONArray("authors");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optJSONArray(i).optInt(0));
        return ids;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static JSONObject block(int id, int type, int entity, int pk, String html) throws JSONException {
        return o("CNT_BLC_ID", "" + id, "CNT_BLC_TCO_ID", "" + type, "CNT_BLC_TEN_ID", "" + entity, "CNT_BLC_PK_ENTITE", "" + pk,
                "detail", o("CNT_BLD_ID", "" + id, "CNT_BLD_BLC_ID", "" + id, "CNT_BLD_ORD_TRI", "1", "CNT_BLD_HTML", html));
    }

    // ---- book forms ------------------------------------------------------------------------

    /** Form (b): serie albums and editions. */
    JSONObject bookList(JSONObject b) throws JSONException {
        return o("BDE_ALB_ID", "" + b.optInt("id"), "BDE_ALB_NOM", b.optString("title"), "BDE_ALB_TOM", b.optString("tome"),
                "BDE_ALB_DAT_PRT", b.optString("date"), "BDE_ALB_OEU_ID", "" + b.optInt("oeuvre"), "couv", cover(b.optInt("id")));
    }

    /** Form (a): search results; membership flags are "" when nobody is logged in (the app then looks itself). */
    JSONObject bookShort(JSONObject b, Account u) throws JSONException {
        int id = b.optInt("id");
        return o("id", "" + id, "oeuvre_id", "" + b.optInt("oeuvre"), "title", b.optString("title"), "tome", b.optString("tome"),
                "serie", serieName(serieId(oeuvre(b))), "rate", b.optJSONObject("notes").optString("presse"),
                "url", FRONT + bookPath(b), "image_url", cover(id),
                "inCollection", u == null ? "" : flag(u.active("collection", id) != null),
                "inWishlist", u == null ? "" : flag(u.active("wishlist", id) != null),
                "inReadlist", u == null ? "" : flag(u.active("read", id) != null));
    }

    JSONArray shorts(List<JSONObject> list, Account u) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject b : list) a.put(bookShort(b, u));
        return a;
    }

    /** Form (c): the full album, with the user's own rating and follow state. */
    JSONObject bookFull(JSONObject b, Account u) throws JSONException {
        int id = b.optInt("id");
        JSONObject oe = oeuvre(b);
        int sid = serieId(oe);
        String prev = "", next = "";
        if (!oneShot(sid)) {
            for (JSONObject a : albums(sid)) {
                if (tome(a) < tome(b)) prev = "" + a.optInt("id");
                if (tome(a) > tome(b) && next.isEmpty()) next = "" + a.optInt("id");
            }
        }
        String stamp = b.optString("date") + " 09:00:00";
        JSONObject j = o("BDE_ALB_ID", "" + id, "BDE_ALB_EAN", b.optString("ean"), "BDE_ALB_NOM", b.optString("title"),
                "BDE_ALB_TOM", b.optString("tome"), "BDE_ALB_DAT_PRT", b.optString("date"), "BDE_ALB_OEU_ID", "" + oe.optInt("id"),
                "couv", cover(id), "BDE_ALB_DAT_IMP", b.optString("date"), "BDE_ALB_DAT_DEP_LEG", b.optString("date"),
                "BDE_ALB_NBR_PAG", b.optString("pages"), "BDE_ALB_PRX", b.optString("price"), "BDE_ALB_URL_SITE", FRONT + bookPath(b),
                "BDE_ALB_ISBN", b.optString("isbn"), "created_at", stamp, "updated_at", stamp,
                "BDE_ALB_IND_EDT_ORI", b.optString("original", "1"), "BDE_ALB_IND_EDT_BCH", flag(b.optInt("format") == 2),
                "BDE_ALB_IND_EDT_LMT", b.optString("limited", "0"), "BDE_ALB_IND_HRS_SER", "0", "BDE_ALB_IND_INT", "0",
                "BDE_ALB_CYC", "", "BDE_ALB_IND_AUTO_EDT", "0", "BDE_ALB_IND_PRV", flag(b.optInt("previews") > 0),
                "BDE_ALB_INF_EDT", b.optString("info"), "serie_next_book", next, "serie_prev_book", prev,
                "serie_is_followed", flag(u != null && u.followed.contains(sid)));
        JSONObject p = publishers.get(b.optInt("publisher"));
        if (p != null) j.put("publisher", o("BDE_LIE_ID", "" + p.optInt("id"), "BDE_LIE_LIBL", p.optString("name"), "BDE_LIE_URL_SITE", p.optString("url")));
        JSONObject c = collections.get(b.optInt("collection"));
        if (c != null) j.put("collection", o("BDE_COL_ID", "" + c.optInt("id"), "BDE_COL_NOM", c.optString("name"),
                "BDE_COL_DAT_CRE", c.optString("created"), "BDE_COL_DAT_FRM", c.optString("closed"), "BDE_COL_URL_SITE", c.optString("url"),
                "BDE_COL_URL_FBK", c.optString("facebook"), "BDE_COL_LIE_ID", "" + c.optInt("publisher")));
        JSONObject f = formats.get(b.optInt("format"));
        if (f != null) j.put("format", o("BDE_FAL_ID", "" + f.optInt("id"), "BDE_FAL_LIBL", f.optString("name")));
        if (!b.optString("synopsis").isEmpty()) j.put("synopsis", block(1000 + id, 1, 1, id, b.optString("synopsis")));
        j.put("oeuvre", oeuvreJson(oe, b, u));
        JSONObject r = b.optJSONObject("review");
        if (r != null) {
            j.put("cbd_review", o("critique", o("BDE_CIN_NOT_GEN", r.optString("note"), "BDE_CIN_NOT_SCN", r.optString("scenario"),
                    "BDE_CIN_NOT_DES", r.optString("dessin"), "BDE_CIN_DAT_MIS_LNG", r.optString("date"),
                    "membre", o("pseudo", r.optString("member"), "avatar", "/img/avatar/staff.png")),
                    "bloc", block(2000 + id, 2, 1, id, r.optString("html"))));
        }
        JSONObject n = b.optJSONObject("notes");
        String mine = u == null || u.ratings.get(id) == null ? "" : u.ratings.get(id);
        j.put("notes", o("interne", n.optString("interne"), "myNote", mine, "presse", n.optString("presse"), "lecteur", n.optString("lecteur")));
        j.put("images", o("160", cover(id), "original", "/img/cover/" + id + "-hd.png"));
        JSONArray pv = new JSONArray();
        for (int i = 1; i <= b.optInt("previews"); i++) pv.put("/img/preview/" + id + "-" + i + ".png");
        j.put("preview", pv);
        JSONObject t = b.optJSONObject("trailer");
        if (t != null) j.put("bande_annonce", o("video_id", t.optString("video_id"), "media_id", t.optString("media_id"), "img", "/img/trailer/" + id + ".png"));
        JSONArray rg = new JSONArray(), gs = b.optJSONArray("games");
        for (int i = 0; gs != null && i < gs.length(); i++) {
            JSONObject g = games.related(gs.getJSONObject(i).optInt("type"), gs.getJSONObject(i).optInt("id"));
            if (g != null) rg.put(g);
        }
        j.put("related_game", rg);
        if (b.optJSONObject("affiliate") != null) j.put("affiliate", b.optJSONObject("affiliate"));
        return j;
    }

    JSONObject oeuvreJson(JSONObject oe, JSONObject self, Account u) throws JSONException {
        int sid = serieId(oe);
        JSONArray au = new JSONArray(), a = oe.optJSONArray("authors");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject p = authors.get(a.getJSONArray(i).optInt(0)), job = professions.get(a.getJSONArray(i).optInt(1));
            if (p == null || job == null) continue;
            au.put(o("details", o("BDE_PFN_ID", "" + p.optInt("id"), "BDE_PFN_PSEUDO", p.optString("pseudo"), "BDE_PFN_NOM", p.optString("nom"),
                            "BDE_PFN_PRENOM", p.optString("prenom"), "BDE_PFN_URL_BLOG", p.optString("blog"), "BDE_PFN_URL_FBK", p.optString("facebook"),
                            "BDE_PFN_URL_TWT", p.optString("twitter"), "BDE_PFN_DAT_NAI", p.optString("born"), "BDE_PFN_DAT_DEC", p.optString("died"),
                            "BDE_PFN_DSC", p.optString("dsc"), "created_at", "", "updated_at", ""),
                    "profession", o("BDE_PRO_ID", "" + job.optInt("id"), "BDE_PRO_LIBL", job.optString("libl"))));
        }
        JSONArray eds = new JSONArray();
        for (JSONObject b : books.values()) {
            if (b.optInt("oeuvre") != oe.optInt("id") || b == self) continue;
            JSONObject e = bookList(b);
            JSONObject p = publishers.get(b.optInt("publisher"));
            e.put("BDE_LIE_LIBL", p == null ? "" : p.optString("name"));
            eds.put(e);
        }
        return o("BDE_OEU_ID", "" + oe.optInt("id"), "BDE_OEU_NOM", oe.optString("name"), "BDE_OEU_TOM_SER", oe.optString("tome"),
                "BDE_OEU_IND_OSH", flag(oneShot(sid)), "type", oneShot(sid) ? "2" : "1", "serie", serieJson(sid, u),
                "authors", au, "genres", libls(oe.optJSONArray("genres")), "themes", libls(oe.optJSONArray("themes")), "editions", eds);
    }

    static JSONArray libls(JSONArray a) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) r.put(o("libl", a.optString(i)));
        return r;
    }

    static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i > 0 ? ", " : "").append(a.optString(i));
        return sb.toString();
    }

    // ---- serie -----------------------------------------------------------------------------

    JSONObject serieJson(int sid, Account u) throws JSONException {
        boolean one = oneShot(sid);
        JSONObject s = one ? oeuvres.get(sid) : series.get(sid);
        List<JSONObject> albums = albums(sid);
        JSONObject first = albums.isEmpty() ? null : albums.get(0), last = albums.isEmpty() ? null : albums.get(albums.size() - 1);
        JSONArray alb = new JSONArray(), au = new JSONArray();
        Set<Integer> authorIds = new LinkedHashSet<Integer>();
        double sum = 0;
        int rated = 0;
        for (JSONObject b : albums) {
            alb.put(bookList(b));
            authorIds.addAll(authorIds(oeuvre(b)));
            double press = b.optJSONObject("notes").optDouble("presse");
            if (press > 0) { // 0: no press rating for this album
                sum += press;
                rated++;
            }
        }
        for (int aid : authorIds) au.put(o("id", "" + aid, "name", authorName(authors.get(aid))));
        String created = one ? (first == null ? "" : first.optString("date") + " 09:00:00") : s.optString("created");
        String updated = one ? created : s.optString("updated");
        String synopsis = one ? (first == null ? "" : first.optString("synopsis")) : s.optString("synopsis");
        JSONObject j = o("BDE_SER_ID", "" + sid, "BDE_SER_NOM", serieName(sid), "BDE_SER_URL_SITE", one ? "" : s.optString("url"),
                "BDE_SER_DSC", one ? "" : s.optString("dsc"), "created_at", created, "updated_at", updated,
                "BDE_SER_TMS", "" + albums.size(), "is_followed", flag(u != null && u.followed.contains(sid)),
                "genres", one ? join(s.optJSONArray("genres")) : s.optString("genres"), "public", one ? "Tout public" : s.optString("public"),
                "themes", one ? join(s.optJSONArray("themes")) : s.optString("themes"),
                "planche", "/img/planche/" + sid + ".png", "first_cover", first == null ? "" : cover(first.optInt("id")),
                "last_cover", last == null ? "" : cover(last.optInt("id")), "type", one ? "2" : "1",
                "status", o("BDE_STS_LIBL", one ? "One-shot" : s.optString("status")), "authors", au,
                "note", o("average", rated == 0 ? "0" : String.format(Locale.US, "%.1f", sum / rated)), "albums", alb);
        if (!synopsis.isEmpty()) j.put("synopsis", block(3000 + sid, 1, 2, sid, synopsis));
        return j;
    }

    /** Serie ids (series, then one-shots). */
    List<Integer> serieIds() {
        List<Integer> ids = new ArrayList<Integer>(series.keySet());
        for (JSONObject oe : oeuvres.values()) if (oe.optInt("serie", 0) == 0) ids.add(oe.optInt("id"));
        return ids;
    }

    // ---- search ----------------------------------------------------------------------------

    /** Everything a text search looks at for one book, normalised. */
    String haystack(JSONObject b) {
        JSONObject oe = oeuvre(b);
        StringBuilder sb = new StringBuilder(b.optString("title")).append(' ').append(oe.optString("name")).append(' ')
                .append(serieName(serieId(oe))).append(' ').append(b.optString("ean"));
        for (int aid : authorIds(oe)) sb.append(' ').append(authorName(authors.get(aid))).append(' ').append(authors.get(aid).optString("nom"));
        return norm(sb.toString());
    }

    boolean matches(JSONObject b, String text) {
        String h = haystack(b);
        for (String w : norm(text).split("[\\s']+")) if (!w.isEmpty() && !h.contains(w)) return false;
        return true;
    }

    void sortBySerie(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = norm(serieName(serieId(oeuvre(a)))).compareTo(norm(serieName(serieId(oeuvre(b)))));
                if (c == 0) c = tome(a) - tome(b);
                return c != 0 ? c : a.optInt("id") - b.optInt("id");
            }
        });
    }

    /** POST /search/index: every word must appear in the title, serie, author names or EAN. */
    List<JSONObject> searchText(String text) {
        List<JSONObject> res = new ArrayList<JSONObject>();
        if (norm(text).trim().isEmpty()) return res;
        for (JSONObject b : books.values()) if (matches(b, text)) res.add(b);
        sortBySerie(res);
        return res;
    }

    /**
     * GET /search/query. Filters (all optional, combined): q (text), serie (id), author (id), publisher (id),
     * collection (id), genre (text), new=1 (latest releases first, 6 at most), sort (date|title), limit, title (label).
     */
    JSONObject query(Map<String, String> p, Account u) throws JSONException {
        List<JSONObject> res = new ArrayList<JSONObject>();
        List<String> label = new ArrayList<String>();
        String genreLabel = null;
        for (JSONObject b : books.values()) {
            JSONObject oe = oeuvre(b);
            if (!b.optBoolean("main", true)) continue;
            if (p.containsKey("serie") && serieId(oe) != StubServer.toInt(p.get("serie"), -1)) continue;
            if (p.containsKey("author") && !authorIds(oe).contains(StubServer.toInt(p.get("author"), -1))) continue;
            if (p.containsKey("publisher") && b.optInt("publisher") != StubServer.toInt(p.get("publisher"), -1)) continue;
            if (p.containsKey("collection") && b.optInt("collection") != StubServer.toInt(p.get("collection"), -1)) continue;
            if (p.containsKey("q") && !matches(b, p.get("q"))) continue;
            if (p.containsKey("genre")) {
                String found = null;
                JSONArray g = oe.optJSONArray("genres");
                for (int i = 0; g != null && i < g.length(); i++) if (slug(g.optString(i)).equals(slug(p.get("genre")))) found = g.optString(i);
                if (found == null) continue;
                genreLabel = found;
            }
            res.add(b);
        }
        boolean latest = StubServer.isTrue(p.get("new"));
        String sort = latest ? "date" : String.valueOf(p.get("sort"));
        if (sort.equals("date")) {
            Collections.sort(res, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("date").compareTo(a.optString("date"));
                }
            });
        } else if (sort.equals("title")) {
            Collections.sort(res, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return norm(a.optString("title")).compareTo(norm(b.optString("title")));
                }
            });
        } else {
            sortBySerie(res);
        }
        int limit = StubServer.toInt(p.get("limit"), latest ? 6 : 0);
        if (limit > 0 && res.size() > limit) res = res.subList(0, limit);

        if (latest) label.add("Nouveautés");
        if (p.containsKey("serie") && hasSerie(StubServer.toInt(p.get("serie"), -1))) label.add("Série : " + serieName(StubServer.toInt(p.get("serie"), -1)));
        JSONObject a = authors.get(StubServer.toInt(p.get("author"), -1));
        if (a != null) label.add("Auteur : " + authorName(a));
        JSONObject pub = publishers.get(StubServer.toInt(p.get("publisher"), -1));
        if (pub != null) label.add("Éditeur : " + pub.optString("name"));
        JSONObject col = collections.get(StubServer.toInt(p.get("collection"), -1));
        if (col != null) label.add("Collection : " + col.optString("name"));
        if (p.containsKey("genre")) label.add("Genre : " + (genreLabel != null ? genreLabel : p.get("genre")));
        if (p.containsKey("q")) label.add("Recherche : « " + p.get("q") + " »");
        String title = p.containsKey("title") && !p.get("title").trim().isEmpty() ? p.get("title")
                : label.isEmpty() ? "Tous les albums" : String.join(" · ", label);
        return o("success", true, "title", title, "data", shorts(res, u));
    }

    /** POST /suggest: up to 5 books, series and authors whose name contains the text. */
    JSONObject suggest(String text) throws JSONException {
        String t = norm(text).trim();
        JSONArray bk = new JSONArray(), se = new JSONArray(), au = new JSONArray();
        if (!t.isEmpty()) {
            for (JSONObject b : books.values())
                if (bk.length() < 5 && b.optBoolean("main", true) && norm(b.optString("title")).contains(t))
                    bk.put(o("id", "" + b.optInt("id"), "text", b.optString("title"), "type", "book"));
            for (int sid : serieIds())
                if (se.length() < 5 && norm(serieName(sid)).contains(t)) se.put(o("id", "" + sid, "text", serieName(sid), "type", "serie"));
            for (JSONObject a : authors.values())
                if (au.length() < 5 && norm(authorName(a) + " " + a.optString("nom")).contains(t))
                    au.put(o("id", "" + a.optInt("id"), "text", authorName(a), "type", "author"));
        }
        return o("book", bk, "serie", se, "author", au);
    }
}
