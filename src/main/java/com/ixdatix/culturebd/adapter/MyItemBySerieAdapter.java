/*
 * Lists series from a cursor, one cell per series, with fast-scroll sections by the first letter
 * of the sort field. getSectionCursor groups the list query by series inside a derived table, so
 * each section counts series rather than books, and the base class turns those counts into
 * position ranges. bindView shows the image, name and status, and a progress bar of albums held
 * against the series total. Clicks pass the row's ID, CBDID and TYPE to the delegate's series
 * callback.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Filters;
import com.ixdatix.culturebd.models.Serie;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.util.SugarCursor;

public class MyItemBySerieAdapter extends MyAbstractAdapter {

    public MyItemBySerieAdapter(Context context, Cursor c, Filters filters, MyAbstractAdapter.MyCollectionAdapterDelegate delegate, int openedFrom) {
        super(context, c, filters, delegate, openedFrom);
    }

    @Override
    protected Cursor getSectionCursor(Filters filters) {
        SQLiteDatabase db = getDB();

        boolean openedFromWishlist = (openedFrom == SubActivity.OPENED_FROM_WISHLIST);


        StringBuilder builder = new StringBuilder("SELECT r.alpha, count(r.alpha) as nb FROM (");

        StringBuilder insideBuilder = new StringBuilder("SELECT substr(trim(" + filters.getOrderField() + "),1,1) as alpha" +
                ", DBMTSERIE.TYPE || \"_\" || DBMTSERIE.CBDID as grp" +
                ", DBMTSERIE.SERIEALBUMCOUNT" +
                ", count(DISTINCT (case when DBBOOK.TOME > 0 then DBBOOK.OEUVREID end)) as albumInDB");
        insideBuilder.append(" FROM ");
        insideBuilder.append(filters.getFromTable());
        for (String join : filters.getJoins()) {
            insideBuilder.append(" ");
            insideBuilder.append(join);
        }

        if(filters.getWheres() != null && filters.getWheres().size() > 0) {
            boolean first = true;
            for (String where : filters.getWheres()) {
                if(!Utils.isNullOrEmpty(where)) {
                    if (first) {
                        insideBuilder.append(" WHERE ");
                        insideBuilder.append(where);
                        first = false;
                    } else {
                        insideBuilder.append(" AND ");
                        insideBuilder.append(where);
                    }
                }
            }
        }

        insideBuilder
                .append(" GROUP BY grp ")
                .append(" ORDER BY " + filters.getOrderBy());

        // Nested conditions wrap the grouped query, so they can test its computed columns such as
        // albumInDB. They are joined by AND in list order.
        if(filters.getNestedWheres().size() > 0){
            StringBuilder wrapingBuilder = new StringBuilder("SELECT * FROM (");
            wrapingBuilder.append(insideBuilder);
            wrapingBuilder.append(")");
            boolean first = true;
            for (String where : filters.getNestedWheres()) {
                if (first) {
                    wrapingBuilder.append(" WHERE ");
                    wrapingBuilder.append(where);
                    first = false;
                } else {
                    wrapingBuilder.append(" AND ");
                    wrapingBuilder.append(where);
                }
            }
            insideBuilder = wrapingBuilder;
        }

        builder.append(insideBuilder);

        // Closes the derived table as r. For example, order field X with order "X DESC" makes the
        // sections sort by "r.alpha DESC".
        builder.append(") r ");
        // Sections follow the list's own order, its sort key being replaced by the letter.
        builder.append("GROUP BY r.alpha ORDER BY " + filters.getOrderBy().replace(filters.getOrderField(), "r.alpha"));


        // The same getSql_args are bound to the whole statement and fill the placeholders in the
        // order they appear.
        return new SugarCursor(db.rawQuery(builder.toString(), filters.getSql_args().toArray(new String[0])));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.my_collection_byserie_cell, parent, false);
    }

    @Override
    public void bindView(View vi, final Context context, Cursor cursor) {
        // The holder is created once per inflated cell and kept as its tag; later binds reuse its
        // view references.
        ViewHolder holder = (ViewHolder) vi.getTag();
        if(holder == null){
            holder = new ViewHolder();
            holder.couv = vi.findViewById(R.id.myCollectionBySerieCell_img);
            holder.title =  vi.findViewById(R.id.myCollectionBySerieCell_title);
            holder.state =  vi.findViewById(R.id.myCollectionBySerieCell_state);
            holder.albumStateLabel =  vi.findViewById(R.id.myCollectionBySerieCell_albumsStateLabel);
            holder.albumsState =  vi.findViewById(R.id.myCollectionBySerieCell_albumsState);
            holder.progressBar = vi.findViewById(R.id.myCollectionBySerieCell_progressBar);

            vi.setTag(holder);
        }

        // These three values are kept for onClick, which forwards them to the delegate.
        holder.db_id = cursor.getString(cursor.getColumnIndex("ID"));
        holder.cbd_id = cursor.getString(cursor.getColumnIndex("CBDID"));
        holder.type = cursor.getInt(cursor.getColumnIndex("TYPE"));


        int backgroundColor = (cursor.getPosition()%2 != 0) ?
                R.color.backgroundColor :
                R.color.backgroundColorCellAlternate;
        vi.setBackgroundResource(backgroundColor);

        // ---- image

        String cbdId = cursor.getString(cursor.getColumnIndex("CBDID"));
        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        String urlSerieImg = Serie.getSerieImage(cbdId, type);
        ImageLoader.getInstance().displayImage(urlSerieImg, holder.couv, ImageLoaderHelper.sharedInstance().getOption_Liste_serie());

        // ---- Title
        String title = cursor.getString(cursor.getColumnIndex("NAME"));
        holder.title.setText(title);

        // ---- State
        String state = cursor.getString(cursor.getColumnIndex("STATUS"));
        boolean isOneShot;

        // "en cours" and "finie" (in any case) mark running and finished series. Any other status
        // gets the one-shot color and is treated as a one-shot.
        if(state.compareToIgnoreCase("en cours") == 0) {
            holder.state.setTextColor(context.getResources().getColor(R.color.serie_state_inprogress));
            isOneShot = false;
        } else if(state.compareToIgnoreCase("finie") == 0) {
            holder.state.setTextColor(context.getResources().getColor(R.color.serie_state_finished));
            isOneShot = false;
        } else {
            holder.state.setTextColor(context.getResources().getColor(R.color.serie_state_oneshot));
            isOneShot = true;
        }

        holder.state.setText(state);


        // ---- tomés collection max
        String albumMax = "1";
        String albumInCollection = "1";
        if(!isOneShot) {
            albumInCollection = cursor.getString(cursor.getColumnIndex("albumInDB"));
            albumMax = cursor.getString(cursor.getColumnIndex("SERIEALBUMCOUNT"));
        }

        int albumMaxInt = 0;
        int albumInCollectionInt = 0;
        try {
            albumInCollectionInt = Integer.parseInt(albumInCollection);
            albumMaxInt = Integer.parseInt(albumMax);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        holder.progressBar.setMax(albumMaxInt);
        holder.progressBar.setProgress(albumInCollectionInt);

        // The label names the list the adapter serves: the collection by default, otherwise the
        // wishlist or the read list.
        String state_label = "ma collection";

        if(openedFrom == SubActivity.OPENED_FROM_WISHLIST)
            state_label = "mes souhaits";
        else if(openedFrom == SubActivity.OPENED_FROM_READLIST)
            state_label = "mes lectures";

        // The text uses the raw strings, as in "3/12 tomes"; a total of 1 or less gives the
        // singular "tome".
        String albumPluriel = (Utils.getNotNullInt(albumMax) > 1) ? "s" : "";
        holder.albumsState.setText(albumInCollection + "/" + albumMax + " tome" + albumPluriel);
        holder.albumStateLabel.setText("Dans " + state_label + " :");


        // on va traiter les actions
        vi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if(holder != null && delegate != null) {
            delegate.adapter_onclicSerie(holder.db_id, holder.cbd_id, holder.type);
        }
    }


    /**
     * Per-cell view references, plus the identifiers of the series last bound to the cell.
     */
    private  class ViewHolder {
        public String db_id;
        public String cbd_id;
        public int type;

        public ImageView couv;
        public TextView title;
        public TextView state;

        public TextView albumStateLabel;
        public TextView albumsState;
        public ProgressBar progressBar;
    }
}
