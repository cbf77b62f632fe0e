/*
 * Holds a content block with its type, entity reference and at most one BlockDetail, and converts
 * between JSON, a DB_Block row and storage. toJsonObject writes the same keys that
 * loadFromJsonObject reads, so a block round-trips together with its nested detail.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Block;
import com.ixdatix.culturebd.models.db.DB_Block_Detail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Block extends Model {
    public String   id;
    public String   type;
    public String   entity_id;
    public String   entity_pk;
    public BlockDetail detail;

    public Block(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    public Block() {
        super();
    }

    public Block(DB_Block block) {
        super();
        loadFromDB(block);
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("CNT_BLC_ID", Utils.notNullString(id));
            obj.put("CNT_BLC_TCO_ID", Utils.notNullString(type));
            obj.put("CNT_BLC_TEN_ID", Utils.notNullString(entity_id));
            obj.put("CNT_BLC_PK_ENTITE", Utils.notNullString(entity_pk));
            if (detail != null) obj.put("detail", detail.toJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void loadFromDB(DB_Block block){
        this.id         = "" + block.getId();
        // String concatenation turns each value into text; a null value becomes the text null.
        this.type       = "" + block.type;
        this.entity_id  = "" + block.entity_id;
        this.entity_pk  = "" + block.entity_pk;

        List<DB_Block_Detail> details = block.getBlockDetail();
        // Only the first stored detail is kept; with none, detail is left as it was, which is null
        // for a block built from a row.
        if(details.size() > 0) {
            this.detail = new BlockDetail(details.get(0));
        }
    }

    public void loadFromJsonObject(JSONObject obj) {
        this.id         = Utils.notNullJsonString(obj, "CNT_BLC_ID", "");
        this.type       = Utils.notNullJsonString(obj, "CNT_BLC_TCO_ID", "");
        this.entity_id  = Utils.notNullJsonString(obj, "CNT_BLC_TEN_ID", "");
        this.entity_pk  = Utils.notNullJsonString(obj, "CNT_BLC_PK_ENTITE", "");

        JSONObject dobj = Utils.getNullableJsonObject(obj, "detail");
        // When no detail object comes back, detail is left unchanged.
        if(dobj != null){
            this.detail = new BlockDetail(dobj);
        }
    }

    public void full_save(){
        DB_Block dbBlock = new DB_Block(this);
        dbBlock.save();

        // The block row is saved first, then its detail if one is attached.
        if(this.detail != null) {
            this.detail.full_save();
        }
    }
}
