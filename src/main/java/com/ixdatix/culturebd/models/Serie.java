/*
 * Represents a comic series that can be built from server JSON, from a stored DB_Mt_Serie row, or
 * by looking up that row by id. Authors, albums and synopsis are flattened into strings and a
 * Block. The album list is kept as raw JSON text and parsed lazily into Book objects by getBooks.
 * loadAlbumsData then marks each book against the user's collection, wishlist and readlist, and
 * fills the counters. The private record links the object to its row: full_save creates the row or
 * updates it. getSynopsis and loadRecordIfExist read the row only when it is set or can be found.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Block;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Serie extends Model {
    public String description;
    public String name;
    public String url;

    /**
     * These are the values returned by isFollowed. UNKNOWN means is_followed was never set.
     */
    public static final int NOT_FOLLOWED = 0;
    /**
     * FOLLOWED is returned when isTrue accepts is_followed, NOT_FOLLOWED for any other non-null
     * text.
     */
    public static final int FOLLOWED = 1;
    public static final int UNKNOWN = -1;

    public String created_at;
    public String updated_at;

    public String status;
    public String timestamp;

    public String is_followed;
    public String genres;
    public String target;
    public String themes;
    public String authors;
    public String rate_press;

    public String planche;
    public String first_cover;
    public String last_cover;

    public String serie_album_count;

    /**
     * Raw JSON array text of album objects. getBooks parses it, and toJsonObject writes it back as
     * an array.
     */
    public String albums;

    public String synopsis_id;
    public Block synopsis;


    /**
     * These counters are only meaningful after loadAlbumsData, which resets and recomputes them.
     * The _tomed variants count only books whose hasValidTome is true.
     */
    public int inCollectionCount = 0;
    public int inCollectionCount_tomed = 0;
    public int inWishlistCount = 0;
    public int inWishlistCount_tomed = 0;
    public int inReadlistCount = 0;

    /**
     * Compared with DB_Mt_Serie.TYPE_NORMAL and TYPE_ONESHOT to choose the image path. Parsed JSON
     * with an unreadable type falls back to 0.
     */
    public int type = 0;

    /**
     * Backing database row. It is null until a constructor or loadRecordIfExist finds it, or until
     * full_save creates it. Serie(DB_Mt_Serie) does not set it.
     */
    private DB_Mt_Serie record;
    /**
     * Cache of Book objects parsed from albums. setAlbums clears it, and loadAlbumsData changes
     * its entries in place.
     */
    private ArrayList<Book> books;

    public Serie(long ser_id) {
        // record is assigned before loadFromDB so that getSynopsis, which loadFromDB calls, can
        // load the synopsis block from it.
        record = DB_Mt_Serie.findById(DB_Mt_Serie.class, ser_id);
        if (record != null) {
            loadFromDB(record);
        }
    }

    public Serie(String ser_id, int type) {
        record = DB_Mt_Serie.find(ser_id, type);
        if (record != null) {
            loadFromDB(record);
        }
    }

    public Serie(DB_Mt_Serie db_serie) {
        // Loads the fields but leaves record null. getSynopsis therefore cannot fetch a synopsis
        // here, and a later full_save goes through getOrCreate.
        loadFromDB(db_serie);
    }

    public Serie(JSONObject jsonObject) {
        loadFromJsonObject(jsonObject);
    }

    public Serie() {
    }

    @Override
    public JSONObject toJsonObject() {
        // Writes the same key shape that loadFromJsonObject reads, so the result can be parsed
        // back into a Serie. Null fields become notNullString values.
        JSONObject serie_obj = new JSONObject();
        try {
            serie_obj.put("BDE_SER_ID", Utils.notNullString(id));
            serie_obj.put("BDE_SER_NOM", Utils.notNullString(name));
            serie_obj.put("BDE_SER_URL_SITE", Utils.notNullString(url));
            serie_obj.put("BDE_SER_DSC", Utils.notNullString(description));

            serie_obj.put("created_at", Utils.notNullString(created_at));
            serie_obj.put("updated_at", Utils.notNullString(updated_at));

            serie_obj.put("BDE_SER_TMS", Utils.notNullString(timestamp));

            serie_obj.put("is_followed", Utils.notNullString(is_followed));
            serie_obj.put("genres", Utils.notNullString(genres));
            serie_obj.put("public", Utils.notNullString(target));
            serie_obj.put("themes", Utils.notNullString(themes));
            serie_obj.put("planche", Utils.notNullString(planche));
            serie_obj.put("first_cover", Utils.notNullString(first_cover));
            serie_obj.put("last_cover", Utils.notNullString(last_cover));
            serie_obj.put("type", "" + type);

            JSONObject status_object = new JSONObject();
            status_object.put("BDE_STS_LIBL", Utils.notNullString(status));
            serie_obj.put("status", status_object);

            // The joined authors string is written as one author entry with id -1. Example:
            // authors "A, B" becomes [{"id":-1,"name":"A, B"}], and loadFromJsonObject reads it
            // back as "A, B".
            JSONArray autAr = new JSONArray();
            JSONObject author_obj = new JSONObject();
            author_obj.put("id", -1);
            author_obj.put("name", Utils.notNullString(authors));
            autAr.put(author_obj);
            serie_obj.put("authors", autAr);

            JSONObject note_obj = new JSONObject();
            note_obj.put("average", Utils.notNullString(rate_press));
            serie_obj.put("note", note_obj);

            JSONArray albAr=null;
            try {
                // If the stored album text is not a valid JSON array, an empty array is written
                // instead, so the export still succeeds.
                albAr=new JSONArray(Utils.notNullString(albums));
            }catch (JSONException e){
                albAr=new JSONArray("[]");
            }
            serie_obj.put("albums", albAr);

            if (synopsis != null) serie_obj.put("synopsis",synopsis.toJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serie_obj;
    }


    public void loadFromDB(DB_Mt_Serie db_serie) {
        // id takes the stored cbd_id turned into text, not the local row id.
        id = "" + db_serie.cbd_id;
        type = db_serie.type;
        name = db_serie.name;
        url = db_serie.url;
        description = db_serie.description;

        created_at = db_serie.created_at;
        updated_at = db_serie.updated_at;

        status=db_serie.status;
        timestamp=db_serie.timestamp;

        is_followed=db_serie.is_followed;
        genres=db_serie.genres;
        target=db_serie.target;
        themes=db_serie.themes;

        authors=db_serie.authors;
        rate_press=db_serie.rate_press;
        albums=db_serie.albums;

        planche=db_serie.planche;
        first_cover=db_serie.first_cover;
        last_cover=db_serie.last_cover;

        serie_album_count=db_serie.serie_album_count;

        synopsis_id=""+db_serie.synopsis_id;
        // Runs last, after the other fields are copied. It keeps a synopsis already set, and
        // otherwise loads it from record when record exists.
        synopsis = getSynopsis();
    }

    @Override
    public void loadFromJsonObject(JSONObject jsonObject) {
        id = Utils.notNullJsonString(jsonObject, "BDE_SER_ID", "");
        name = Utils.notNullJsonString(jsonObject, "BDE_SER_NOM", "");
        url = Utils.notNullJsonString(jsonObject, "BDE_SER_URL_SITE", "");
        description = Utils.notNullJsonString(jsonObject, "BDE_SER_DSC", "");

        created_at = Utils.notNullJsonString(jsonObject, "created_at", "");
        updated_at = Utils.notNullJsonString(jsonObject, "updated_at", "");

        timestamp = Utils.notNullJsonString(jsonObject, "BDE_SER_TMS", "");

        is_followed=Utils.notNullJsonString(jsonObject,"is_followed");
        genres=Utils.notNullJsonString(jsonObject,"genres");
        target=Utils.notNullJsonString(jsonObject,"public");
        themes=Utils.notNullJsonString(jsonObject,"themes");

        planche=Utils.notNullJsonString(jsonObject,"planche");
        first_cover=Utils.notNullJsonString(jsonObject,"first_cover");
        last_cover=Utils.notNullJsonString(jsonObject,"last_cover");

        // A type string that does not parse as an integer is logged and the type is set to 0.
        String type_str=Utils.notNullJsonString(jsonObject,"type");
        try {
            type=Integer.parseInt(type_str);
        }catch (NumberFormatException e){
            e.printStackTrace();
            type=0;
        }

        // status is only replaced when a "status" object is present, so a missing one keeps the
        // earlier value.
        JSONObject status_obj = Utils.getNullableJsonObject(jsonObject, "status");
        if (status_obj != null) {
            status = Utils.notNullJsonString(status_obj, "BDE_STS_LIBL");
        }

        // Joins non-empty author names with ", ". Example: names "A", "" and "B" give "A, B". If
        // an element is not an object, names joined so far are kept.
        JSONArray people_array = Utils.getNotNullJsonArray(jsonObject, "authors");
        StringBuilder authBuilder= new StringBuilder();

        try {
            for (int i = 0; i < people_array.length(); i++) {
                String auth=Utils.notNullJsonString(people_array.getJSONObject(i),"name");
                if(!Utils.isNullOrEmpty(auth)){
                    if(authBuilder.length()==0){
                        authBuilder.append(auth);
                    }else{
                        authBuilder.append(", ").append(auth);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        authors = authBuilder.toString();

        JSONObject synopsis_obj = Utils.getNullableJsonObject(jsonObject, "synopsis");
        if (synopsis_obj != null) {
            synopsis = new Block(synopsis_obj);
            // synopsis_id follows the parsed block's id, and is left unchanged when there is no
            // synopsis object.
            synopsis_id =synopsis.id;
        }

        JSONObject note_obj = Utils.getNullableJsonObject(jsonObject, "note");
        if (note_obj != null) {
            rate_press = Utils.notNullJsonString(note_obj, "average");
        }

        // The album count is the highest tome number, not the number of albums. The array itself
        // is stored as text for getBooks.
        JSONArray albums_array = Utils.getNotNullJsonArray(jsonObject, "albums");
        serie_album_count = "" + getSerieMaxTome(albums_array);

        albums = albums_array.toString();
    }

    /**
     * Returns the largest numeric BDE_ALB_TOM. Example: tomes "3", "10" and "HS" give 10.
     * Non-numeric tomes are silently ignored, elements lacking the key are logged, and an empty
     * array gives 0.
     */
    public int getSerieMaxTome(JSONArray albums_array) {
        int maxTome = 0;
        for (int i = 0; i < albums_array.length(); i++) {
            try {
                JSONObject json_album = albums_array.getJSONObject(i);
                int tome = Integer.parseInt(json_album.getString("BDE_ALB_TOM"));
                if (maxTome < tome) maxTome = tome;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException ignored) {
            }
        }
        return maxTome;
    }

    /**
     * Finds the stored book of the same oeuvre, preferring the exact edition. Example: serie book
     * (oeuvre 7, id 12) against stored [(7,11),(7,12)] gives (7,12). Against [(7,11),(7,13)] it
     * gives the first match, (7,11). A null or empty list, or no match, gives null.
     */
    public Book matchDbBooksWithSerieBook(Book book, ArrayList<Book> dbBooks){
        Book result=null;
        if(dbBooks!=null && dbBooks.size()>0){
            for (Book mc_book : dbBooks) {
                if (mc_book.oeuvre_id.compareTo(book.oeuvre_id) == 0) {
                    // same edition: exact match
                    if (mc_book.id.compareTo(book.id) == 0) {
                        result = mc_book;
                        break;
                    }
                    if (result == null) {
                        result = mc_book;
                    }
                }
            }
        }
        return result;
    }


    public void loadAlbumsData(){
        // Parses the books only on the first call. Later calls reuse the list, including entries
        // replaced by collection books on an earlier call.
        if(books==null) books = getBooks();
        ArrayList<Book> mCollection_books = MyCollectionItem.getBooksOfSerie(id);
        ArrayList<String> wishlist_books = MyWishlistItem.getBookIdOfSerie(id);
        ArrayList<String> readlist_books = MyReadItem.getBookIdOfSerie(id);

        // Counters are reset so that repeated calls recompute them rather than add to them.
        inCollectionCount=0;
        inWishlistCount=0;
        inReadlistCount=0;
        inCollectionCount_tomed=0;
        inWishlistCount_tomed=0;
        for(int i=0; i<books.size(); i++){
            Book book = books.get(i);

            // check if it is in collection
            Book inCollection = matchDbBooksWithSerieBook(book, mCollection_books);
            if (inCollection != null) {
                // book is already in collection
                book = inCollection;
                book.inCollection = "1";

                // The serie book is replaced in the cached list by the user's collection copy. The
                // wishlist and readlist checks below then use that copy's id.
                books.set(i,book);

                inCollectionCount = inCollectionCount + 1;
                if(book.hasValidTome())
                    inCollectionCount_tomed = inCollectionCount_tomed + 1;

            } else {
                book.inCollection = "0";
            }

            // check if it is in wishlist
            if (wishlist_books.contains(book.id)) {
                book.inWishlist = "1";

                inWishlistCount = inWishlistCount + 1;
                if(book.hasValidTome())
                    inWishlistCount_tomed = inWishlistCount_tomed + 1;
            } else {
                book.inWishlist = "0";
            }

            // check if it is the readlist
            if (readlist_books.contains(book.id)) {
                book.inReadlist = "1";

                inReadlistCount = inReadlistCount + 1;
            } else {
                book.inReadlist = "0";
            }
        }
    }

    /**
     * With no record, getOrCreate finds or makes the row from this object; otherwise the existing
     * row is updated from the fields. The row is saved before the synopsis block.
     */
    public void full_save() {
        if (record == null) {
            record = DB_Mt_Serie.getOrCreate(this);
        } else {
            record.update(this);
        }
        record.save();

        if (synopsis != null) synopsis.full_save();
    }

    /**
     * Loads the synopsis from record only once; the block is cached in the field. When record is
     * null, the field is returned as it is.
     */
    public Block getSynopsis() {
        if (synopsis == null) {
            if (record != null) {
                DB_Block db_block = record.getSynopsis();
                if (db_block != null)
                    synopsis = new Block(db_block);
            }
        }
        return synopsis;
    }

    public String getImage() {
        return getSerieImage(id,type);
    }

    /**
     * When a planche exists, the last cover is preferred, otherwise the first. Example: planche
     * set, last_cover empty and first_cover set gives first_cover. Returns "" when both covers are
     * empty.
     */
    public String getParallaxImage() {
        if (!Utils.isNullOrEmpty(planche)) {
            if (!Utils.isNullOrEmpty(last_cover)) return last_cover;
            else if (!Utils.isNullOrEmpty(first_cover)) return first_cover;
        } else {
            if (!Utils.isNullOrEmpty(first_cover)) return first_cover;
            else if (!Utils.isNullOrEmpty(last_cover)) return last_cover;
        }
        return "";
    }

    /**
     * Priority is planche, then last cover, then first cover, and "" when all are empty.
     */
    public String getCoverImage() {
        if (!Utils.isNullOrEmpty(planche)) return planche;
        else if (!Utils.isNullOrEmpty(last_cover)) return last_cover;
        else if (!Utils.isNullOrEmpty(first_cover)) return first_cover;
        return "";
    }

    /**
     * The id is trimmed and parsed, so " 042 " becomes 42 and the path ends in "ser/42.png" for a
     * normal series or "os/42.png" for a one-shot. A non-numeric id, or any other type, gives "".
     */
    public static String getSerieImage(String serieId, int type) {
        serieId=serieId.trim();
        try {
            int id=Integer.parseInt(serieId);

            String ref = null;
            if(type==DB_Mt_Serie.TYPE_NORMAL) ref = "ser";
            else if (type==DB_Mt_Serie.TYPE_ONESHOT) ref = "os";

            if(ref!=null)
                return "https://www.images.culturebd.com/red/vig/" + ref + "/" + id + ".png";
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return "";
    }

    public float getPressRating() {
        return Utils.getNotNullFloat(rate_press);
    }

    /**
     * Replaces the album text and drops the books parsed from the old one.
     */
    public void setAlbums(String albums) {
        this.albums = albums;
        books = null;
    }

    public boolean recordLoaded() {
        return (record != null);
    }

    /**
     * Parsing stops at the first JSON error. Books read before the error stay in the list, and
     * that partial list is cached until setAlbums clears it.
     */
    public ArrayList<Book> getBooks() {
        if(books==null) {
            books = new ArrayList<>();
            JSONArray books_array = null;
            try {
                books_array = new JSONArray(albums);
                for (int i = 0; i < books_array.length(); i++) {
                    JSONObject book_obj = books_array.getJSONObject(i);

                    Book book = new Book();
                    book.loadFromJsonObject(book_obj);
                    books.add(book);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return books;
    }

    public int isFollowed(){
        if(is_followed==null) return  UNKNOWN;
        else if(isTrue(is_followed)) return FOLLOWED;
        else return NOT_FOLLOWED;
    }

    /**
     * Searches by id and type only when no record is held. A record that is found stays held for
     * later full_save calls.
     */
    public boolean loadRecordIfExist(){
        if(record==null) record=DB_Mt_Serie.find(id,type);
        return  (record!=null);
    }

    /**
     * Reads the synopsis field directly, so it does not trigger the lazy load in getSynopsis. It
     * gives "" when there is no synopsis or no detail.
     */
    public String str_getResume() {
        if (synopsis != null) {
            if(synopsis.detail!=null){
                return getStrippedHtmlBlock(synopsis.detail.html);
            }

        }
        return "";
    }
}
