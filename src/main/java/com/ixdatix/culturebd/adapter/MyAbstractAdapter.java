/*
 * Base for the cursor-backed list adapters that adds fast-scroll sections. At construction it runs
 * the subclass's getSectionCursor, whose rows must be (label, item count) in the same order as the
 * list itself, and turns them into consecutive position ranges. getSections, getPositionForSection
 * and getSectionForPosition then answer from those ranges. Row clicks go to the delegate, and
 * openedFrom tells subclasses which list is shown. getDB gives subclasses the Sugar ORM database
 * for their section queries.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.ixdatix.culturebd.models.Filters;
import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;

public abstract class MyAbstractAdapter extends CursorAdapter implements View.OnClickListener, SectionIndexer {

    protected int openedFrom;
    protected MyCollectionAdapterDelegate delegate;

    protected String[] sections;
    protected SparseArray<SectionInfo> sectionsInfo;

    public MyAbstractAdapter(Context context, Cursor c, Filters filters, MyCollectionAdapterDelegate delegate, int openedFrom) {
        // Flags 0 registers neither auto-requery nor a content observer, so cursor changes reach
        // this adapter only through swapCursor or changeCursor.
        super(context, c, 0);
        this.delegate = delegate;
        // Both fields are assigned before initSections because the subclass's getSectionCursor
        // runs inside this constructor and may read them, as openedFrom is read by the series
        // adapter.
        this.openedFrom = openedFrom;
        initSections(filters);
    }

    /**
     * Reads the private sugarDb field of the SugarContext singleton by reflection and returns its
     * database. If the field is missing or inaccessible, the stack trace is printed and null is
     * returned.
     */
    protected SQLiteDatabase getDB() {
        Field sugarField = null;
        try {
            sugarField = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
            sugarField.setAccessible(true);
            SugarDb sugarDB = (SugarDb) sugarField.get(SugarContext.getSugarContext());
            return sugarDB.getDB();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    abstract protected Cursor getSectionCursor(Filters filters);

    /**
     * Each cursor row becomes one section: column 0 is the label and column 1 is the number of
     * list rows under it. Ranges are cumulative, so counts 3 and 5 give positions 0–2 and 3–7. A
     * row with count 0 gets firstPos greater than lastPos and matches no position. Without both an
     * order field and an order clause there are no sections.
     */
    protected void initSections(Filters filters) {
        this.sectionsInfo = new SparseArray<>();

        if(filters != null && filters.getOrderField() != null && filters.getOrderBy() != null) {
            Cursor sectionCursor = getSectionCursor(filters);

            if(sectionCursor.moveToFirst()) {
                int i = 0;
                int nbItems = 0;
                do {
                    SectionInfo sectionInfo = new SectionInfo();
                    sectionInfo.letter = sectionCursor.getString(0);

                    // A null label becomes "One shot" when the order field belongs to DBMTSERIE,
                    // and an empty string otherwise.
                    if(sectionInfo.letter == null) {
                        if (filters.getOrderField().startsWith("DBMTSERIE.")) // liste des séries
                            sectionInfo.letter = "One shot";
                        else
                            sectionInfo.letter = "";
                    }
                    // For rating order the label becomes a star count: "3" gives "3 étoiles", "1"
                    // gives "1 étoile", and empty becomes "0 étoile". An unparsable label is
                    // treated as 2, so it takes the plural.
                    if(filters.getOrderField().startsWith("DBBOOK.RATE")) {
                        int rating;
                        if(sectionInfo.letter.compareTo("") == 0)
                            sectionInfo.letter = "0";
                        try {
                            rating = Integer.parseInt(sectionInfo.letter);
                        } catch (NumberFormatException e) {
                            rating = 2;
                        }
                        sectionInfo.letter += " étoile" + ((rating > 1) ? "s" : "");
                    }
                    int nbItemsInSection = sectionCursor.getInt(1);

                    sectionInfo.firstPos = nbItems;
                    nbItems += nbItemsInSection;


                    sectionInfo.lastPos = nbItems-1;

                    // Keys run 0..n-1 in cursor order, which the index-based get(i) loops here and
                    // in the lookups rely on.
                    this.sectionsInfo.put(i++, sectionInfo);
                } while (sectionCursor.moveToNext());

                this.sections = new String[this.sectionsInfo.size()];

                for(i=0; i<this.sectionsInfo.size(); i++) {
                    this.sections[i] = this.sectionsInfo.get(i).letter;
                }
            }

            sectionCursor.close();
        }
        else {
            sections = new String[0];
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Finds the section by its label rather than its index, so duplicate labels resolve to the
        // first one's start position. Out-of-range indexes give 0.
        if(sections != null) {
            if (sectionIndex >= sections.length)
                return 0;
            String section = sections[sectionIndex];
            for (int i = 0; i < sectionsInfo.size(); i++) {
                SectionInfo sectionInfo = sectionsInfo.get(i);
                if (sectionInfo.letter.compareTo(section) == 0) {
                    return sectionInfo.firstPos;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear scan of the inclusive ranges; a position outside every range maps to section 0.
        if(sectionsInfo != null) {
            for (int i = 0; i < sectionsInfo.size(); i++) {
                SectionInfo sectionInfo = sectionsInfo.get(i);
                if (position <= sectionInfo.lastPos && position >= sectionInfo.firstPos)
                    return i;
            }
        }
        return 0;
    }



    /**
     * Callbacks that subclasses invoke from their click listeners for book rows, tags and series
     * rows.
     */
    public interface MyCollectionAdapterDelegate {
        void adapter_onclic(String id, String secondId);
        void adapter_onclicOnTag(String tag);
        void adapter_onclicSerie(String id, String cbdId, int type);
    }

    /**
     * One section: its display label and the inclusive first and last list positions it covers.
     */
    private class SectionInfo {
        public String letter;
        public int firstPos;
        public int lastPos;
    }
}
