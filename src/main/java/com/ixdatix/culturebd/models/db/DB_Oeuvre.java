/*
 * Stores an Oeuvre as a SugarORM row keyed by its own id, pointing at its series through serie_id
 * and type. findOrCreate is the entry point. For an oeuvre not yet stored, it also saves the
 * related DB_Mt_Serie and one DB_Oeuvre_Author per author entry. Those link rows are later read
 * back by oeuvre id.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Oeuvre;
import com.ixdatix.culturebd.models.OeuvreAuthor;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Oeuvre extends SugarRecord {

    public long serie_id;
    public String name;
    public String tome;
    public String oneshoot;
    public int type;

    // For SugarORM
    public DB_Oeuvre() {}

    public DB_Oeuvre(Oeuvre oeuvre) {
        load(oeuvre);
    }

    /**
     * An oeuvre that is already stored is returned as it is, without being refreshed from the
     * model. A new one gets its series and author links saved, but the DB_Oeuvre itself is
     * returned without being saved.
     */
    public static DB_Oeuvre findOrCreate(Oeuvre oeuvre){
        DB_Oeuvre dbOeuvre = DB_Oeuvre.findById(DB_Oeuvre.class, oeuvre.getId());
        if(dbOeuvre == null){
            dbOeuvre = new DB_Oeuvre(oeuvre);
            if(oeuvre.serie != null){
                DB_Mt_Serie.getOrCreate(oeuvre.serie).save();
            }
            if(oeuvre.oeuvreAuthors != null && oeuvre.oeuvreAuthors.size() > 0){
                for(int j = 0; j < oeuvre.oeuvreAuthors.size(); j++){
                    OeuvreAuthor oeuvreAuthor = oeuvre.oeuvreAuthors.get(j);
                    DB_Oeuvre_Author dbOeuvre_Author = new DB_Oeuvre_Author(oeuvreAuthor);
                    dbOeuvre_Author.save();
                }
            }
        }
        return dbOeuvre;
    }

    private void load(Oeuvre model){
        // Long.parseLong throws NumberFormatException on a null or non-numeric id.
        setId(Long.parseLong(model.id));
        this.name = model.name;
        this.tome = model.tome;
        this.oneshoot = model.oneshoot;
        this.type = model.type;
        // When there is no series, serie_id stays 0.
        if(model.serie != null){
            this.serie_id = Utils.parseLong(model.serie.id, 0L);
        }
    }

    public DB_Mt_Serie getSerie(){
        // The series lookup reuses this oeuvre's own type as the series type. A serie_id of 0
        // queries the id "0".
        return DB_Mt_Serie.find(""+this.serie_id, this.type);
    }

    public List<DB_Oeuvre_Author> getOeuvreAuthor(){
        return DB_Oeuvre_Author.find(DB_Oeuvre_Author.class, "OEUVREID = ?", ""+this.getId());
    }
}
