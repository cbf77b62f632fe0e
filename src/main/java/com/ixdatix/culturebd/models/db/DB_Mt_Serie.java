/*
 * Stores a Serie as a SugarORM row identified by the pair cbd_id and type rather than by the row
 * id, so one server id can be kept once for each type, TYPE_NORMAL or TYPE_ONESHOT. find looks up
 * that pair. getOrCreate and get both copy every field in through load, but neither one saves.
 * update refreshes the row only when the pair matches. The synopsis is held as the row id of a
 * DB_Block and fetched with a separate lookup.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Serie;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Mt_Serie extends SugarRecord {

    /**
     * The numeric form of Serie.id. update treats a value of 0 as never matching.
     */
    public long cbd_id;
    public int type;
    public String name;
    public String url;
    public String description;
    public String updated_at;
    public String created_at;
    public String status;
    public String timestamp;
    public String is_followed;
    public String genres;
    public String target;
    public String themes;
    public String authors;
    public String rate_press;
    public String albums;
    public String planche;
    public String first_cover;
    public String last_cover;
    public String serie_album_count;
    public long synopsis_id;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_ONESHOT = 2;

    /**
     * Returns the first row whose CBDID and TYPE columns match the arguments, or null when the
     * list is empty.
     */
    public static DB_Mt_Serie find(String serie_id, int type) {
        // The type is concatenated into text because every query argument is passed as a String.
        List<DB_Mt_Serie> list = DB_Mt_Serie.find(DB_Mt_Serie.class, "CBDID = ? AND TYPE = ?", serie_id, "" + type);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Reuses the stored row for the Serie's id and type, or starts a new record, then overwrites
     * every field. The result is not saved, so a caller such as DB_Oeuvre.findOrCreate must call
     * save().
     */
    public static DB_Mt_Serie getOrCreate(Serie serie) {
        DB_Mt_Serie dbSerie = find(serie.id, serie.type);
        dbSerie = dbSerie == null ? new DB_Mt_Serie() : dbSerie;
        dbSerie.load(serie);
        return dbSerie;
    }

    /**
     * Unlike getOrCreate, this returns null when nothing matches. A match is reloaded in memory
     * but not saved.
     */
    public static DB_Mt_Serie get(Serie serie) {
        DB_Mt_Serie dbSerie = find(serie.id, serie.type);
        if (dbSerie != null) {
            dbSerie.load(serie);
            return dbSerie;
        }
        return null;
    }

    private void load(Serie serie) {
        this.cbd_id = Utils.parseLong(serie.id, 0l);
        this.type = serie.type;
        this.name = serie.name;
        this.url = serie.url;
        this.description = serie.description;
        this.updated_at = serie.updated_at;
        this.created_at = serie.created_at;
        this.status = serie.status;
        this.timestamp = serie.timestamp;
        this.is_followed = serie.is_followed;
        this.genres = serie.genres;
        this.target = serie.target;
        this.themes = serie.themes;
        this.authors = serie.authors;
        this.rate_press = serie.rate_press;
        this.albums = serie.albums;
        this.planche = serie.planche;
        this.first_cover = serie.first_cover;
        this.last_cover = serie.last_cover;
        this.serie_album_count = serie.serie_album_count;
        // The synopsis id is run through Utils.getNotNullLong before it is stored in the primitive
        // long field.
        this.synopsis_id = Utils.getNotNullLong(serie.synopsis_id);
    }

    /**
     * synopsisBlock must already have a row id, because getId() is unboxed into the long field.
     */
    public void setSynopsis(DB_Block synopsisBlock) {
        this.synopsis_id = synopsisBlock.getId();
    }

    public DB_Block getSynopsis() {
        return DB_Block.findById(DB_Block.class, this.synopsis_id);
    }

    public boolean update(Serie serie) {
        // Applies only when this row already has a non-zero cbd_id that equals the parsed Serie
        // id, and the types match. For example, cbd_id 42 with type 1 rejects a Serie with id "42"
        // and type 2. A match is reloaded but not saved.
        if (this.cbd_id != 0l && this.cbd_id == Utils.parseLong(serie.id, 0l) && this.type == serie.type) {
            load(serie);
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Equality uses cbd_id and type for both Serie and DB_Mt_Serie, so two records with
        // different row ids can still be equal.
        if (o.getClass() == Serie.class && ((Serie) o).getId() == this.cbd_id && ((Serie) o).type == this.type) {
            return true;
        } else if (o.getClass() == DB_Mt_Serie.class && ((DB_Mt_Serie) o).cbd_id == this.cbd_id && ((DB_Mt_Serie) o).type == this.type) {
            return true;
        }
        return false;
    }
}
