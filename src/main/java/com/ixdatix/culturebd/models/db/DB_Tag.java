/*
 * Copies a Tag into a SugarORM row, running its id and both list ids through Utils.parseLong with
 * 0 as the second argument. biblio_collection_id is the column that DB_My_Collection_Item.getTags
 * queries.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Tag;
import com.orm.SugarRecord;

public class DB_Tag extends SugarRecord {
    public String libl;
    public long biblio_collection_id;
    public long biblio_wishlist_id;

    public DB_Tag(){}

    public DB_Tag(Tag model){
        load(model);
    }

    /**
     * load is public, so a stored tag can be refreshed in place before save is called again.
     */
    public void load(Tag model){
        this.setId(Utils.parseLong(model.id,0l));
        this.libl = model.libl;
        this.biblio_collection_id = Utils.parseLong(model.biblio_collection_id,0l);
        this.biblio_wishlist_id = Utils.parseLong(model.biblio_wishlist_id,0l);
    }
}
