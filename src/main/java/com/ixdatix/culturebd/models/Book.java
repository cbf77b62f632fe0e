/*
 * Represents one comic album, filled from either of two JSON shapes sent by the server or from a
 * local DB_Book row, and turned back into the long-key JSON form by toJsonObject. The complete
 * flag records whether the full detail was loaded. While it is false, the getters for publisher,
 * collection, format, synopsis and oeuvre fill missing objects from the cached record. Membership
 * in the user's collection, wishlist and read list is taken from the server values when present,
 * otherwise looked up in local tables and cached as "1" or "0". full_save writes the album row and
 * then each related object that is set.
 */
package com.ixdatix.culturebd.models;

import android.database.Cursor;
import android.net.Uri;

import com.ixdatix.culturebd.components.DateHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Block;
import com.ixdatix.culturebd.models.db.DB_Book;
import com.ixdatix.culturebd.models.db.DB_Collection;
import com.ixdatix.culturebd.models.db.DB_Format;
import com.ixdatix.culturebd.models.db.DB_Lieu;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;
import com.ixdatix.culturebd.models.db.DB_Oeuvre;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book extends Model {
    /**
     * True only after loadFromJsonObject read the long-key form with a BDE_ALB_EAN key; while
     * true, the lazy getters never query the database.
     */
    public boolean complete;
    /**
     * Local row the book came from. The lazy getters read this field directly, so a book built
     * from JSON has no DB fallback unless getRecord() was called first.
     */
    private DB_Book record;
    public String oeuvre_id;
    public Oeuvre oeuvre;
    public String title;
    public String release_date;
    public String impression_date;
    public String depot_legal;
    public String pages;
    public String price;
    public String url;
    public String isbn;
    public String ean;
    public String tome;
    public String created_at;
    public String updated_at;
    public String edition_original;
    public String edition_broche;
    public String edition_limite;
    public String hors_serie;
    public String integral;
    public String cycle;
    public String autoedit;
    public String preview_indicator;
    public String rate_intern;
    public String rate_mine;
    public String rate_press;
    public String rate_reader;
    public String image_160;
    public String image_original;
    public String detail;
    public String publisher_id;
    public Lieu publisher;
    public String collection_id;
    public Collection collection;
    public String format_id;
    public Format format;
    public String synopsis_id;
    public Block synopsis;
    public CbdReview cbd_review;
    public String langue_id;
    /**
     * JSON array text, kept as a string so it can be stored in DB_Book and parsed again in
     * toJsonObject.
     */
    public String preview_imgs;
    /**
     * JSON object text, parsed on demand by getBandeAnnonce and toJsonObject.
     */
    public String bande_annonce;
    public String serie_prev_book;
    public String serie_next_book;
    public String serie_is_followed;
    public ArrayList<Jeu> relatedGame;
    /**
     * Raw text of the "affiliate" object, checked by hasValidAffiliate.
     */
    public String affiliateJson;
    /**
     * Server flags from the short JSON form; when empty, the matching getters replace them with a
     * local lookup result.
     */
    public String inCollection;
    public String inReadlist;
    public String inWishlist;

    public Book(JSONObject obj) {
        this.loadFromJsonObject(obj);
    }

    public Book(DB_Book dbB) {
        this.loadFromDBBook(dbB);
    }

    public Book() {}

    /**
     * If no row has this id, the book keeps its default field values, including a null
     * relatedGame.
     */
    public Book(long dbBookId) {
        DB_Book db = DB_Book.findById(DB_Book.class, dbBookId);
        if (db != null) {
            this.loadFromDBBook(db);
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("BDE_ALB_ID", this.id);
            json.put("BDE_ALB_NOM", this.title);
            json.put("BDE_ALB_DAT_PRT", this.release_date);
            json.put("BDE_ALB_DAT_IMP", this.impression_date);
            json.put("BDE_ALB_DAT_DEP_LEG", this.depot_legal);
            json.put("BDE_ALB_NBR_PAG", this.pages);
            json.put("BDE_ALB_PRX", this.price);
            json.put("BDE_ALB_URL_SITE", this.url);
            json.put("BDE_ALB_ISBN", this.isbn);
            json.put("BDE_ALB_EAN", this.ean);
            json.put("BDE_ALB_TOM", this.tome);
            json.put("created_at", this.created_at);
            json.put("updated_at", this.updated_at);
            json.put("BDE_ALB_IND_EDT_ORI", this.edition_original);
            json.put("BDE_ALB_IND_EDT_BCH", this.edition_broche);
            json.put("BDE_ALB_IND_EDT_LMT", this.edition_limite);
            json.put("BDE_ALB_IND_HRS_SER", this.hors_serie);
            json.put("BDE_ALB_IND_INT", this.integral);
            json.put("BDE_ALB_CYC", this.cycle);
            json.put("BDE_ALB_IND_AUTO_EDT", this.autoedit);
            json.put("BDE_ALB_IND_PRV", this.preview_indicator);
            json.put("BDE_ALB_LNG_ID", this.langue_id);
            json.put("BDE_ALB_LIE_ID", this.publisher_id);
            json.put("BDE_ALB_COL_ID", this.collection_id);
            json.put("BDE_ALB_FAL_ID", this.format_id);
            json.put("BDE_ALB_OEU_ID", this.oeuvre_id);
            json.put("BDE_ALB_INF_EDT", this.detail);
            json.put("serie_prev_book", this.serie_prev_book);
            json.put("serie_next_book", this.serie_next_book);
            json.put("serie_is_followed", this.serie_is_followed);

            JSONObject notes = new JSONObject();
            notes.put("interne", this.rate_intern);
            notes.put("myNote", this.rate_mine);
            notes.put("presse", this.rate_press);
            notes.put("lecteur", this.rate_reader);
            json.put("notes", notes);

            JSONObject images = new JSONObject();
            images.put("160", this.image_160);
            images.put("original", this.image_original);
            json.put("images", images);

            if (this.publisher != null) json.put("publisher", this.publisher.toJsonObject());
            if (this.collection != null) json.put("collection", this.collection.toJsonObject());
            if (this.format != null) json.put("format", this.format.toJsonObject());
            if (this.oeuvre != null) json.put("oeuvre", this.oeuvre.toJsonObject());
            if (this.synopsis != null) json.put("synopsis", this.synopsis.toJsonObject());
            if (this.cbd_review != null) json.put("cbd_review", this.cbd_review.toJsonObject());

            // Has its own catch so that a missing or malformed preview string only leaves out
            // "preview", not the keys written after it.
            try {
                json.put("preview", new JSONArray(Utils.notNullString(this.preview_imgs)));
            } catch (JSONException e) {}

            // A JSONException here is swallowed by the outer catch. The object is returned with
            // every key written before this line.
            json.put("bande_annonce", new JSONObject(Utils.notNullString(this.bande_annonce)));
        } catch (JSONException e) {}
        return json;
    }

    public void loadFromDBBook(DB_Book dbB) {
        // Order matters: record must be set before the getters below, and complete must be false,
        // or they would not fill the related objects from the row.
        this.relatedGame = new ArrayList<>();
        this.complete = false;
        this.record = dbB;
        // The row's numeric id is turned into text because the model keeps every id as a string.
        this.id = "" + dbB.getId();
        this.title = dbB.title;
        this.release_date = dbB.release_date;
        this.impression_date = dbB.impression_date;
        this.depot_legal = dbB.depot_legal;
        this.pages = dbB.pages;
        this.price = dbB.price;
        this.url = dbB.url;
        this.isbn = dbB.isbn;
        this.ean = dbB.ean;
        this.tome = dbB.tome;
        this.created_at = dbB.created_at;
        this.updated_at = dbB.updated_at;
        this.edition_original = dbB.edition_original;
        this.edition_broche = dbB.edition_broche;
        this.edition_limite = dbB.edition_limite;
        this.hors_serie = dbB.hors_serie;
        this.integral = dbB.integral;
        this.cycle = dbB.cycle;
        this.autoedit = dbB.autoedit;
        this.preview_indicator = dbB.preview_indicator;
        this.rate_intern = dbB.rate_intern;
        this.rate_mine = dbB.rate_mine;
        this.rate_press = dbB.rate_press;
        this.rate_reader = dbB.rate_reader;
        this.image_160 = dbB.image_160;
        this.image_original = dbB.image_original;
        this.detail = dbB.detail;
        this.serie_is_followed = dbB.serie_is_followed;
        this.preview_imgs = dbB.preview_imgs;
        this.bande_annonce = dbB.bande_annonce;
        this.publisher_id = "" + dbB.publisher_id;
        this.collection_id = "" + dbB.collection_id;
        this.format_id = "" + dbB.format_id;
        this.oeuvre_id = "" + dbB.oeuvre_id;
        this.langue_id = "" + dbB.langue_id;
        this.synopsis_id = "" + dbB.synopsis_id;
        this.oeuvre = this.getOeuvre();
        this.publisher = this.getPublisher();
        this.format = this.getFormat();
        this.synopsis = this.getSynopsis();
        this.collection = this.getCollection();
        // A row gives no review data, so an empty CbdReview is used and toJsonObject still writes
        // a "cbd_review" entry.
        this.cbd_review = new CbdReview();
    }

    public Uri getCouvertureUri() {
        return this.getCouvertureUri(false);
    }

    /**
     * Picks image_original when hires is true and image_160 otherwise. The other size is never
     * used as a fallback: if the chosen URL is null, the Uri parsed from an empty string is
     * returned.
     */
    public Uri getCouvertureUri(boolean hires) {
        Uri res = Uri.parse("");
        if (hires && this.image_original != null) {
            res = Uri.parse(this.image_original);
        }

        if (!hires && this.image_160 != null) {
            res = Uri.parse(this.image_160);
        }

        return res;
    }

    public float getPressRating() {
        return Utils.getNotNullFloat(this.rate_press);
    }

    public float getMineRating() {
        return Utils.getNotNullFloat(this.rate_mine);
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {
        // Reset first, so a reused instance never keeps games from an earlier load.
        this.relatedGame = new ArrayList<>();

        this.id = Utils.notNullJsonString(obj, "BDE_ALB_ID", "");
        if (Utils.isNullOrEmpty(this.id)) {
            // Short form (search results / lists)
            this.id = Utils.notNullJsonString(obj, "id", "");
            this.oeuvre_id = Utils.notNullJsonString(obj, "oeuvre_id", "");
            this.title = Utils.notNullJsonString(obj, "title", "");
            this.tome = Utils.notNullJsonString(obj, "tome", "");

            String serieName = Utils.notNullJsonString(obj, "serie", "");
            // The short form only gives a series name, so a bare Oeuvre/Serie pair is built.
            // getDisplayedTitle can then prefix the name.
            if (!Utils.isNullOrEmpty(serieName)) {
                this.oeuvre = new Oeuvre();
                this.oeuvre.id = this.oeuvre_id;
                this.oeuvre.serie = new Serie();
                this.oeuvre.serie.name = serieName;
            }

            this.rate_press = Utils.notNullJsonString(obj, "rate");

            this.inCollection = Utils.notNullJsonString(obj, "inCollection", "");
            this.inWishlist = Utils.notNullJsonString(obj, "inWishlist", "");
            this.inReadlist = Utils.notNullJsonString(obj, "inReadlist", "");
            this.url = Utils.notNullJsonString(obj, "url", "");
            this.image_160 = Utils.notNullJsonString(obj, "image_url", "");
            this.complete = false;
        } else {
            this.title = Utils.notNullJsonString(obj, "BDE_ALB_NOM", "");
            this.tome = Utils.notNullJsonString(obj, "BDE_ALB_TOM", "");
            this.release_date = Utils.notNullJsonString(obj, "BDE_ALB_DAT_PRT", "");
            this.oeuvre_id = Utils.notNullJsonString(obj, "BDE_ALB_OEU_ID", "");

            // Image key of the long form. If an "images" object follows, its "160" entry
            // overwrites it.
            this.image_160 = Utils.notNullJsonString(obj, "couv", "");

            // Full detail is only present when the EAN is sent
            if (obj.has("BDE_ALB_EAN")) {
                this.impression_date = Utils.notNullJsonString(obj, "BDE_ALB_DAT_IMP", "");
                this.depot_legal = Utils.notNullJsonString(obj, "BDE_ALB_DAT_DEP_LEG", "");
                this.pages = Utils.notNullJsonString(obj, "BDE_ALB_NBR_PAG", "");
                this.price = Utils.notNullJsonString(obj, "BDE_ALB_PRX", "");
                this.url = Utils.notNullJsonString(obj, "BDE_ALB_URL_SITE", "");
                this.isbn = Utils.notNullJsonString(obj, "BDE_ALB_ISBN", "");
                this.ean = Utils.notNullJsonString(obj, "BDE_ALB_EAN", "");
                this.created_at = Utils.notNullJsonString(obj, "created_at", "");
                this.updated_at = Utils.notNullJsonString(obj, "updated_at", "");
                this.edition_original = Utils.notNullJsonString(obj, "BDE_ALB_IND_EDT_ORI", "");
                this.edition_broche = Utils.notNullJsonString(obj, "BDE_ALB_IND_EDT_BCH", "");
                this.edition_limite = Utils.notNullJsonString(obj, "BDE_ALB_IND_EDT_LMT", "");
                this.hors_serie = Utils.notNullJsonString(obj, "BDE_ALB_IND_HRS_SER", "");
                this.integral = Utils.notNullJsonString(obj, "BDE_ALB_IND_INT", "");
                this.cycle = Utils.notNullJsonString(obj, "BDE_ALB_CYC", "");
                this.autoedit = Utils.notNullJsonString(obj, "BDE_ALB_IND_AUTO_EDT", "");
                this.preview_indicator = Utils.notNullJsonString(obj, "BDE_ALB_IND_PRV", "");
                this.detail = Utils.notNullJsonString(obj, "BDE_ALB_INF_EDT");

                this.serie_next_book = Utils.notNullJsonString(obj, "serie_next_book");
                this.serie_prev_book = Utils.notNullJsonString(obj, "serie_prev_book");
                this.serie_is_followed = Utils.notNullJsonString(obj, "serie_is_followed");

                // Each nested object replaces its id field with the id of the parsed object, so
                // the id and the object always agree.
                JSONObject objPublisher = Utils.getNullableJsonObject(obj, "publisher");
                if (objPublisher != null) {
                    this.publisher = new Lieu(objPublisher);
                    this.publisher_id = this.publisher.id;
                }

                JSONObject objCollection = Utils.getNullableJsonObject(obj, "collection");
                if (objCollection != null) {
                    this.collection = new Collection(objCollection);
                    this.collection_id = this.collection.id;
                }

                JSONObject objFormat = Utils.getNullableJsonObject(obj, "format");
                if (objFormat != null) {
                    this.format = new Format(objFormat);
                    this.format_id = this.format.id;
                }

                JSONObject objSynopsis = Utils.getNullableJsonObject(obj, "synopsis");
                if (objSynopsis != null) {
                    this.synopsis = new Block(objSynopsis);
                    this.synopsis_id = this.synopsis.id;
                }

                JSONObject objOeuvre = Utils.getNullableJsonObject(obj, "oeuvre");
                if (objOeuvre != null) {
                    this.oeuvre = new Oeuvre(objOeuvre);
                    this.oeuvre_id = this.oeuvre.id;
                }

                JSONObject objCbdReview = Utils.getNullableJsonObject(obj, "cbd_review");
                if (objCbdReview != null) {
                    this.cbd_review = new CbdReview();
                    this.cbd_review.loadFromJsonObject(objCbdReview);
                }

                JSONObject objNotes = Utils.getNullableJsonObject(obj, "notes");
                if (objNotes != null) {
                    this.rate_intern = Utils.notNullJsonString(objNotes, "interne");
                    this.rate_mine = Utils.notNullJsonString(objNotes, "myNote");
                    this.rate_press = Utils.notNullJsonString(objNotes, "presse");
                    this.rate_reader = Utils.notNullJsonString(objNotes, "lecteur");
                }

                JSONObject objImages = Utils.getNullableJsonObject(obj, "images");
                if (objImages != null) {
                    this.image_original = Utils.notNullJsonString(objImages, "original");
                    this.image_160 = Utils.notNullJsonString(objImages, "160");
                }

                // The getNotNull helpers are used so these strings can be parsed later even when
                // the server leaves the keys out.
                this.preview_imgs = Utils.getNotNullJsonArray(obj, "preview").toString();
                this.bande_annonce = Utils.getNotNullJsonObject(obj, "bande_annonce").toString();

                JSONArray relatedGameArray = Utils.getNotNullJsonArray(obj, "related_game");
                // relatedGame keeps the empty list from the start of the method when the array has
                // no items.
                if (relatedGameArray.length() > 0) {
                    this.relatedGame = Jeu.parse(relatedGameArray);
                }
                this.affiliateJson = Utils.getNotNullJsonObject(obj, "affiliate").toString();

                this.complete = true;
            } else {
                this.complete = false;
            }
        }
    }

    /**
     * Example: title "Le Retour", series "Astérix", tome "3" gives "Astérix - Tome 3". With title
     * "Astérix et Cléopâtre" the series is dropped, because the title already contains it
     * case-insensitively, and the title alone is returned. If title, series and tome are all empty
     * but a release date exists, the date form is used instead.
     */
    public String getDisplayedTitle() {
        String serie = null;
        if (this.oeuvre != null && this.oeuvre.serie != null) {
            serie = this.oeuvre.serie.name;
        }
        if (serie != null && this.title.toLowerCase().contains(serie.toLowerCase())) {
            serie = null;
        }
        if (Utils.isNullOrEmpty(this.title) && Utils.isNullOrEmpty(serie) && Utils.isNullOrEmpty(this.tome) && !Utils.isNullOrEmpty(this.release_date)) {
            return this.getDisplayedTitle(this.release_date);
        }
        return getDisplayedTitle(this.title, serie, this.tome);
    }

    public String getMonthYearReleaseDate() {
        return new DateHelper().getMonthYearDate(this.release_date);
    }

    /**
     * Builds the text from this.release_date through getMonthYearReleaseDate, not from the
     * argument. When both the date text and the publisher name are non-empty, "(publisher)" is
     * added on a new line.
     */
    public String getDisplayedTitle(String date) {
        String res = getMonthYearReleaseDate();
        if (!Utils.isNullOrEmpty(res) && this.publisher != null && !Utils.isNullOrEmpty(this.publisher.name)) {
            res += "\n(" + this.publisher.name + ")";
        }
        return res;
    }

    /**
     * Without a series the bare title is returned. Without a tome the result is "series - title".
     * Otherwise the tome replaces the title entirely.
     */
    public static String getDisplayedTitle(String title, String serie, String tome) {
        if (Utils.isNullOrEmpty(serie)) {
            return title;
        }

        if (Utils.isNullOrEmpty(tome)) {
            return serie + " - " + title;
        }

        return serie + " - Tome " + tome;
    }

    /**
     * Returns an empty list for a null array. Any element that is not a JSON object is logged and
     * skipped, so the result can be shorter than the input.
     */
    public static ArrayList<Book> parseData(JSONArray arr) {
        ArrayList<Book> res = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Book book = new Book();
                    book.loadFromJsonObject(arr.getJSONObject(i));
                    res.add(book);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    public static ArrayList<Book> toBookArray(List<DB_Book> dbBookList) {
        ArrayList<Book> books = new ArrayList<>();
        if (dbBookList != null) {
            for (int i = 0; i < dbBookList.size(); i++) {
                books.add(new Book(dbBookList.get(i)));
            }
        }

        return books;
    }

    /**
     * These three checks only read the local tables; they never call the server.
     */
    public static boolean isInCollec(String bookId) {
        return DB_My_Collection_Item.findByBookId(bookId) != null;
    }

    public static boolean isInWishlist(String bookId) {
        return DB_My_Wishlist_Item.findByBookId(bookId) != null;
    }

    public static boolean isInReadList(String bookId) {
        return DB_My_Read_Item.findByBookId(bookId) != null;
    }

    public DB_Book getRecord() {
        // Looked up once and then cached. An id that does not parse falls back to 0L, which is
        // used as the lookup key.
        if (this.record == null) {
            this.record = DB_Book.findById(DB_Book.class, Utils.parseLong(this.id, 0L));
        }
        return this.record;
    }

    public Lieu getPublisher() {
        // Lazy fill from the cached record only for an incomplete book. A complete book keeps
        // whatever the JSON gave, even null.
        if (this.publisher == null && !this.complete) {
            DB_Book dbBook = this.record;
            if (dbBook != null) {
                DB_Lieu dbPublisher = dbBook.getPublisher();
                if (dbPublisher != null) {
                    this.publisher = new Lieu(dbPublisher);
                }
            }
        }
        return this.publisher;
    }

    public Collection getCollection() {
        if (this.collection == null && !this.complete){
            DB_Book dbBook = this.record;
            if (dbBook != null) {
                DB_Collection dbCollection = dbBook.getCollection();
                if (dbCollection != null) {
                    this.collection = new Collection(dbCollection);
                }
            }
        }
        return this.collection;
    }

    public Format getFormat() {
        if (this.format == null && !this.complete) {
            DB_Book dbBook = this.record;
            if (dbBook != null) {
                DB_Format dbFormat = dbBook.getFormat();
                if (dbFormat != null) {
                    this.format = new Format(dbFormat);
                }
            }
        }
        return this.format;
    }

    public Block getSynopsis() {
        if (this.synopsis == null && !this.complete) {
            DB_Book dbBook = this.record;
            if (dbBook != null) {
                DB_Block dbSynopsis = dbBook.getSynopsis();
                if (dbSynopsis != null) {
                    this.synopsis = new Block(dbSynopsis);
                }
            }
        }
        return this.synopsis;
    }

    public Oeuvre getOeuvre() {
        if (this.oeuvre == null && !this.complete) {
            DB_Book dbBook = this.record;
            if (dbBook != null) {
                DB_Oeuvre dbOeuvre = dbBook.getOeuvre();
                if (dbOeuvre != null) {
                    this.oeuvre = new Oeuvre(dbOeuvre);
                }
            }
        }
        return this.oeuvre;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj.getClass() == DB_Book.class) {
            return ((DB_Book)obj).getId().longValue() == this.getId();
        }

        if (obj.getClass() != Book.class) {
            return false;
        }

        return ((Book)obj).getId() == this.getId();
    }

    public String str_getResume() {
        // Returns the synopsis HTML stripped of markup by getStrippedHtmlBlock, or an empty string
        // when there is no synopsis or no detail.
        return this.synopsis != null && this.synopsis.detail != null ? this.getStrippedHtmlBlock(this.synopsis.detail.html) : "";
    }

    public String str_getEditor() {
        return this.publisher != null ? this.publisher.name : "";
    }

    public String str_getCollection() {
        return this.collection != null ? this.collection.name : "";
    }

    public void full_save() {
        // The album row is built from this object and saved first. Each related object is then
        // saved with its own full_save only if it is set.
        DB_Book dbBook = new DB_Book(this);
        dbBook.save();

        if (this.oeuvre != null) {
            this.oeuvre.full_save();
        }

        if (this.publisher != null) {
            this.publisher.full_save();
        }

        if (this.collection != null) {
            this.collection.full_save();
        }

        if (this.format != null) {
            this.format.full_save();
        }

        if (this.synopsis != null) {
            this.synopsis.full_save();
        }
    }

    /**
     * Same size choice as getCouvertureUri, but read from a cursor's IMAGEORIGINAL and IMAGE160
     * columns, so list screens need no Book instance.
     */
    public static Uri getCouvUri(Cursor c, boolean highQuality) {
        Uri uri = Uri.parse("");
        String couvHd = c.getString(c.getColumnIndex("IMAGEORIGINAL"));
        String couvSd = c.getString(c.getColumnIndex("IMAGE160"));

        if (highQuality && couvHd != null) {
            uri = Uri.parse(couvHd);
        }

        if (!highQuality && couvSd != null) {
            uri = Uri.parse(couvSd);
        }

        return uri;
    }

    public String getInformations() {
        // Labels are added in a fixed order and each one except the last ends with a space.
        // Example: original and brochée flags set gives "Édition originale Édition brochée".
        StringBuilder builder = new StringBuilder();

        if (isTrue(this.edition_original))
            builder.append("Édition originale ");

        if (isTrue(this.edition_limite))
            builder.append("Édition limitée ");

        if (isTrue(this.hors_serie))
            builder.append("Hors-série ");

        if (isTrue(this.integral))
            builder.append("Intégrale ");

        if (isTrue(this.edition_broche))
            builder.append("Édition brochée");

        return builder.toString();
    }

    public void setFollowed(boolean val) {
        // Also written to the series, because isFollowed prefers the series value; this keeps the
        // two answers the same.
        this.serie_is_followed = val ? "true" : "false";
        if (this.oeuvre != null && this.oeuvre.serie != null) {
            this.oeuvre.serie.is_followed = this.serie_is_followed;
        }
    }

    /**
     * Returns Serie.UNKNOWN when the chosen value is null. When a series exists, its is_followed
     * wins even if it is null and the book's own field is set.
     */
    public int isFollowed() {
        String isFollowed = this.serie_is_followed;
        if (this.oeuvre != null && this.oeuvre.serie != null) {
            isFollowed = this.oeuvre.serie.is_followed;
        }

        if (isFollowed == null) {
            return Serie.UNKNOWN;
        }

        return isTrue(isFollowed) ? Serie.FOLLOWED : Serie.NOT_FOLLOWED;
    }

    public boolean hasRealSerie() {
        // A series without an id, such as the name-only one built from the short JSON form, does
        // not count. Neither does a one-shot oeuvre type.
        if (this.oeuvre == null || this.oeuvre.serie == null || this.oeuvre.serie.id == null) {
            return false;
        }

        return this.oeuvre.type != DB_Mt_Serie.TYPE_ONESHOT;
    }

    public String getPreviewImages() {
        // Null or empty becomes "[]", so callers can always parse the result as a JSON array.
        return !Utils.isNullOrEmpty(this.preview_imgs) ? this.preview_imgs : "[]";
    }

    public BandeAnnonce getBandeAnnonce() {
        // Returns null both when there is no trailer text and when the text is not a valid JSON
        // object.
        if (this.bande_annonce != null) {
            try {
                JSONObject json = new JSONObject(this.bande_annonce);
                return new BandeAnnonce(json);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getInCollection() {
        // The server flag, when present, wins. Otherwise the local lookup result is stored, so the
        // table is queried at most once for each instance.
        if (Utils.isNullOrEmpty(this.inCollection))
            this.inCollection = isInCollec(this.id) ? "1" : "0";

        return this.inCollection;
    }

    public String getInWishlist() {
        if (Utils.isNullOrEmpty(this.inWishlist))
            this.inWishlist = isInWishlist(this.id) ? "1" : "0";

        return this.inWishlist;
    }

    public String getInReadlist() {
        if (Utils.isNullOrEmpty(this.inReadlist))
            this.inReadlist = isInReadList(this.id) ? "1" : "0";

        return this.inReadlist;
    }

    /**
     * Only a positive integer counts: "3" gives true; "0", "-1", "HS" or null give false, because
     * Integer.parseInt throws NumberFormatException for null and for text that is not a number.
     */
    public boolean hasValidTome() {
        try {
            int tomeNum = Integer.parseInt(this.tome);
            return tomeNum > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns true if at least one of the three known affiliate keys holds a non-empty string. A
     * missing object, or text that does not parse, gives false.
     */
    public boolean hasValidAffiliate() {
        if (Utils.isNullOrEmpty(this.affiliateJson))
            return false;

        try {
            JSONObject objAffiliate = new JSONObject(this.affiliateJson);
            String fnacUrl = objAffiliate.has("fnac") ? objAffiliate.getString("fnac") : "";
            String culturaUrl = objAffiliate.has("cultura") ? objAffiliate.getString("cultura") : "";
            String bdfugueUrl = objAffiliate.has("bdfugue") ? objAffiliate.getString("bdfugue") : "";

            return !Utils.isNullOrEmpty(fnacUrl) || !Utils.isNullOrEmpty(culturaUrl) || !Utils.isNullOrEmpty(bdfugueUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
