/*
 * Wraps one DBMYREADITEM entry and moves it between a local DB_My_Read_Item row, loaded by id or
 * from a record, and a JSON object keyed id, albID, created_at, updated_at, deleted and album.
 * toJsonObject and full_save write it back out. Items loaded from a row keep it in record and take
 * their Book from it lazily, while items built from JSON take the Book from album. The static
 * queries join DBMYREADITEM to DBBOOK and DBOEUVRE to find entry ids by book or oeuvre, and the
 * oeuvres, book ids or books of one serie.
 */
package com.ixdatix.culturebd.models;

import android.database.sqlite.SQLiteDatabase;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.orm.util.SugarCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReadItem extends MyDBItem {

    /**
     * Backing row, set only by loadFromDB, so it stays null for items built from JSON.
     * recordLoaded reports on it, and getBook reads it while book is null.
     */
    private DB_My_Read_Item record;

    public MyReadItem() {}

    public MyReadItem(JSONObject object)
    {
        this.loadFromJsonObject(object);
    }

    /**
     * Fetches the row by primary key with Sugar's findById. When nothing matches, every field
     * stays null and recordLoaded returns false.
     */
    public MyReadItem(long dbID) {
        this.record = DB_My_Read_Item.findById(DB_My_Read_Item.class, dbID);
        if (this.record != null) this.loadFromDB(this.record);
    }

    public MyReadItem(DB_My_Read_Item dbAlbum) {
        this.loadFromDB(dbAlbum);
    }

    /**
     * Writes the keys loadFromJsonObject reads, so the output can be parsed back. book is
     * dereferenced without a check and must be set. A JSONException is only logged, and the object
     * built so far is returned.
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
     * record is assigned first because getBook, at the end, reads it. Ids become strings by
     * concatenation, so row id 42 gives "42". deleted is always "0" for a loaded row. If book was
     * already set, getBook keeps it and the row's book is not read.
     */
    public void loadFromDB(DB_My_Read_Item dbAlbum) {
        this.record = dbAlbum;
        this.id = "" + dbAlbum.getId();
        this.book_id = "" + dbAlbum.book_id;
        this.deleted = "0";
        this.created_at = dbAlbum.created_at;
        this.updated_at = dbAlbum.updated_at;
        this.book = this.getBook();
    }

    /**
     * Missing keys fall back to "", except deleted, which falls back to "0". book is replaced only
     * when album is an object, so without album an earlier Book stays.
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
     * A null array gives an empty list. An element that is not an object is logged and skipped, so
     * [obj, 5, obj] yields two items.
     */
    public static ArrayList<MyReadItem> parseData(JSONArray data) {
        ArrayList<MyReadItem> items = new ArrayList<>();
        if (data != null) {
            for (int i = 0 ; i < data.length() ; i++) {
                try {
                    MyReadItem item = new MyReadItem();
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
     * Builds the Book from the backing row on first call and caches it. record must be set while
     * book is still null.
     */
    public Book getBook()
    {
        if (this.book == null) this.book = new Book(this.record.getBook());
        return this.book;
    }

    /**
     * Deletes through a new DB_My_Read_Item built from this item's fields rather than through
     * record.
     */
    @Override
    public void delete() {
        DB_My_Read_Item dRecord = new DB_My_Read_Item(this);
        dRecord.delete();
    }

    /**
     * Saves the entry row first, then cascades to the Book's own full_save. Without a Book, only
     * the row is saved.
     */
    @Override
    public void full_save() {
        DB_My_Read_Item dRecord = new DB_My_Read_Item(this);
        dRecord.save();
        if (this.book != null) this.book.full_save();
    }

    @Override
    public boolean recordLoaded() {
        return this.record != null;
    }

    /**
     * bookId is bound as a parameter. Ids come back in ascending order, or as an empty list, and
     * the finally block closes the cursor even if reading fails.
     */
    public static List<Long> findIdsWithBookId(String bookId) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase db = MyCollectionItem.getDB();
        SugarCursor cursor = new SugarCursor(db.rawQuery(
                "SELECT " + "DBMYREADITEM.ID"
                        + " FROM " + "DBMYREADITEM"
                        + " WHERE " + "DBMYREADITEM.BOOKID" + " = ? "
                        + " ORDER BY " + "DBMYREADITEM.ID" + " ",
                new String[] {bookId}));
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
     * Picks one entry across all editions of an oeuvre: the highest DBBOOK.EDITIONORIGINAL wins,
     * and ties go to the lowest entry id. For example, entries 7 and 3 on editions with values 1
     * and 0 give 7. Returns -1 when nothing matches.
     */
    public static long findIdWithOeuvreId(String oeuvreId) {
        SQLiteDatabase db = MyCollectionItem.getDB();
        SugarCursor cursor = new SugarCursor(db.rawQuery(
                "SELECT " + "DBMYREADITEM.ID"
                        + " FROM " + "DBMYREADITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYREADITEM.BOOKID" + " = " + "DBBOOK.ID"
                        + " WHERE DBBOOK.OEUVREID" + " = ? "
                        + " ORDER BY " + "DBBOOK.EDITIONORIGINAL" + " DESC, " + "DBMYREADITEM.ID" + " LIMIT 1"
                ,new String[] {oeuvreId}));


        long result = -1;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    /**
     * Uses the same join and order without LIMIT, so the first id here is the one
     * findIdWithOeuvreId returns.
     */
    public static List<Long> findIdsWithOeuvreId(String oeuvreId) {
        ArrayList<Long> ids = new ArrayList<>();
        SQLiteDatabase db = MyCollectionItem.getDB();
        SugarCursor cursor = new SugarCursor(db.rawQuery(
                "SELECT " + "DBMYREADITEM.ID"
                        + " FROM " + "DBMYREADITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYREADITEM.BOOKID" + " = " + "DBBOOK.ID"
                        + " WHERE " + "DBBOOK.OEUVREID" + " = ? "
                        + " ORDER BY " + "DBBOOK.EDITIONORIGINAL" + " DESC, "  + "DBMYREADITEM.ID" + " "
                ,new String[] {oeuvreId}));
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
     * Returns, as strings, the distinct oeuvres of the serie with TYPE 1 that have at least one
     * entry. The inner joins drop entries whose book or oeuvre row is missing.
     */
    public static ArrayList<String> getOeuvreIdOfSerie(String serieId) {
        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = MyCollectionItem.getDB();
        SugarCursor cursor = new SugarCursor(db.rawQuery(
                "SELECT DISTINCT(" + "DBOEUVRE.ID" + ")"
                        + " FROM " + "DBMYREADITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYREADITEM.BOOKID" + " = " + "DBBOOK.ID"
                        + " INNER JOIN DBOEUVRE" + " on " + "DBBOOK.OEUVREID" + " = " + "DBOEUVRE.ID"
                        + " WHERE " + "DBOEUVRE.SERIEID" + " = ? "
                        + " AND " + "DBOEUVRE.TYPE" + " = 1",
                new String[] {serieId}));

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
     * Same filter as getOeuvreIdOfSerie but listing book ids, so each matching edition appears.
     */
    public static ArrayList<String> getBookIdOfSerie(String serieId) {
        ArrayList<String> list = new ArrayList<>();

        SQLiteDatabase db = MyCollectionItem.getDB();
        SugarCursor cursor = new SugarCursor(db.rawQuery(
                "SELECT DISTINCT(" + "DBBOOK.ID" + ")"
                        + " FROM " + "DBMYREADITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYREADITEM.BOOKID" + " = " + "DBBOOK.ID"
                        + " INNER JOIN DBOEUVRE" + " on " + "DBBOOK.OEUVREID" + " = " + "DBOEUVRE.ID"
                        + " WHERE " + "DBOEUVRE.SERIEID" + " = ? "
                        + " AND " + "DBOEUVRE.TYPE" + " = 1",
                new String[] {serieId}));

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
     * Uses getDB() rather than MyCollectionItem.getDB(). DISTINCT covers the whole selected row,
     * not just the bracketed id, but the other columns come from the same DBBOOK row, so there is
     * still one row per book.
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
                        + " FROM " + "DBMYREADITEM"
                        + " INNER JOIN DBBOOK" + " on " + "DBMYREADITEM.BOOKID" + " = " + "DBBOOK.ID"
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
                        // Each column is read as a string under its alias, so ids and tomes reach
                        // Book.parseData as text.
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
        // Returns null rather than an empty list when nothing matches, so callers must check.
        if (books.length() > 0)
            return Book.parseData(books);
        return null;
    }
}
