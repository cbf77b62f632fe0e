/*
 * Abstract base for a stored entry linking a book id, timestamps and a deleted flag to a Book.
 * Subclasses replace the null and false defaults of getBook and recordLoaded and implement delete
 * and full_save.
 */
package com.ixdatix.culturebd.models;

import org.json.JSONObject;

abstract public class MyDBItem extends Model {

    public String book_id, created_at, updated_at, deleted;
    public Book book;

    public MyDBItem() {}

    public MyDBItem(JSONObject object)
    {
        this.loadFromJsonObject(object);
    }

    public MyDBItem(long dbID) {}

    public Book getBook() {
        return null;
    }

    public boolean recordLoaded() {
        return false;
    }

    abstract public void delete();

    abstract public void full_save();
}
