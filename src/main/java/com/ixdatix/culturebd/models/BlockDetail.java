/*
 * Holds one piece of HTML content belonging to a block, together with its block id and sort order.
 * It converts to and from JSON and a DB_Block_Detail row, and toJsonObject writes the same four
 * keys that loadFromJsonObject reads.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Block_Detail;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockDetail extends Model {

    public String id;
    public String block_id;
    public String content_order;
    public String html;

    public BlockDetail(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    public BlockDetail() {
        super();
    }

    public BlockDetail(DB_Block_Detail detail) {
        super();
        loadFromDB(detail);
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("CNT_BLD_ID", Utils.notNullString(id));
            obj.put("CNT_BLD_BLC_ID", Utils.notNullString(block_id));
            obj.put("CNT_BLD_ORD_TRI", Utils.notNullString(content_order));
            obj.put("CNT_BLD_HTML", Utils.notNullString(html));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void loadFromDB(DB_Block_Detail detail){
        // The numeric id and block id are turned into text by concatenation, while the order and
        // HTML are copied as they are.
        this.id             = "" + detail.getId();
        this.block_id       = "" + detail.block_id;
        this.content_order  = detail.content_order;
        this.html           = detail.html;
    }

    public void loadFromJsonObject(JSONObject obj) {
        this.id             = Utils.notNullJsonString(obj, "CNT_BLD_ID", "");
        this.block_id       = Utils.notNullJsonString(obj, "CNT_BLD_BLC_ID", "");
        this.content_order  = Utils.notNullJsonString(obj, "CNT_BLD_ORD_TRI", "");
        this.html           = Utils.notNullJsonString(obj, "CNT_BLD_HTML", "");
    }

    /**
     * Builds a DB_Block_Detail from these fields and saves it; Block.full_save calls this after
     * saving the block row.
     */
    public void full_save(){
        DB_Block_Detail dbDetail = new DB_Block_Detail(this);
        dbDetail.save();
    }


}
