/*
 * A Sugar ORM row for a place that DB_Book references as its publisher, with the Lieu model's id
 * parsed as the primary key.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.Lieu;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Lieu extends SugarRecord {
    public String name;
    public String url;

    public DB_Lieu() {
    }

    public DB_Lieu(Lieu lieu) {
        super();
        this.load(lieu);
    }

    private void load(Lieu lieu) {
        this.setId(Long.parseLong(lieu.id));
        this.name = lieu.name;
        this.url  = lieu.url;
    }

    public List<DB_Book> getBook() {
        // Lists the DB_Book rows whose PUBLISHERID column equals this row's id.
        return DB_Book.find(DB_Book.class, "PUBLISHERID = ?", this.getId()+"");
    }
}
