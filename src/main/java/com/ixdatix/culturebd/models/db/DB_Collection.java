/*
 * A Sugar ORM row for a publishing collection, copied from the Collection model. Its own id and
 * lieu_id, which links it to a DB_Lieu, are parsed with Long.parseLong, so both must be numeric
 * text or a NumberFormatException is thrown.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.Collection;
import com.orm.SugarRecord;

public class DB_Collection extends SugarRecord {
    public long lieu_id;
    public String name;
    public String start_date;
    public String end_date;
    public String url;
    public String facebook;

    public DB_Collection() {
    }

    public DB_Collection(Collection collection) {
        super();
        this.load(collection);
    }

    private void load(Collection collection) {
        this.setId(Long.parseLong(collection.id));
        this.name       = collection.name;
        this.start_date = collection.start_date;
        this.end_date   = collection.end_date;
        this.url        = collection.url;
        this.facebook   = collection.facebook;
        this.lieu_id    = Long.parseLong(collection.lieu_id);
    }
}
