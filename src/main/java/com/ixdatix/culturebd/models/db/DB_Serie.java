/*
 * Stores a Serie as a SugarORM row whose row id is the parsed Serie.id, with no type. Two series
 * therefore count as the same row whenever their ids match. Unlike DB_Mt_Serie.update, update
 * saves as soon as the ids match. equals compares only ids.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Serie;
import com.orm.SugarRecord;

public class DB_Serie extends SugarRecord {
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

    // For SugarORM
    public DB_Serie() {
    }

    public DB_Serie(Serie serie) {
        load(serie);
    }

    private void load(Serie serie) {
        // Long.parseLong throws NumberFormatException when serie.id is null or not numeric.
        setId(Long.parseLong(serie.id));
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
        this.synopsis_id = Utils.getNotNullLong(serie.synopsis_id);
    }

    public void setSynopsis(DB_Block synopsisBlock) {
        this.synopsis_id = synopsisBlock.getId();
    }

    public DB_Block getSynopsis() {
        return DB_Block.findById(DB_Block.class, this.synopsis_id);
    }

    /**
     * The row id must be set, because getId() is unboxed. For example, a row with id 7 and a Serie
     * with id "7" are reloaded, saved, and return true. Any other id returns false and leaves the
     * row untouched.
     */
    public boolean update(Serie serie) {
        if (serie.getId() == getId().longValue()) {
            load(serie);
            this.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Compared with a Serie, only the ids are checked. This row's id must be non-null because
        // it is unboxed.
        if (o.getClass() == Serie.class) {
            return ((Serie) o).getId() == getId().longValue();
        } else if (o.getClass() == DB_Serie.class) {
            // Compare the Long ids by value, not by reference
            return this.getId() == null ? ((DB_Serie) o).getId() == null : this.getId().equals(((DB_Serie) o).getId());
        }
        return false;
    }
}
