/*
 * A Sugar ORM row for a book format that holds only its name; the Format's id must be numeric to
 * become the primary key.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.Format;
import com.orm.SugarRecord;

public class DB_Format extends SugarRecord {
    public String name;

    public DB_Format() {}

    public DB_Format(Format format) {
        super();
        this.load(format);
    }

    private void load(Format format) {
        this.setId(Long.parseLong(format.id));
        this.name = format.name;
    }
}
