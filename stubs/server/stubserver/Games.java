// Stand-in for the app's web service, for local runs and tests: quizzes and competitions.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.FRONT;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.slug;

class Games {
    final Map<Integer, JSONObject> quizzes, competitions;

    Games(JSONObject d) throws JSONException {
        quizzes = Catalogue.index(d.optJSONArray("quizzes"));
        competitions = Catalogue.index(d.optJSONArray("competitions"));
    }

    /** A competition is over once its "end" day has passed. */
    static boolean isOver(JSONObject c) {
        return LocalDate.now().isAfter(LocalDate.parse(c.optString("end", "2999-12-31")));
    }

    static String link(boolean comp, JSONObject g) {
        return FRONT + (comp ? "/jeux-concours/" : "/quiz/") + g.optInt("id") + "-" + slug(g.optString("title"));
    }

    static String img(boolean comp, JSONObject g) {
        return "/img/game/" + (comp ? "c" : "q") + g.optInt("id") + ".png";
    }

    /** Short form (has "dsc"): list entries and related games. */
    JSONObject listItem(boolean comp, JSONObject g) throws JSONException {
        JSONObject j = o("id", "" + g.optInt("id"), "link", link(comp, g), "img", img(comp, g), "title", g.optString("title"));
        if (comp) j.put("isOver", isOver(g));
        j.put("dsc", comp ? g.optString("teaser") : g.optString("desc"));
        return j;
    }

    /** A related_game entry of a book: typJeuId 1 = quiz, 2 = competition. */
    JSONObject related(int type, int id) throws JSONException {
        JSONObject g = (type == 1 ? quizzes : competitions).get(id);
        return g == null ? null : listItem(type == 2, g).put("typJeuId", type);
    }

    JSONObject list(boolean comp, int page, int limit) throws JSONException {
        JSONArray all = new JSONArray(), content = new JSONArray();
        for (JSONObject g : (comp ? competitions : quizzes).values()) all.put(listItem(comp, g));
        for (int i = (page - 1) * limit; i >= 0 && i < all.length() && i < page * limit; i++) content.put(all.get(i));
        return ok("data", o("content", content, "page", page, "limit", limit, "total", all.length()));
    }

    /** The "question" map; good responses and explanations only when reveal (quiz played / competition over). */
    static JSONObject questions(JSONObject g, Account.Play p, boolean reveal) throws JSONException {
        JSONObject qs = new JSONObject();
        JSONArray arr = g.optJSONArray("questions");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject q = arr.getJSONObject(i);
            boolean sub = q.optBoolean("sub");
            JSONObject head = o("JEU_JQU_ID", "" + q.optInt("id"), "JEU_JQU_LIBL", q.optString("libl"), "JEU_JQU_ORD_AFC", i + 1,
                    "JEU_JQU_IND_SBS", sub ? "O" : "N", "img", q.optString("img"));
            if (reveal && !sub) {
                head.put("JEU_JQU_JRQ_ID", "" + q.optInt("good"));
                head.put("good_response", p != null && Boolean.TRUE.equals(p.right.get(q.optInt("id"))) ? "1" : "0");
                head.put("JEU_JQU_TXT_DCV", q.optString("explain"));
                head.put("JEU_JQU_URL_PSP", q.optString("more"));
            }
            JSONObject entry = o("Q", head);
            if (!sub) {
                JSONObject rs = new JSONObject();
                JSONArray ra = q.optJSONArray("responses");
                for (int k = 0; ra != null && k < ra.length(); k++) {
                    JSONObject r = ra.getJSONObject(k);
                    rs.put("" + (k + 1), o("JEU_JRQ_ID", "" + r.optInt("id"), "JEU_JRQ_LIBL", r.optString("libl"), "JEU_JRQ_ORD_AFC", k + 1));
                }
                entry.put("R", rs);
            }
            qs.put("" + (i + 1), entry);
        }
        return qs;
    }

    static JSONObject common(boolean comp, JSONObject g, boolean canPlay, boolean played) throws JSONException {
        JSONObject d = g.optJSONObject("discover") == null ? new JSONObject() : g.optJSONObject("discover");
        return o("id", "" + g.optInt("id"), "link", link(comp, g), "img", img(comp, g), "title", g.optString("title"),
                "desc", g.optString("desc"), "discover", o("link", d.optString("link"), "libl", d.optString("libl")),
                "canPlay", canPlay, "hadPlayed", played,
                "around", g.optJSONArray("around") == null ? new JSONArray() : g.optJSONArray("around"));
    }

    JSONObject quiz(JSONObject q, Account u) throws JSONException {
        Account.Play p = u == null ? null : u.quizPlays.get(q.optInt("id"));
        JSONObject dif = q.optJSONObject("difficulty") == null ? new JSONObject() : q.optJSONObject("difficulty");
        JSONObject j = common(false, q, u != null && p == null, p != null);
        j.put("difficulty", o("jeu_qdf_libl", dif.optString("libl"), "jeu_qdf_pct", dif.optInt("pct")));
        j.put("public", o("BDE_PBL_LIBL", q.optString("public")));
        j.put("duration", q.optInt("duration"));
        j.put("question", questions(q, p, p != null));
        if (p != null) {
            JSONObject tier = new JSONObject();
            JSONArray rs = q.optJSONArray("results");
            for (int i = 0; rs != null && i < rs.length(); i++) {
                if (p.score >= rs.getJSONObject(i).optInt("min")) {
                    tier = rs.getJSONObject(i);
                    break;
                }
            }
            JSONArray t = tier.optJSONArray("texts") == null ? new JSONArray() : tier.optJSONArray("texts");
            String dur = p.duration < 60 ? p.duration + " s" : p.duration / 60 + " min" + (p.duration % 60 > 0 ? " " + p.duration % 60 + " s" : "");
            j.put("result", o("duration", dur, "score", o("0", t.optString(0), "1", t.optString(1), "2", t.optString(2),
                    "3", tier.optString("img").isEmpty() ? "" : "/img/result/" + tier.optString("img") + ".png", "4", "" + p.score)));
        }
        return j;
    }

    JSONObject competition(JSONObject c, Account u) throws JSONException {
        Account.Play p = u == null ? null : u.competitionPlays.get(c.optInt("id"));
        boolean over = isOver(c);
        JSONObject j = common(true, c, u != null && p == null && !over && u.profileFilled(), p != null);
        j.put("isOver", over);
        j.put("teaser", c.optString("teaser"));
        j.put("cgu", c.optString("cgu"));
        j.put("winner", over ? c.optString("winner") : "");
        j.put("question", questions(c, p, over));
        return j;
    }

    /** Scores the answers: one response id per (non-sub) question, each checked against the question's good one. */
    static Account.Play evaluate(JSONObject g, JSONArray responses) throws StubServer.Fail {
        Map<Integer, Integer> questionOf = new HashMap<Integer, Integer>(), good = new HashMap<Integer, Integer>();
        JSONArray arr = g.optJSONArray("questions");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject q = arr.optJSONObject(i);
            if (q.optBoolean("sub")) continue;
            good.put(q.optInt("id"), q.optInt("good"));
            JSONArray ra = q.optJSONArray("responses");
            for (int k = 0; ra != null && k < ra.length(); k++) questionOf.put(ra.optJSONObject(k).optInt("id"), q.optInt("id"));
        }
        if (responses == null) throw new StubServer.Fail(400, "Réponses manquantes.");
        Account.Play p = new Account.Play();
        for (int i = 0; i < responses.length(); i++) {
            int rid = responses.optInt(i, -1);
            Integer qid = questionOf.get(rid);
            if (qid == null) throw new StubServer.Fail(400, "Réponse inconnue : " + responses.opt(i));
            if (p.right.containsKey(qid)) throw new StubServer.Fail(400, "Une seule réponse par question.");
            boolean right = good.get(qid) == rid;
            p.right.put(qid, right);
            p.responses.add(rid);
            if (right) p.score++;
        }
        if (p.right.size() != good.size()) throw new StubServer.Fail(400, "Répondez à toutes les questions.");
        return p;
    }

    JSONObject playQuiz(Account u, JSONObject body) throws Exception {
        JSONObject q = quizzes.get(body.optInt("id", -1));
        if (q == null) throw new StubServer.Fail(404, "Ce quiz est introuvable.");
        if (u.quizPlays.containsKey(q.optInt("id"))) throw new StubServer.Fail(403, "Vous avez déjà joué à ce quiz.");
        Account.Play p = evaluate(q, body.optJSONArray("responses"));
        p.duration = Math.max(0, body.optInt("duration", 0));
        u.quizPlays.put(q.optInt("id"), p);
        return ok("data", o("score", p.score, "total", p.right.size()));
    }

    JSONObject playCompetition(Account u, JSONObject body) throws Exception {
        JSONObject c = competitions.get(body.optInt("id", -1));
        if (c == null) throw new StubServer.Fail(404, "Ce jeu-concours est introuvable.");
        if (isOver(c)) throw new StubServer.Fail(403, "Ce jeu-concours est terminé.");
        if (!u.profileFilled()) throw new StubServer.Fail(403, "Complétez votre adresse, votre code postal et votre ville dans votre profil pour participer.");
        if (u.competitionPlays.containsKey(c.optInt("id"))) throw new StubServer.Fail(403, "Vous avez déjà participé à ce jeu-concours.");
        Account.Play p = evaluate(c, body.optJSONArray("responses"));
        boolean hasSub = false;
        JSONArray arr = c.optJSONArray("questions");
        for (int i = 0; arr != null && i < arr.length(); i++) hasSub |= arr.optJSONObject(i).optBoolean("sub");
        p.sub = body.optInt("sub", -1);
        if (hasSub && p.sub < 0) throw new StubServer.Fail(400, "Répondez à la question subsidiaire.");
        u.competitionPlays.put(c.optInt("id"), p);
        return ok("msg", "Votre participation a bien été enregistrée. Bonne chance !");
    }
}
