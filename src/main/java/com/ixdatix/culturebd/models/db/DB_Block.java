/*
 * A Sugar ORM row for a content block. Its type and the entity it belongs to are stored as numbers
 * parsed from the Block model, and its content lives in DB_Block_Detail rows.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.Block;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Block extends SugarRecord {
    public long type;
    public long entity_id;
    public long entity_pk;


    public DB_Block() {
    }

    public DB_Block(Block block) {
        super();
        this.load(block);
    }

    private void load(Block block) {
        this.setId(Long.parseLong(block.id));
        this.type      = Long.parseLong(block.type);
        this.entity_id = Long.parseLong(block.entity_id);
        this.entity_pk = Long.parseLong(block.entity_pk);
    }


    public List<DB_Block_Detail> getBlockDetail() {
        // Returns the detail rows whose BLOCKID column equals this block's id, which is passed as
        // text.
        return DB_Block_Detail.find(DB_Block_Detail.class, "BLOCKID = ?",""+this.getId());
    }
}
