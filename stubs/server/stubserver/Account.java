// Stand-in for the app's web service, for local runs and tests: a user account with its lists and game plays.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Account {
    int id;
    String email = "", pseudo = "", password = "", fbToken = "";
    String name = "", firstName = "", avatar = "", addr1 = "", addr2 = "", cp = "", town = "";
    String birthday = "", country = "1", description = "", newsletter = "0";
    String shareToken;                                      // wishlist share link token, made on demand

    /** "collection", "wishlist", "read": item id -> item, in id order; removed items stay as tombstones. */
    final Map<String, LinkedHashMap<Integer, Item>> lists = new HashMap<String, LinkedHashMap<Integer, Item>>();
    final Map<Integer, String> ratings = new HashMap<Integer, String>();   // book id -> own rating
    final Set<Integer> followed = new LinkedHashSet<Integer>();            // serie ids
    final Map<Integer, Play> quizPlays = new HashMap<Integer, Play>();
    final Map<Integer, Play> competitionPlays = new HashMap<Integer, Play>();

    static class Item {
        int id, book;
        long seq;                                           // stub clock value of the last change
        String created = "", updated = "";
        boolean deleted;
        String price = "", placeID = "", offered = "", firstEdition = "", reprint = "", comments = "";
        final List<Tag> tags = new ArrayList<Tag>();
    }

    static class Tag {
        int id;
        String libl;
    }

    static class Play {
        final List<Integer> responses = new ArrayList<Integer>();
        final Map<Integer, Boolean> right = new LinkedHashMap<Integer, Boolean>();  // question id -> answered right
        int score, duration, sub = -1;
    }

    Account() {
        for (String l : StubServer.LISTS) lists.put(l, new LinkedHashMap<Integer, Item>());
    }

    boolean profileFilled() {
        return !addr1.trim().isEmpty() && !cp.trim().isEmpty() && !town.trim().isEmpty();
    }

    /** The first live item of that book in the list, or null. */
    Item active(String list, int book) {
        for (Item it : lists.get(list).values()) if (!it.deleted && it.book == book) return it;
        return null;
    }

    /** Items (tombstones included) changed after the given clock value, in item id order. */
    List<Item> changedSince(String list, long since) {
        List<Item> res = new ArrayList<Item>();
        for (Item it : lists.get(list).values()) if (it.seq > since) res.add(it);
        return res;
    }

    JSONObject toJson(String token) throws JSONException {
        return StubServer.o("id", "" + id, "email", email, "token", token == null ? "" : token, "pseudo", pseudo,
                "name", name, "first_name", firstName, "avatar", avatar.isEmpty() ? "/img/avatar/" + id + ".png" : avatar,
                "addr1", addr1, "addr2", addr2, "cp", cp, "town", town, "birthday", birthday,
                "country", country.isEmpty() ? "1" : country, "description", description, "newsletter", newsletter);
    }
}
