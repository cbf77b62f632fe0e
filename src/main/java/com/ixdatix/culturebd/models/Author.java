/*
 * Holds an author's profile, filled either from a JSON object with prefixed keys or from a
 * DB_Author row, and stored back through full_save. getName picks the name to display from the
 * pseudo or the first name and name.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Author;

import org.json.JSONObject;

public class Author extends Model {
    public String    id;
    public String    pseudo;
    public String    name;
    public String    firstname;
    public String    blog;
    public String    facebook;
    public String    twitter;
    public String    birth_date;
    public String    death_date;
    public String    description;
    public String    created_at;
    public String    updated_at;

    public Author(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    public Author() {
        super();
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        return obj;
    }

    /**
     * Every field is read through Utils.notNullJsonString with an empty-string fallback for its
     * key.
     */
    public void loadFromJsonObject(JSONObject obj) {
        this.id             = Utils.notNullJsonString(obj, "BDE_PFN_ID", "");
        this.pseudo         = Utils.notNullJsonString(obj, "BDE_PFN_PSEUDO", "");
        this.name           = Utils.notNullJsonString(obj, "BDE_PFN_NOM", "");
        this.firstname      = Utils.notNullJsonString(obj, "BDE_PFN_PRENOM", "");
        this.blog           = Utils.notNullJsonString(obj, "BDE_PFN_URL_BLOG", "");
        this.facebook       = Utils.notNullJsonString(obj, "BDE_PFN_URL_FBK", "");
        this.twitter        = Utils.notNullJsonString(obj, "BDE_PFN_URL_TWT", "");
        this.birth_date     = Utils.notNullJsonString(obj, "BDE_PFN_DAT_NAI", "");
        this.death_date     = Utils.notNullJsonString(obj, "BDE_PFN_DAT_DEC", "");
        this.description    = Utils.notNullJsonString(obj, "BDE_PFN_DSC", "");
        this.created_at     = Utils.notNullJsonString(obj, "created_at", "");
        this.updated_at     = Utils.notNullJsonString(obj, "updated_at", "");
    }

    public void loadFromDB(DB_Author dbAuthor){
        // Concatenating with an empty string turns the row id into text for the id field; the
        // other fields are copied as they are.
        this.id             = "" + dbAuthor.getId();
        this.pseudo         = dbAuthor.pseudo;
        this.name           = dbAuthor.name;
        this.firstname      = dbAuthor.firstname;
        this.blog           = dbAuthor.blog;
        this.facebook       = dbAuthor.facebook;
        this.twitter        = dbAuthor.twitter;
        this.birth_date     = dbAuthor.birth_date;
        this.death_date     = dbAuthor.death_date;
        this.description    = dbAuthor.description;
        this.created_at     = dbAuthor.created_at;
        this.updated_at     = dbAuthor.updated_at;
    }

    public String getName(){
        return getName(pseudo, firstname, name);
    }

    /**
     * The pseudo wins whenever it is non-empty. Otherwise the first name and name are joined, with
     * one space only when both are present. For example, an empty pseudo with first name "A" and
     * name "B" gives "A B", only name "B" gives "B", and all three empty give an empty string.
     */
    public static String getName(String pseudo, String firstname, String name){
        if(!Utils.isNullOrEmpty(pseudo)) {
            return pseudo;
        }

        StringBuilder builder = new StringBuilder();
        if(!Utils.isNullOrEmpty(firstname)) {
            builder.append(firstname);
        }
        if(!Utils.isNullOrEmpty(name)) {
            if(builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * Builds a DB_Author from this object's fields and saves that row.
     */
    public void full_save(){
        DB_Author dbAuthor = new DB_Author(this);
        dbAuthor.save();
    }
}
