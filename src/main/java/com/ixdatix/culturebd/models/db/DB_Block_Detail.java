/*
 * A Sugar ORM row for one piece of a block's content: the HTML, its order value, and block_id
 * pointing at the owning DB_Block. The model's id and block_id are parsed as longs and must be
 * numeric.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.BlockDetail;
import com.orm.SugarRecord;

public class DB_Block_Detail extends SugarRecord {
    public long block_id;
    public String content_order;
    public String html;

    public DB_Block_Detail() {}

    public DB_Block_Detail(BlockDetail block_detail) {
        super();
        this.load(block_detail);
    }

    private void load(BlockDetail block_detail) {
        this.setId(Long.parseLong(block_detail.id));
        this.block_id     = Long.parseLong(block_detail.block_id);
        this.content_order= block_detail.content_order;
        this.html         = block_detail.html;
    }
}
