/*
 * Assembles and runs a raw SQLite query over one of the user's item tables (collection, read list
 * or wishlist) that lists either albums or series. init must come first. It records mode and
 * source, then sets the FROM table, select columns, joins, grouping and sort in that order,
 * because the later steps read fromTable. setAlbumFilters and setSerieFilters then add clauses,
 * and each one acts only in its own mode. getSqlRequest builds the text, and getCursor runs it
 * with the bound tag arguments and wraps the result in a SugarCursor.
 */
package com.ixdatix.culturebd.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.Utils;
import com.orm.util.SugarCursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Filters extends Model {

    /**
     * Values for mode. Every init step and filter setter branches on them, and any other value
     * gets no select, joins or grouping.
     */
    public final static int MODE_ALBUM = 0;
    public final static int MODE_SERIE = 1;

    public int mode;
    public int openedFrom;
    private String fromTable;

    /**
     * wheres are ANDed inside the main query. nestedWheres are applied on an outer SELECT because
     * they use aliases such as albumInDB. sql_args are bound in order to the ? placeholders.
     */
    private List<String> wheres = new ArrayList<String>();
    private List<String> nestedWheres = new ArrayList<String>();
    private List<String> sql_args = new ArrayList<String>();
    private List<String> selectFields;
    private List<String> joins = new ArrayList<String>();
    private String groupBy;
    private String sortKey;
    private String sortValue;
    private String defaultSort;

    /**
     * Calling init again resets joins, grouping and sort, but wheres, nestedWheres and sql_args
     * keep their earlier entries.
     */
    public void init(int mode, int collecType, int sortKeyC, int sortValueC) {
        this.mode = mode;
        this.openedFrom = collecType;
        this.initFrom();
        this.initSelect();
        this.initJoin();
        this.initGroup();
        this.initSort(sortKeyC, sortValueC);
    }

    public void setAlbumFilters(int rateC, int valRate, ArrayList<String> defaultTags) {
        if (this.mode == MODE_ALBUM) {
            //Check Rate
            String sign = null;
            String value = null;

            // rateC 1, 2 and 3 map to >, < and =; any other value adds no rate clause.
            switch (rateC) {
                case 1:
                    sign = ">";
                    break;
                case 2:
                    sign = "<";
                    break;
                case 3:
                    sign = "=";
                    break;
            }

            // Only ratings 1 to 5 count. For example, rateC 1 with valRate 3 gives
            // "DBBOOK.RATEMINE > 3.0", and the wishlist compares RATEPRESS instead.
            if (valRate > 0 && valRate < 6) {
                value = valRate + ".0";
            }

            if (sign != null && value != null) {
                String fieldRate = "DBBOOK.RATEMINE";
                if (this.openedFrom == SubActivity.OPENED_FROM_WISHLIST) {
                    fieldRate = "DBBOOK.RATEPRESS";
                }
                this.wheres.add(fieldRate + " " + sign + " " + value);
            }

            // Each tag adds its own inner join, aliased mtag0, mtag1 and so on, so an item must
            // match every tag. The tag is bound to LIKE, so a % inside it acts as a wildcard.
            if (defaultTags != null && defaultTags.size() > 0) {//One sub-join per tag
                for (int i = 0; i < defaultTags.size(); i++) {
                    String ref = "mtag" + i;
                    String subSql = "INNER JOIN (SELECT LIBL, BIBLIOCOLLECTIONID FROM DBTAG WHERE LIBL like ?) as " + ref + " ON " + ref + ".BIBLIOCOLLECTIONID = DBMYCOLLECTIONITEM.ID";
                    this.joins.add(subSql);
                    // The argument order follows the join order; since the joins are the only
                    // clauses with ?, placeholders and values line up.
                    this.sql_args.add(defaultTags.get(i));
                }
                // Replaces the fromTable.ID grouping set by initGroup, collapsing rows that
                // several matching tag rows would multiply.
                this.groupBy = "DBMYCOLLECTIONITEM.ID";
            }
        }
    }

    public void setSerieFilters(boolean oneShot, boolean finie, boolean enCours, boolean complet, boolean incomplet) {
        if (this.mode == MODE_SERIE) {
            // A status clause is added only when at least one of the three boxes is unchecked.
            // With all three unchecked, ors is empty and buildOrClause returns "", which
            // getBasicRequest skips, so there is no status filter.
            if (!oneShot || !finie || !enCours) {

                ArrayList<String> ors = new ArrayList<String>();
                if (finie) {
                    ors.add("DBMTSERIE.STATUS like 'Finie'");
                }
                if (enCours) {
                    ors.add("DBMTSERIE.STATUS like 'En cours'");
                }
                if (oneShot) {
                    ors.add("DBMTSERIE.STATUS like 'One-shot'");
                }

                String status = buildOrClause(ors);
                this.wheres.add(status);
            }

            // Exactly one of complet and incomplet set adds an outer filter; both set or both
            // unset leaves the series unfiltered.
            if (!complet || !incomplet) {

                if (complet) {
                    this.nestedWheres.add("albumInDB like SERIEALBUMCOUNT");
                }
                if (incomplet) {
                    this.nestedWheres.add("albumInDB < SERIEALBUMCOUNT");
                }
            }
        }
    }

    /**
     * Example: ["A", "B"] becomes "(A OR B)", and an empty list becomes "".
     */
    private String buildOrClause(List<String> subOr) {
        StringBuilder or = new StringBuilder();
        if (subOr.size() > 0) {
            or.append("(");
            boolean main = true;
            for (String sub : subOr) {
                if (!main) {
                    or.append(" OR ");
                } else {
                    main = false;
                }
                or.append(sub);
            }
            or.append(")");
        }
        return or.toString();
    }

    private void initSelect() {

        if (this.mode == MODE_ALBUM) {
            this.selectFields = new ArrayList<>();

            // DBBOOK.ID is aliased _id, the column name Android cursor adapters expect.
            this.selectFields.add(this.fromTable + ".*");
            this.selectFields.add("DBBOOK.ID as _id");
            this.selectFields.add("DBBOOK.TITLE as TITLE");
            this.selectFields.add("DBBOOK.TOME as TOME");
            this.selectFields.add("DBBOOK.IMAGE160 as IMAGE160");
            this.selectFields.add("DBBOOK.IMAGEORIGINAL as IMAGEORIGINAL");
            this.selectFields.add("DBBOOK.RATEMINE as RATEMINE");
            this.selectFields.add("DBBOOK.RATEPRESS as RATEPRESS");
            this.selectFields.add("DBMTSERIE.NAME as SERIETITLE");

            // Membership in the other two lists comes through LEFT JOINs, so these ids are null
            // when the book is not in that list. The source list is skipped because fromTable
            // already is it.
            if (this.openedFrom != SubActivity.OPENED_FROM_COLLEC) {
                this.selectFields.add("DBMYCOLLECTIONITEM.id as myCollec_id");
            }
            if (this.openedFrom != SubActivity.OPENED_FROM_WISHLIST) {
                this.selectFields.add("DBMYWISHLISTITEM.id as myWish_id");
            }
            if (this.openedFrom != SubActivity.OPENED_FROM_READLIST) {
                this.selectFields.add("DBMYREADITEM.id as myRead_id");
            }

        } else if (this.mode == MODE_SERIE) {
            this.selectFields = new ArrayList<>();
            //Grouping key
            this.selectFields.add("DBMTSERIE.TYPE || \"_\" || DBMTSERIE.CBDID as grp");
            //Classic Serie data
            this.selectFields.add("DBMTSERIE.ID as ID");
            this.selectFields.add("DBMTSERIE.CBDID as CBDID");
            this.selectFields.add("DBMTSERIE.TYPE as TYPE");
            this.selectFields.add("DBMTSERIE.NAME as NAME");
            this.selectFields.add("DBMTSERIE.STATUS as STATUS");
            this.selectFields.add("DBMTSERIE.SERIEALBUMCOUNT as SERIEALBUMCOUNT");
            // Counts distinct works with a positive tome per series group. The outer filters
            // compare this count with SERIEALBUMCOUNT.
            this.selectFields.add("count(DISTINCT (case when DBBOOK.TOME > 0 then DBBOOK.OEUVREID end)) as albumInDB");
        }
    }

    private void initFrom() {

        if (this.openedFrom == SubActivity.OPENED_FROM_COLLEC) {
            this.fromTable = "DBMYCOLLECTIONITEM";
        } else if (this.openedFrom == SubActivity.OPENED_FROM_READLIST) {
            this.fromTable = "DBMYREADITEM";
        } else {
            this.fromTable = "DBMYWISHLISTITEM";
        }

    }

    private void initJoin() {

        // Resets joins, which discards tag joins added earlier, so setAlbumFilters must run after
        // init.
        this.joins = new ArrayList<>();

        if (this.mode == MODE_ALBUM) {
            this.joins.add("INNER JOIN DBBOOK on "+this.fromTable+".BOOKID = DBBOOK.ID");
            this.joins.add("LEFT JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID");
            // A series is matched on both its CBDID and its TYPE, since the id alone is not enough
            // to identify it.
            this.joins.add("LEFT JOIN DBMTSERIE ON DBOEUVRE.SERIEID = DBMTSERIE.CBDID AND DBMTSERIE.TYPE = DBOEUVRE.TYPE");

            if (this.openedFrom != SubActivity.OPENED_FROM_COLLEC) {
                this.joins.add("LEFT JOIN DBMYCOLLECTIONITEM on "+this.fromTable+".BOOKID = DBMYCOLLECTIONITEM.BOOKID");
            }
            if (this.openedFrom != SubActivity.OPENED_FROM_WISHLIST) {
                this.joins.add("LEFT JOIN DBMYWISHLISTITEM on "+this.fromTable+".BOOKID = DBMYWISHLISTITEM.BOOKID");
            }
            if (this.openedFrom != SubActivity.OPENED_FROM_READLIST) {
                this.joins.add("LEFT JOIN DBMYREADITEM on "+this.fromTable+".BOOKID = DBMYREADITEM.BOOKID");
            }

        } else if (this.mode == MODE_SERIE) {

            // Series mode uses inner joins, so books without a work or a matching series are left
            // out of the count.
            this.joins.add("INNER JOIN DBBOOK on "+this.fromTable+".BOOKID = DBBOOK.ID");
            this.joins.add("INNER JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID");
            this.joins.add("INNER JOIN DBMTSERIE ON DBOEUVRE.SERIEID = DBMTSERIE.CBDID AND DBMTSERIE.TYPE = DBOEUVRE.TYPE");
        }
    }

    private void initGroup() {
        this.groupBy = null;
        if (this.mode == MODE_SERIE) {
            this.groupBy = "grp";
        } else if (this.mode == MODE_ALBUM) {
            // Album rows are grouped per list item, so each item appears once despite the joins.
            this.groupBy = this.fromTable + ".ID";
        }
    }

    private void initSort(int sortKeyC, int sortValueC) {

        if (this.mode == MODE_ALBUM) {

            this.defaultSort = "cast(DBBOOK.TOME as unsigned) asc";

            switch (sortKeyC) {
                case 0:
                    this.sortKey = "DBMTSERIE.NAME";
                    break;
                case 1:
                    this.sortKey = "DBBOOK.TITLE";
                    break;
                case 2:
                    // The rating sort follows the list: the user's own rate for collection and
                    // read list, the press rate for the wishlist.
                    if (this.openedFrom == SubActivity.OPENED_FROM_COLLEC ||
                            this.openedFrom == SubActivity.OPENED_FROM_READLIST) {
                        this.sortKey = "DBBOOK.RATEMINE";
                    } else {//WishList
                        this.sortKey = "DBBOOK.RATEPRESS";
                    }
                    break;
                default:
                    this.sortKey = "DBMTSERIE.NAME";
                    break;
            }


        } else if (this.mode == MODE_SERIE) {

            this.defaultSort = null;

            switch (sortKeyC) {
                case 0:
                    this.sortKey = "DBMTSERIE.NAME";
                    break;
                default:
                    this.sortKey = "DBMTSERIE.NAME";
            }
        }

        // Wrapping in UPPER makes the sort case-insensitive, e.g. "UPPER(DBMTSERIE.NAME) ASC,
        // cast(DBBOOK.TOME as unsigned) asc" in album mode.
        this.sortKey = "UPPER(" + this.sortKey + ")";

        // 1 means descending; 0 and any other value mean ascending.
        switch (sortValueC) {
            case 0:
                this.sortValue = "ASC";
                break;
            case 1:
                this.sortValue = "DESC";
                break;
            default:
                this.sortValue = "ASC";
        }
    }

    //COMMON METHOD
    private String getBasicRequest() {
        StringBuilder request = new StringBuilder();

        request.append("SELECT ");

        //Select Part
        boolean main = false;
        // Select fields are joined with ", " in the order initSelect added them.
        for(String str : this.selectFields) {
            if(main) {
                request.append(", ");
            } else {
                main = true;
            }
            request.append(str);
        }

        request.append(" FROM ");
        request.append(this.fromTable);

        for(String join : this.joins) {
            request.append(" ");
            request.append(join);
        }

        //Where
        if (this.wheres != null && this.wheres.size() > 0) {
            boolean innerMain = true;
            for (String sclause : this.wheres) {
                // Empty clauses, such as an empty status clause, are skipped; the first non-empty
                // one opens WHERE and the rest are joined with AND.
                if (!Utils.isNullOrEmpty(sclause)) {
                    if (innerMain) {
                        innerMain = false;
                        request.append(" WHERE ");
                        request.append(sclause);
                    } else {
                        request.append(" AND ");
                        request.append(sclause);
                    }
                }
            }
        }

        //GroupBy Part
        if(this.groupBy != null) {
            request.append(" GROUP BY ");
            request.append(this.groupBy);
        }

        request.append(" ORDER BY ");
        request.append(this.getOrderBy());

        return request.toString();
    }

    public String getSqlRequest() {
        String request = this.getBasicRequest();

        // The outer query wraps the whole inner one, ORDER BY included, e.g. "SELECT * FROM
        // (SELECT ... ORDER BY ...) WHERE albumInDB < SERIEALBUMCOUNT".
        if(this.nestedWheres.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM (");
            sb.append(request);
            sb.append(")");

            boolean first = true;
            for(String str : this.nestedWheres) {
                if(first) {
                    first = false;
                    sb.append(" WHERE ");
                    sb.append(str);
                } else {
                    sb.append(" AND ");
                    sb.append(str);
                }
            }

            request = sb.toString();
        }

        return request;
    }

    /**
     * The default sort is appended as a tie-breaker after the chosen key, and only in album mode.
     */
    public String getOrderBy() {
        StringBuilder order = new StringBuilder();
        order.append(this.sortKey);
        order.append(" ");
        order.append(this.sortValue);
        if(this.defaultSort != null) {
            order.append(", ");
            order.append(this.defaultSort);
        }

        return order.toString();
    }

    public String getOrderField() {
        return this.sortKey;
    }

    public Cursor getCursor() {
        SQLiteDatabase db = Model.getDB();
        String sql = getSqlRequest();
        // The arguments array is built from sql_args in join order, matching the ? placeholders.
        Cursor c = db.rawQuery(sql, sql_args.toArray(new String[0]));
        c = new SugarCursor(c);
        return c;
    }

    /**
     * These getters return the live lists, so changes made through them affect the next query
     * built.
     */
    public List<String> getJoins() {
        return joins;
    }

    public String getFromTable() {
        return fromTable;
    }

    public List<String> getWheres() {
        return wheres;
    }

    public List<String> getSql_args() {
        return sql_args;
    }

    public List<String> getNestedWheres() {
        return nestedWheres;
    }
}
