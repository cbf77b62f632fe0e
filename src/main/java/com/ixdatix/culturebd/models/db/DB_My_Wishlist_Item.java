/*
 * Mirrors a MyWishlistItem as a SugarORM row, taking the item's id as the row id and keeping
 * book_id as a link to a DB_Book row.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.MyWishlistItem;
import com.orm.SugarRecord;

import java.util.List;

public class DB_My_Wishlist_Item extends SugarRecord {
    public long book_id;
    public String deleted;
    public String created_at;
    public String updated_at;

    public DB_My_Wishlist_Item(){}

    public DB_My_Wishlist_Item(MyWishlistItem wishlistItem){
        load(wishlistItem);
    }

    private void load(MyWishlistItem model){
        // Both ids go through Long.parseLong, which throws NumberFormatException on null or
        // non-numeric text.
        setId(Long.parseLong(model.id));
        this.book_id = Long.parseLong(model.book_id);
        this.deleted = model.deleted;
        this.created_at = model.created_at;
        this.updated_at = model.updated_at;
    }

    /**
     * Returns the first row whose book_id matches, or null if the query finds nothing.
     */
    public static DB_My_Wishlist_Item findByBookId(String book_id){
        List<DB_My_Wishlist_Item> list = DB_My_Wishlist_Item.find(DB_My_Wishlist_Item.class, "BOOKID = ?", book_id);
        return (list == null ||list.size() <= 0) ? null : list.get(0);
    }

    public DB_Book getBook(){
        return DB_Book.findById(DB_Book.class, this.book_id);
    }
}
