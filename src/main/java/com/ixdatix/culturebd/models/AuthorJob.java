/*
 * Holds an author job's id and label, loaded from JSON or from a DB_Author_job row, with helpers
 * to fetch or save the matching row.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Author_job;

import org.json.JSONObject;

public class AuthorJob extends Model {
    public String    id;
    public String    name;

    public AuthorJob(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    public AuthorJob() {
        super();
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        return obj;
    }

    public void loadFromJsonObject(JSONObject obj) {
        this.id             = Utils.notNullJsonString(obj, "BDE_PRO_ID", "");
        this.name           = Utils.notNullJsonString(obj, "BDE_PRO_LIBL", "");
    }

    public void loadFromDB(DB_Author_job dbJob){
        this.id             = "" + dbJob.getId();
        this.name           = dbJob.name;
    }

    public DB_Author_job getDBEntity(){
        // The id text is parsed as a long with 0 as fallback, so a missing or non-numeric id looks
        // up id 0.
        return DB_Author_job.findById(DB_Author_job.class, Utils.parseLong(this.id, 0L));
    }

    public void full_save(){
        DB_Author_job entity = new DB_Author_job(this);
        entity.save();
    }
}
