/*
 * A Sugar ORM row for an author, filled field by field from an Author model. The model's string id
 * becomes the row's primary key, and Long.parseLong throws NumberFormatException if that id is not
 * numeric.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.Author;
import com.orm.SugarRecord;

public class DB_Author extends SugarRecord {
    public String pseudo;
    public String name;
    public String firstname;
    public String blog;
    public String facebook;
    public String twitter;
    public String birth_date;
    public String death_date;
    public String description;
    public String created_at;
    public String updated_at;

    /**
     * No-argument constructor that Sugar needs in order to build rows it reads back.
     */
    public DB_Author() {}

    public DB_Author(Author author) {
        super();
        this.load(author);
    }

    private void load(Author author) {
        this.setId(Long.parseLong(author.id));
        this.pseudo        = author.pseudo;
        this.name          = author.name;
        this.firstname     = author.firstname;
        this.blog          = author.blog;
        this.facebook      = author.facebook;
        this.twitter       = author.twitter;
        this.birth_date    = author.birth_date;
        this.death_date    = author.death_date;
        this.description   = author.description;
        this.created_at    = author.created_at;
        this.updated_at    = author.updated_at;
    }
}
