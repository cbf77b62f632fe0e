/*
 * Models one collection entry for a book, with price, place, edition flags, comments, tags and the
 * book itself. It moves the entry between JSON, a DB_My_Collection_Item row and fields. loadFromDB
 * and the id constructor keep the row in record so that getBook can fetch the book lazily, and
 * full_save writes the tags, then the item, then the book. The static finders run raw SQL through
 * Model.getDB to list item ids by book or oeuvre, and the books, oeuvre ids or book ids held
 * within a serie.
 */
package com.ixdatix.culturebd.models;

import android.database.sqlite.SQLiteDatabase;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_Tag;
import com.orm.util.SugarCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionItem extends MyDBItem {
    public String first_edition;
    public String reprint;
    public String comments;
    public String offered;
    public String price;
    public String placeID;
    /**
     * Filled from the DB row or from the JSON tags array; when it is non-null, full_save replaces
     * the stored tags with these.
     */
    public ArrayList<Tag> tags;
    /**
     * Text of a JSON array holding the labels of at most the first MAX_TAGS_IN_SUMMARY tags, built
     * by full_save.
     */
    public String tag_summary;

    /**
     * The row this item was loaded from, through which getBook reads the book. It is null for
     * items built from JSON or with the no-arg constructor.
     */
    private DB_My_Collection_Item record;

    private static final int MAX_TAGS_IN_SUMMARY = 5;

    /**
     * When no row has this id, the fields stay unset and recordLoaded returns false.
     */
    public MyCollectionItem(long db_id) {
        DB_My_Collection_Item db_item = DB_My_Collection_Item.findById(DB_My_Collection_Item.class, db_id);
        record = db_item;
        if (db_item != null) {
            loadFromDB(db_item);
        }
    }

    public MyCollectionItem(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public MyCollectionItem() {

    }

    public MyCollectionItem(DB_My_Collection_Item db_my_collection_item) {
        loadFromDB(db_my_collection_item);
    }

    /**
     * book must be set, since its JSON is nested under "album". tags and tag_summary are not
     * written.
     */
    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", Utils.notNullString(id));
            ret.put("albID", Utils.notNullString(book_id));
            ret.put("price", Utils.notNullString(price));
            ret.put("placeID", Utils.notNullString(placeID));
            ret.put("offered", Utils.notNullString(offered));
            ret.put("first_edition", Utils.notNullString(first_edition));
            ret.put("reprint", Utils.notNullString(reprint));
            ret.put("comments", Utils.notNullString(comments));
            ret.put("created_at", Utils.notNullString(created_at));
            ret.put("updated_at", Utils.notNullString(updated_at));
            ret.put("deleted", Utils.notNullString(deleted));
            ret.put("album", book.toJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void loadFromDB(DB_My_Collection_Item db_my_collection_item) {
        // Set before anything else, because getBook at the end falls back to record when book is
        // still null.
        record = db_my_collection_item;

        id = db_my_collection_item.getId() + "";
        book_id = db_my_collection_item.book_id + "";
        price = db_my_collection_item.price;
        placeID = db_my_collection_item.placeID;
        offered = db_my_collection_item.offered;
        // Rows read from the local table are always treated as not deleted.
        deleted = "0";
        first_edition = db_my_collection_item.first_edition;
        reprint = db_my_collection_item.reprint;
        comments = db_my_collection_item.comments;
        created_at = db_my_collection_item.created_at;
        updated_at = db_my_collection_item.updated_at;

        tag_summary = db_my_collection_item.tag_summary;

        List<DB_Tag> db_tags = db_my_collection_item.getTags();
        tags = new ArrayList<>();
        // Rebuilds tags from the row's DB_Tag list, in the same order.
        for (int i = 0; i < db_tags.size(); i++) {
            Tag tag = new Tag();
            tag.loadFromDB(db_tags.get(i));
            tags.add(tag);
        }

        book = getBook();
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {
        id = Utils.notNullJsonString(obj, "id", "");
        book_id = Utils.notNullJsonString(obj, "albID", "");
        price = Utils.notNullJsonString(obj, "price", "");
        placeID = Utils.notNullJsonString(obj, "placeID", "");
        offered = Utils.notNullJsonString(obj, "offered", "");
        first_edition = Utils.notNullJsonString(obj, "first_edition", "");
        reprint = Utils.notNullJsonString(obj, "reprint", "");
        comments = Utils.notNullJsonString(obj, "comments", "");
        created_at = Utils.notNullJsonString(obj, "created_at", "");
        updated_at = Utils.notNullJsonString(obj, "updated_at", "");
        // Unlike the other keys, a missing deleted flag defaults to "0".
        deleted = Utils.notNullJsonString(obj, "deleted", "0");

        JSONObject jsonAlbum = Utils.getNullableJsonObject(obj, "album");
        // Without an album object, book keeps its previous value.
        if (jsonAlbum != null) {
            book = new Book(jsonAlbum);
        }

        tags = new ArrayList<>();
        JSONArray jsonTags = Utils.getNotNullJsonArray(obj, "tags");
        // The loop needs a non-null array from getNotNullJsonArray; a non-object entry is logged
        // and skipped on its own.
        for (int i = 0; i < jsonTags.length(); i++) {
            try {
                JSONObject jsonTag = jsonTags.getJSONObject(i);
                Tag tag = new Tag();
                tag.loadFromJsonObject(jsonTag);
                tags.add(tag);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Null data gives an empty list; entries that are not objects are logged and left out.
     */
    public static ArrayList<MyCollectionItem> parseData(JSONArray data) {
        ArrayList<MyCollectionItem> ret = new ArrayList<MyCollectionItem>();
        if (data != null) for (int i = 0; i < data.length(); i++) {
            try {

                JSONObject jsonObject = data.getJSONObject(i);

                MyCollectionItem item = new MyCollectionItem();
                item.loadFromJsonObject(jsonObject);

                ret.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A JSONException is ignored, so the result may be only partly filled. Null fields are left
     * out, because put with a null value removes the key. The rate comes from the book, fetched
     * through getBook.
     */
    public JSONObject getBookDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("price", price);
            json.put("rate", getBook().rate_mine);
            json.put("placeID", placeID);
            json.put("offered", offered);
            json.put("first_edition", first_edition);
            json.put("reprint", reprint);
            json.put("comments", comments);

        } catch (JSONException e) {
        }

        return json;
    }

    /**
     * Lazy: the first call builds a Book from the record's book, and later calls return the cached
     * one. An item that got its book from JSON never touches record.
     */
    public Book getBook() {
        if(book == null) {
            book = new Book(record.getBook());
        }
        return book;
    }

    public void delete(){
        new DB_My_Collection_Item(this).delete();
    }

    /**
     * Order matters: the summary is rebuilt before the item row is saved, so the row carries it.
     * With 7 tags, all 7 are saved but only the first 5 labels go into tag_summary. A null tag
     * list leaves the stored tags and the summary as they were.
     */
    public void full_save() {

        if(tags != null) {
            // Clears the tag rows whose BIBLIOCOLLECTIONID is this item's id first, so tags
            // removed in memory do not stay in the database.
            DB_Tag.deleteAll(DB_Tag.class, "BIBLIOCOLLECTIONID = ?", id);
            tag_summary = "";
            JSONArray ar = new JSONArray();
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                if (i < MAX_TAGS_IN_SUMMARY) {
                    ar.put(tag.libl);
                }

                tag.full_save();
            }

            tag_summary = ar.toString();
        }
        new DB_My_Collection_Item(this).save();

        if(book != null) {
            book.full_save();
        }
    }

    @Override
    public boolean recordLoaded() {
        return record != null;
    }

    /**
     * Returns the ids of the collection items for the given book, lowest id first; no match gives
     * an empty list. The cursor is closed in finally even if reading fails.
     */
    public static List<Long> findIdsWithBookId(String id_) {
        List<Long> list_longs = new ArrayList<Long>();
        SQLiteDatabase db = getDB();
        String query = "SELECT DBMYCOLLECTIONITEM.ID FROM DBMYCOLLECTIONITEM WHERE DBMYCOLLECTIONITEM.BOOKID = ? " +
                "ORDER BY DBMYCOLLECTIONITEM.ID ";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_}));
        /* need to iterate over the content and map to the objects */
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    list_longs.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }

        return list_longs;

    }


    /**
     * Picks one item among all copies of the oeuvre's books: the book with the largest
     * EDITIONORIGINAL value wins, and ties go to the lowest item id. It returns -1 when nothing
     * matches.
     */
    public static long findIdWithOeuvreId(String id_) {
        SQLiteDatabase db = getDB();
        String query = "SELECT DBMYCOLLECTIONITEM.ID FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID WHERE DBBOOK.OEUVREID = ? " +
                "ORDER BY DBBOOK.EDITIONORIGINAL DESC, DBMYCOLLECTIONITEM.ID LIMIT 1";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_}));
        long ret = -1;
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                ret = c.getLong(0);
            }
        }

        c.close();
        return ret;


    }

    /**
     * Same join and order as findIdWithOeuvreId, but it returns every matching id instead of only
     * the first.
     */
    public static List<Long> findIdsWithOeuvreId(String id_) {
        List<Long> list_longs = new ArrayList<Long>();
        SQLiteDatabase db = getDB();
        String query = "SELECT DBMYCOLLECTIONITEM.ID FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID WHERE DBBOOK.OEUVREID = ? " +
                "ORDER BY DBBOOK.EDITIONORIGINAL DESC, DBMYCOLLECTIONITEM.ID ";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_}));
        /* need to iterate over the content and map to the objects */
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    list_longs.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }

        return list_longs;

    }

    /**
     * Collects the books held in a serie, limited to DBOEUVRE.TYPE "1". Columns are renamed to the
     * BDE_ALB_* and couv keys, each row becomes a JSON object of string values, and the array goes
     * through Book.parseData. No rows gives null, not an empty list.
     */
    public static ArrayList<Book> getBooksOfSerie(String id_serie) {
        SQLiteDatabase db = getDB();
        // DISTINCT covers the whole row, not just the id in parentheses. Since every column comes
        // from DBBOOK, a book held as several collection items yields one row.
        String query = "SELECT DISTINCT(DBBOOK.ID) as BDE_ALB_ID, DBBOOK.OEUVREID as BDE_ALB_OEU_ID, DBBOOK.TOME as BDE_ALB_TOM," +
                "DBBOOK.RELEASEDATE as BDE_ALB_DAT_PRT,DBBOOK.TITLE as BDE_ALB_NOM,DBBOOK.IMAGE160 as couv " +
                "FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID " +
                "INNER JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID WHERE DBOEUVRE.SERIEID = ? AND DBOEUVRE.TYPE = ? ";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_serie, "1"}));
        JSONArray data = new JSONArray();
        try {
            if (c.moveToFirst()) {
                do {
                    try {
                        JSONObject json = new JSONObject();
                        for (String key : c.getColumnNames()) {
                            json.put(key, c.getString(c.getColumnIndex(key)));
                        }
                        data.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        if (data.length() > 0) {
            return Book.parseData(data);
        } else {
            return null;
        }
    }

    /**
     * Returns the distinct ids of the held oeuvres in the serie with TYPE "1". There is no ORDER
     * BY, so the order is whatever SQLite returns.
     */
    public static ArrayList<String> getOeuvreIdOfSerie(String id_serie) {
        ArrayList<String> list_ids = new ArrayList<String>();
        SQLiteDatabase db = getDB();
        String query = "SELECT DISTINCT(DBOEUVRE.ID) FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID " +
                "INNER JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID WHERE DBOEUVRE.SERIEID = ? AND DBOEUVRE.TYPE = ? ";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_serie, "1"}));
        try {
            while (c.moveToNext()) {
                list_ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }

        return list_ids;

    }

    /**
     * Same filter as getOeuvreIdOfSerie, but it returns distinct book ids instead.
     */
    public static ArrayList<String> getBookIdOfSerie(String id_serie) {
        ArrayList<String> list_ids = new ArrayList<String>();
        SQLiteDatabase db = getDB();
        String query = "SELECT DISTINCT(DBBOOK.ID) FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID " +
                "INNER JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID WHERE DBOEUVRE.SERIEID = ? AND DBOEUVRE.TYPE = ? ";
        SugarCursor c = new SugarCursor(db.rawQuery(query, new String[]{id_serie, "1"}));
        try {
            while (c.moveToNext()) {
                list_ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }

        return list_ids;

    }
}
