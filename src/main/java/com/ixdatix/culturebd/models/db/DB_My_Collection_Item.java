/*
 * Mirrors a MyCollectionItem as a SugarORM row whose row id is set to the item's own id and whose
 * book_id points at a DB_Book row. Tags are linked from the other side: each DB_Tag holds this
 * row's id in biblio_collection_id, and getTags reads them back.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.MyCollectionItem;
import com.orm.SugarRecord;

import java.util.List;

public class DB_My_Collection_Item extends SugarRecord {
    public long book_id;
    public String placeID;
    public String offered;
    public String price;
    public String first_edition;
    public String reprint;
    public String comments;
    public String tag_summary;
    public String created_at;
    public String updated_at;
    // For SugarORM
    public DB_My_Collection_Item() {}

    public DB_My_Collection_Item(MyCollectionItem myCollectionItem) {
        load(myCollectionItem);
    }

    private void load(MyCollectionItem model){
        // Long.parseLong throws NumberFormatException when id or book_id is null or not numeric,
        // so the constructor fails for such models.
        setId(Long.parseLong(model.id));
        this.book_id = Long.parseLong(model.book_id);
        this.placeID = model.placeID;
        this.offered = model.offered;
        this.price = model.price;
        this.first_edition = model.first_edition;
        this.reprint = model.reprint;
        this.comments = model.comments;
        this.tag_summary = model.tag_summary;
        this.created_at = model.created_at;
        this.updated_at = model.updated_at;
        this.tag_summary = model.tag_summary;
    }

    /**
     * book_id is matched as text. When more than one row matches, only the first is returned; when
     * none matches, the result is null.
     */
    public static DB_My_Collection_Item findByBookId(String book_id){
        List<DB_My_Collection_Item> list = DB_My_Collection_Item.find(DB_My_Collection_Item.class, "BOOKID = ?", book_id);
        return (list == null ||list.size() <= 0) ? null : list.get(0);
    }

    public DB_Book getBook(){
        return DB_Book.findById(DB_Book.class, this.book_id);
    }

    public List<DB_Tag> getTags(){
        // The row id is concatenated into text, so an unsaved record with a null id sends the
        // string "null" as the argument.
        return DB_Tag.find(DB_Tag.class, "BIBLIOCOLLECTIONID = ?", ""+this.getId());
    }
}
