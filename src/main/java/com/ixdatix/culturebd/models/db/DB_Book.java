/*
 * A Sugar ORM row for a book, with scalar fields copied from the Book model and foreign keys to
 * its oeuvre, publisher, collection, format and synopsis. create saves each related record, copies
 * its id into the matching key field, then saves the book, and the getters resolve those keys back
 * through findById. update and equals match on id, and delete removes the DB_Oeuvre_Author records
 * for the oeuvre before deleting the book row.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Block;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.Collection;
import com.ixdatix.culturebd.models.Format;
import com.ixdatix.culturebd.models.Lieu;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Book extends SugarRecord {
    /**
     * Foreign keys are stored as plain ids and resolved by the get methods below.
     */
    public long oeuvre_id;
    public long collection_id;
    public long format_id;
    public long langue_id;
    public long publisher_id;
    public long synopsis_id;
    public String ean;
    public String title;
    public String release_date;
    public String impression_date;
    public String depot_legal;
    public String pages;
    public String tome;
    public String price;
    public String isbn;
    public String url;
    public String edition_original;
    public String edition_broche;
    public String edition_limite;
    public String hors_serie;
    public String integral;
    public String autoedit;
    public String created_at;
    public String updated_at;
    public String cycle;
    public String preview_indicator;
    public String rate_intern;
    public String rate_press;
    public String rate_reader;
    public String rate_mine;
    public String image_160;
    public String image_original;
    public String detail;
    public String serie_is_followed;
    public String preview_imgs;
    public String bande_annonce;

    public DB_Book() {}

    public DB_Book(Book book) {
        super();
        this.load(book);
    }


    /**
     * Each related model that is present gets its own row, and that row's id is written into the
     * book's key field. A null related model leaves the key as load set it.
     */
    public static DB_Book create(Book book) {
        DB_Book _book = new DB_Book(book);

        // Oeuvre
        if (book.oeuvre != null) {
            // The oeuvre goes through findOrCreate, while the publisher, collection, format and
            // synopsis always get a new record built from the model.
            DB_Oeuvre oeuvre = DB_Oeuvre.findOrCreate(book.oeuvre);
            oeuvre.save();
            _book.setOeuvre(oeuvre);
        }

        // Lieu
        Lieu publisher = book.getPublisher();
        if(publisher != null) {
            DB_Lieu db_lieu = new DB_Lieu(publisher);
            db_lieu.save();

            _book.setPublisher(db_lieu);
        }

        // Collection
        Collection collection =  book.getCollection();
        if (collection != null) {
            DB_Collection db_collection = new DB_Collection(collection);
            db_collection.save();
            _book.setCollection(db_collection);
        }

        // Format
        Format format = book.getFormat();
        if (format != null) {
            DB_Format db_format = new DB_Format(format);
            db_format.save();
            _book.setFormat(db_format);
        }

        // Block
        Block block_synopsis = book.getSynopsis();
        if (block_synopsis != null) {
            DB_Block db_synopsis = new DB_Block(block_synopsis);
            db_synopsis.save();
            _book.setSynopsis(db_synopsis);
        }



        // The book is saved last so the key fields set above are part of the stored row.
        _book.save();
        return _book;
    }

    public void load(Book book) {
        // Unlike the other DB_ classes, the id goes through Utils.parseLong with 0 as the fallback
        // value instead of Long.parseLong.
        this.setId(Utils.parseLong(book.id, 0L));
        this.title              = book.title;
        this.release_date       = book.release_date;
        this.impression_date    = book.impression_date;
        this.depot_legal        = book.depot_legal;
        this.pages              = book.pages;
        this.price              = book.price;
        this.url                = book.url;
        this.isbn               = book.isbn;
        this.ean                = book.ean;
        this.tome               = book.tome;
        this.created_at         = book.created_at;
        this.updated_at         = book.updated_at;
        this.edition_original   = book.edition_original;
        this.edition_broche     = book.edition_broche;
        this.edition_limite     = book.edition_limite;
        this.hors_serie         = book.hors_serie;
        this.integral           = book.integral;
        this.cycle              = book.cycle;
        this.autoedit           = book.autoedit;
        this.preview_indicator  = book.preview_indicator;
        this.rate_intern        = book.rate_intern;
        this.rate_press         = book.rate_press;
        this.rate_reader        = book.rate_reader;
        this.rate_mine          = book.rate_mine;
        this.image_160          = book.image_160;
        this.image_original     = book.image_original;
        this.detail             = book.detail;
        this.serie_is_followed  = book.serie_is_followed;
        this.preview_imgs       = book.preview_imgs;
        this.bande_annonce      = book.bande_annonce;
        // These keys come from the model's own id fields; create overwrites them with the ids of
        // the saved related rows when those models are present.
        this.publisher_id       = Utils.getNotNullLong(book.publisher_id);
        this.collection_id      = Utils.getNotNullLong(book.collection_id);
        this.format_id          = Utils.getNotNullLong(book.format_id);
        this.oeuvre_id          = Utils.getNotNullLong(book.oeuvre_id);
        this.langue_id          = Utils.getNotNullLong(book.langue_id);
        this.synopsis_id        = Utils.getNotNullLong(book.synopsis_id);
    }


    public DB_Lieu getPublisher() {
        // findById looks up the row whose id is publisher_id; the getters below do the same with
        // their own key.
        return DB_Lieu.findById(DB_Lieu.class,  publisher_id);
    }

    public DB_Collection getCollection() {
        return DB_Collection.findById(DB_Collection.class,  collection_id);
    }

    public DB_Format getFormat() {
        return DB_Format.findById(DB_Format.class,  format_id);
    }

    public DB_Block getSynopsis() {
        return DB_Block.findById(DB_Block.class,  synopsis_id);
    }

    public DB_Oeuvre getOeuvre() {
        return DB_Oeuvre.findById(DB_Oeuvre.class,  oeuvre_id);
    }


    /**
     * Reloads and saves only when the Book has the same id as this row; otherwise it changes
     * nothing and returns false.
     */
    public boolean update(Book book) {
        if (book.getId() == this.getId()) {
            this.load(book);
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

        // A Book and a DB_Book with the same id compare equal; an object of any other class never
        // does.
        if (o.getClass() == Book.class) {
            return (((Book)o).getId() == this.getId());
        } else if (o.getClass() == DB_Book.class) {
            Long other_id = ((DB_Book)o).getId();
            // Two rows that have no id yet compare equal; otherwise the ids are compared with
            // Long.equals.
            return (other_id == null ? this.getId() == null : other_id.equals(this.getId()));
        } else {
            return false;
        }
    }

    @Override
    public boolean delete() {
        // Deletes each DB_Oeuvre_Author record found for this book's oeuvre_id, then the book row
        // itself; the DB_Oeuvre row is not deleted here.
        List<DB_Oeuvre_Author> d_authors = DB_Oeuvre_Author.find(this.oeuvre_id+"");
        for (int i=0; i<d_authors.size(); i++) {
            DB_Oeuvre_Author da = d_authors.get(i);
            da.delete();
        }

        return super.delete();
    }


    public void setOeuvre(final DB_Oeuvre oeuvre) {
        // These setters copy only the record's id, so the record must already carry one; a null id
        // from getId would throw a NullPointerException when unboxed into the long field.
        oeuvre_id = oeuvre.getId();
    }
    public void setCollection(final DB_Collection collection) {
        collection_id = collection.getId();
    }
    public void setFormat(final DB_Format format) {
        format_id = format.getId();
    }
    public void setSynopsis(final DB_Block synopsis) {
        synopsis_id = synopsis.getId();
    }
    public void setPublisher(final DB_Lieu publisher) {
        publisher_id = publisher.getId();
    }
}
