/*
 * Wraps one DBMYWISHLISTITEM entry and converts it between a local DB_My_Wishlist_Item row and a
 * JSON object keyed id, albID, created_at, updated_at, deleted and album. toJsonObject and
 * full_save write it back out. A row-loaded item keeps its row in record and fetches its Book from
 * it on demand, while a JSON item takes the Book from album. The static queries run raw SQL over
 * DBMYWISHLISTITEM joined to DBBOOK and DBOEUVRE to look up entry ids by book or oeuvre, and the
 * oeuvres, book ids or books held for a serie.
 */
package com.ixdatix.culturebd.models;

import android.database.sqlite.SQLiteDatabase;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;
import com.orm.util.SugarCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishlistItem extends MyDBItem {

    /**
     * Null unless loadFromDB ran. It drives recordLoaded and is read by getBook whenever book is
     * unset.
     */
    private DB_My_Wishlist_Item record;

    public MyWishlistItem() {}

    public MyWishlistItem(JSONObject object)
    {
        this.loadFromJsonObject(object);
    }

    /**
     * Loads by primary key through Sugar's findById. On a miss, the item stays empty and
     * recordLoaded is false.
     */
    public MyWishlistItem(long dbID) {
        this.record = DB_My_Wishlist_Item.findById(DB_My_Wishlist_Item.class, dbID);
        if (this.record != null) this.loadFromDB(this.record);
    }

    public MyWishlistItem(DB_My_Wishlist_Item dbAlbum) {
        this.loadFromDB(dbAlbum);
    }

    /**
     * Uses the same keys loadFromJsonObject reads, so the output round-trips. book is required
     * because it is dereferenced directly. A JSONException is logged and the partly filled object
     * is returned.
     */
    public JSONObject toJsonObject()
    {
        JSONObject object = new JSONObject();
        try {
            object.put("id", Utils.notNullString(this.id));
            object.put("albID", Utils.notNullString(this.book_id));
            object.put("created_at", Utils.notNullString(this.created_at));
            object.put("updated_at", Utils.notNullString(this.updated_at));
            object.put("deleted", Utils.notNullString(this.deleted));
            object.put("album", this.book.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * record must be assigned before the final getBook call, which builds the Book from it. A row
     * with id 5 gives id "5". deleted is always "0" here. An existing book is kept, and the row's
     * book is then ignored.
     */
    public void loadFromDB(DB_My_Wishlist_Item dbAlbum) {
        this.record = dbAlbum;
        this.id = "" + dbAlbum.getId();
        this.book_id = "" + dbAlbum.book_id;
        this.deleted = "0";
        this.created_at = dbAlbum.created_at;
        this.updated_at = dbAlbum.updated_at;
        this.book = this.getBook();
    }

    /**
     * Absent keys become "", except deleted, which becomes "0". Without an album object, any
     * earlier book is left as it was.
     */
    public void loadFromJsonObject(JSONObject object)
    {
        this.id = Utils.notNullJsonString(object, "id", "");
        this.book_id = Utils.notNullJsonString(object, "albID", "");
        this.created_at = Utils.notNullJsonString(object, "created_at", "");
        this.updated_at = Utils.notNullJsonString(object, "updated_at", "");
        this.deleted = Utils.notNullJsonString(object, "deleted", "0");
        JSONObject rawBook = Utils.getNullableJsonObject(object, "album");
        if (rawBook != null) this.book = new Book(rawBook);
    }

    /**
     * A null array gives an empty list. Non-object elements are logged and skipped, so a
     * three-element array with one bad entry gives two items.
     */
    public static ArrayList<MyWishlistItem> parseData(JSONArray data) {
        ArrayList<MyWishlistItem> items = new ArrayList<>();
        if (data != null) {
            for (int i = 0 ; i < data.length() ; i++) {
                try {
                    MyWishlistItem item = new MyWishlistItem();
                    JSONObject object = data.getJSONObject(i);
                    item.loadFromJsonObject(object);
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Lazily wraps the row's book and caches it. When book is null, record has to be set.
     */
    public Book getBook()
    {
        if (this.book == null) this.book = new Book(this.record.getBook());
        return this.book;
    }

    @Override
    public void delete() {
        DB_My_Wishlist_Item dRecord = new DB_My_Wishlist_Item(this);
        dRecord.delete();
    }

    /**
     * Saves this entry's row, then the Book's full_save when a Book is present.
     */
    public void full_save() {
        DB_My_Wishlist_Item dRecord = new DB_My_Wishlist_Item(this);
        dRecord.save();
        if (this.book != null) this.book.full_save();
    }

    @Override
    public boolean recordLoaded() {
        return this.record != null;
    }

    /**
     * Ids are returned ascending, or as an empty list, and the finally block closes the cursor.
     */
    public static List<Long> findIdsWithBookId(String bookId) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase db = MyCollectionItem.getDB();
        String query = "SELECT " + "DBMYWISHLISTITEM.ID"
                + " FROM " + "DBMYWISHLISTITEM"
                + " WHERE " + "DBMYWISHLISTITEM.BOOKID" + " = ? "
                + " ORDER BY " + "DBMYWISHLISTITEM.ID" + " ";
        SugarCursor cursor = new SugarCursor(db.rawQuery(query, new String[] {bookId}));
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * Returns one entry id for the oeuvre, preferring the edition with the largest EDITIONORIGINAL
     * and then the smallest entry id. For example, ids 9 and 4 whose editions have values 0 and 1
     * give 4. Gives -1 when no entry matches.
     */
    public static long findIdWithOeuvreId(String oeuvreId) {
        SQLiteDatabase db = MyCollectionItem.getDB();
        String query = "SELECT " + "DBMYWISHLISTITEM.ID"
                + " FROM " + "DBMYWISHLISTITEM"
                + " INNER JOIN DBBOOK" + " on " + "DBMYWISHLISTITEM.BOOKID" + " = " + "DBBOOK.ID"
                + " WHERE DBBOOK.OEUVREID" + " = ? "
                + " ORDER BY " + "DBBOOK.EDITIONORIGINAL" + " DESC, " + "DBMYWISHLISTITEM.ID" + " LIMIT 1";
        SugarCursor cursor = new SugarCursor(db.rawQuery(query, new String[] {oeuvreId}));
        long result = -1;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    /**
     * Same join and ordering without LIMIT, so element 0 equals findIdWithOeuvreId's result.
     */
    public static List<Long> findIdsWithOeuvreId(String oeuvreId) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase db = MyCollectionItem.getDB();
        String query = "SELECT " + "DBMYWISHLISTITEM.ID"
                + " FROM " + "DBMYWISHLISTITEM"
                + " INNER JOIN DBBOOK" + " on " + "DBMYWISHLISTITEM.BOOKID" + " = " + "DBBOOK.ID"
                + " WHERE " + "DBBOOK.OEUVREID" + " = ? "
                + " ORDER BY " + "DBBOOK.EDITIONORIGINAL" + " DESC, "  + "DBMYWISHLISTITEM.ID" + " ";
        SugarCursor cursor = new SugarCursor(db.rawQuery(query, new String[] {oeuvreId}));
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }

        return ids;
    }


    /**
     * Lists, as strings, the distinct oeuvres of the serie with TYPE 1 that have an entry. An
     * entry whose book or oeuvre row is absent is dropped by the inner joins.
     */
    public static ArrayList<String> getOeuvreIdOfSerie(String serieId) {
        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = MyCollectionItem.getDB();
        String query = "SELECT DISTINCT(" + "DBOEUVRE.ID" + ")"
                + " FROM " + "DBMYWISHLISTITEM"
                + " INNER JOIN DBBOOK" + " on " + "DBMYWISHLISTITEM.BOOKID" + " = " + "DBBOOK.ID"
                + " INNER JOIN DBOEUVRE" + " on " + "DBBOOK.OEUVREID" + " = " + "DBOEUVRE.ID"
                + " WHERE " + "DBOEUVRE.SERIEID" + " = ? "
                + " AND " + "DBOEUVRE.TYPE" + " = 1";

        SugarCursor cursor = new SugarCursor(db.rawQuery(query, new String[] {serieId}));

        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Same filter, but one string per distinct book id, so several editions of one oeuvre each
     * appear.
     */
    public static ArrayList<String> getBookIdOfSerie(String serieId) {
        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = MyCollectionItem.getDB();
        String query = "SELECT DISTINCT(" + "DBBOOK.ID" + ")"
                + " FROM " + "DBMYWISHLISTITEM"
                + " INNER JOIN DBBOOK" + " on " + "DBMYWISHLISTITEM.BOOKID" + " = " + "DBBOOK.ID"
                + " INNER JOIN DBOEUVRE" + " on " + "DBBOOK.OEUVREID" + " = " + "DBOEUVRE.ID"
                + " WHERE " + "DBOEUVRE.SERIEID" + " = ? "
                + " AND " + "DBOEUVRE.TYPE" + " = 1";

        SugarCursor cursor = new SugarCursor(db.rawQuery(query, new String[] {serieId}));

        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Runs on getDB(). DISTINCT applies to the whole row, yet all selected columns belong to one
     * DBBOOK row, so each book appears once. The type is bound as the parameter "1".
     */
    public static ArrayList<Book> getBooksOfSerie(String serieId) {
        SugarCursor cursor = new SugarCursor(getDB().rawQuery(
                "SELECT DISTINCT(" + "DBBOOK.ID" + ")"
                        + " as BDE_ALB_ID,"
                        + " DBBOOK.OEUVREID" + " as BDE_ALB_OEU_ID,"
                        + " DBBOOK.TOME" + " as BDE_ALB_TOM,"
                        + " DBBOOK.RELEASEDATE" + " as BDE_ALB_DAT_PRT,"
                        + " DBBOOK.TITLE" + " as BDE_ALB_NOM,"
                        + " DBBOOK.IMAGE160" + " as couv"
                        + " FROM " + "DBMYWISHLISTITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYWISHLISTITEM.BOOKID" + " = " + "DBBOOK.ID"
                        + " INNER JOIN DBOEUVRE" + " on " + "DBBOOK.OEUVREID" + " = " + "DBOEUVRE.ID"
                        + " WHERE " + "DBOEUVRE.SERIEID" + " = ? "
                        + " AND " + "DBOEUVRE.TYPE" + " = ? "
                , new String[]{serieId, "1"}));

        JSONArray books = new JSONArray();

        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject obj = new JSONObject();
                        // Copies every column as a string under its alias before Book.parseData
                        // reads the array.
                        for (String name : cursor.getColumnNames()) {
                            obj.put(name, cursor.getString(cursor.getColumnIndex(name)));
                        }
                        books.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Null, not an empty list, when the serie yields no rows.
        if (books.length() > 0)
            return Book.parseData(books);
        return null;
    }
}
