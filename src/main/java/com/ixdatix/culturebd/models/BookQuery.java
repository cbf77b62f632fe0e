/*
 * Holds one named group of albums received as JSON: an identifier read from its "url" key, a
 * title, and the albums parsed by Book.parseData.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookQuery extends Model {

    public String identifier;
    public String title;
    public ArrayList<Book> books;

    public BookQuery(JSONObject obj) {
        this.loadFromJsonObject(obj);
    }

    public BookQuery() {}

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        return json;
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {
        // A missing "books" array gives an empty list, not null.
        this.identifier = Utils.notNullJsonString(obj, "url", "");
        this.title = Utils.notNullJsonString(obj, "title", "");
        this.books = Book.parseData(Utils.getNotNullJsonArray(obj, "books"));
    }
}
