/*
 * A Sugar ORM row for an author job that holds only its name; the AuthorJob's string id is parsed
 * into the primary key and must be numeric.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.AuthorJob;
import com.orm.SugarRecord;

public class DB_Author_job extends SugarRecord {
    public String name;

    public DB_Author_job() {}

    public DB_Author_job(AuthorJob authorJob) {
        super();
        this.load(authorJob);
    }

    private void load(AuthorJob authorJob) {
        this.setId(Long.parseLong(authorJob.id));
        this.name = authorJob.name;
    }
}
