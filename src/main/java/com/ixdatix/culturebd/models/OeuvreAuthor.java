/*
 * Links one author and one job to an oeuvre. The pair is filled either from a JSON object that has
 * both "details" and "profession" sub-objects or from a stored link record. full_save writes a
 * link record for the author, oeuvre and job ids when none is found, then saves the author and the
 * job. JSON export gives an empty object.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Oeuvre_Author;

import org.json.JSONObject;

public class OeuvreAuthor extends Model {
    public String oeuvre_id;

    public Author author;
    public AuthorJob job;

    public OeuvreAuthor(JSONObject jsonObject) {
        loadFromJsonObject(jsonObject);
    }

    @Override
    public JSONObject toJsonObject() {
        return new JSONObject();
    }

    @Override
    public void loadFromJsonObject(JSONObject jsonObject) {
        JSONObject detail_obj = Utils.getNullableJsonObject(jsonObject, "details");
        JSONObject profession_obj = Utils.getNullableJsonObject(jsonObject, "profession");
        // Both sub-objects must be present. If either is missing, author and job keep their
        // earlier values, which are null on a new instance, so full_save then saves nothing.
        if (detail_obj != null && profession_obj != null) {
            this.author = new Author(detail_obj);
            this.job = new AuthorJob(profession_obj);
        }
    }

    public void loadFromDB(DB_Oeuvre_Author db_oeuv_author){
        job=new AuthorJob();
        job.loadFromDB(db_oeuv_author.getJob());
        author=new Author();
        author.loadFromDB(db_oeuv_author.getAuthor());
    }

    public void full_save(){
        if (author != null && job != null){
            DB_Oeuvre_Author oeuv_author_record = DB_Oeuvre_Author.find(author.id, oeuvre_id, job.id);
            if(oeuv_author_record==null){
                oeuv_author_record=new DB_Oeuvre_Author(this);
                oeuv_author_record.save();
            }
            author.full_save();
            job.full_save();
        }
    }

    public OeuvreAuthor() {
    }
}
