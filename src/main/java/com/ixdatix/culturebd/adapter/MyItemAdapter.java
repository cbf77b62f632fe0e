/*
 * Shows books from a cursor as list cells, with fast-scroll sections by the first letter of the
 * sort field. getSectionCursor rebuilds the list's FROM, JOIN and WHERE clauses from Filters into
 * a grouped count query, and the base class turns its rows into position ranges. bindView fills a
 * recycled cell from the current row: cover, title, series, rating, tags in collection mode and
 * the in-list badges. Row clicks send the book id to the delegate, plus the collection id in
 * read-list mode; tag clicks send the tag text.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.Filters;
import com.ixdatix.culturebd.view.ActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.util.SugarCursor;

import org.json.JSONArray;
import org.json.JSONException;

public class MyItemAdapter extends MyAbstractAdapter {

    public MyItemAdapter(Context context, Cursor c, Filters filters, MyAbstractAdapter.MyCollectionAdapterDelegate delegate, int openedFrom) {
        super(context, c, filters, delegate, openedFrom);
    }

    @Override
    protected Cursor getSectionCursor(Filters filters) {
        SQLiteDatabase db = getDB();

        StringBuilder builder = new StringBuilder("SELECT substr(trim(" + filters.getOrderField() + "),1,1) as alpha, count(DISTINCT(" + filters.getFromTable() + ".ID))");
        builder.append(" FROM ");
        builder.append(filters.getFromTable());
        // Joins are appended verbatim and in order, each preceded by a space.
        for (String join : filters.getJoins()) {
            builder.append(" ");
            builder.append(join);
        }
        // Null or empty conditions are skipped. The first kept condition opens WHERE and the rest
        // are joined by AND, so ["a", "", "b"] gives " WHERE a AND b".
        if(filters.getWheres() != null && filters.getWheres().size() > 0) {
            boolean first = true;
            for (String where : filters.getWheres()) {
                if(!Utils.isNullOrEmpty(where)) {
                    if (first) {
                        builder.append(" WHERE ");
                        builder.append(where);
                        first = false;
                    } else {
                        builder.append(" AND ");
                        builder.append(where);
                    }
                }
            }
        }


        builder
                .append(" GROUP BY substr(trim(" + filters.getOrderField() + "),1,1)")
                .append(" ORDER BY " + filters.getOrderBy());

        // The getSql_args values fill the ? placeholders in order, so their order must match the
        // order of the placeholders in the joins and conditions above.
        return new SugarCursor(db.rawQuery(builder.toString(), filters.getSql_args().toArray(new String[0])));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.book_cell, parent, false);
    }

    @Override
    public void bindView(View vi, final Context context, Cursor cursor) {
        // The holder is stored as the view's tag, so lookups, listeners and fixed styling run once
        // per inflated cell. Later binds only refresh the row data.
        ViewHolder holder = (ViewHolder) vi.getTag();
        if(holder == null){
            holder = new ViewHolder();
            holder.couv = vi.findViewById(R.id.bookCell_img);
            holder.title =  vi.findViewById(R.id.bookCell_title);
            holder.serie =  vi.findViewById(R.id.bookCell_subtitle);

            holder.ratingImage = vi.findViewById(R.id.bookCell_rateImage);
            holder.ratingLabel = vi.findViewById(R.id.bookCell_rateLabel);
            holder.rateValue = vi.findViewById(R.id.bookCell_rateValue);

            holder.actionWishlist = vi.findViewById(R.id.bookCell_actionWishlist);
            holder.actionCollection = vi.findViewById(R.id.bookCell_actionCollection);
            holder.actionRead = vi.findViewById(R.id.bookCell_actionReadlist);

            holder.actionInCollection = vi.findViewById(R.id.bookCell_actionInCollection);
            holder.actionInWishlist = vi.findViewById(R.id.bookCell_actionInWishlist);
            holder.actionInRead = vi.findViewById(R.id.bookCell_actionInReadlist);
            holder.clicLayout = vi.findViewById(R.id.bookCell_clicLayout);
            holder.rateLayout = vi.findViewById(R.id.bookCell_rateLayout);

            holder.tagContainer = vi.findViewById(R.id.bookCell_tagContainer);

            // Only the wishlist changes the rating label. Because openedFrom is fixed for the
            // adapter, reused cells never need this reset.
            if(openedFrom == SubActivity.OPENED_FROM_WISHLIST) {
                holder.ratingLabel.setText(R.string.myWishlist_rateLabel);
            }

            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.serie.setTextColor(context.getResources().getColor(R.color.simpleText));

            // The whole cell is the click target; onClick reads the holder back from the view's
            // tag.
            vi.setOnClickListener(this);

            // On cache les actions table complète
            holder.actionWishlist.setVisibility(View.GONE);
            holder.actionCollection.setVisibility(View.GONE);
            holder.actionRead.setVisibility(View.GONE);

            holder.actionInWishlist.setVisibility(View.GONE);
            holder.actionInCollection.setVisibility(View.GONE);
            holder.actionInRead.setVisibility(View.GONE);


            vi.setTag(holder);
        }

        // openedFrom never changes, so second_item_id is either set on every bind or stays null
        // for every cell.
        holder.item_id = cursor.getString(cursor.getColumnIndex("ID"));
        if(openedFrom == SubActivity.OPENED_FROM_READLIST) {
            holder.second_item_id = Utils.cursorGet(cursor, "myCollec_id", null);
        }

        // Odd positions use backgroundColor and even ones the alternate color, so row 0 gets the
        // alternate and row 1 the plain one.
        int backgroundColor = (cursor.getPosition()%2 != 0) ?
                R.color.backgroundColor :
                R.color.backgroundColorCellAlternate;
        vi.setBackgroundResource(backgroundColor);

        int imgCoutWidth = Pc.DpToPx(context, 10);
        ImageLoader.getInstance().displayImage(Book.getCouvUri(cursor, false).toString(), holder.couv, ImageLoaderHelper.sharedInstance().getOption_liste());

        holder.title.setText(cursor.getString(cursor.getColumnIndex("TITLE")));

        holder.serie.setText(cursor.getString(cursor.getColumnIndex("SERIETITLE")));

Log.e("test", "serie title : " + cursor.getString(cursor.getColumnIndex("SERIETITLE")));

        // NOTE / RATE
        String strRate = cursor.getString(cursor.getColumnIndex((openedFrom == SubActivity.OPENED_FROM_WISHLIST) ? "RATEPRESS" : "RATEMINE"));
        // Wishlist rows show the press rating and other rows the user's own rating. A value of 0
        // or less hides the whole rating block; otherwise the raw string is shown next to the
        // image.
        float rate = Utils.getNotNullFloat(strRate);

        if(rate > 0.0f) {
            holder.rateLayout.setVisibility(View.VISIBLE);
            Utils.setRating(holder.ratingImage, rate, openedFrom);
            holder.rateValue.setText(strRate);
        }
        else {
            holder.rateLayout.setVisibility(View.GONE);
        }

        // TAGS
        holder.tagContainer.removeAllViews();
        // Tags are rebuilt on each bind because the container is reused across rows. TAGSUMMARY is
        // read as a JSON array of strings: the first four become tag buttons, and each element
        // after those adds one "..." label, so six tags give four buttons and two labels.
        // Malformed JSON is logged and keeps any views already added.
        if(openedFrom == SubActivity.OPENED_FROM_COLLEC) {
            String tagsSummary = cursor.getString(cursor.getColumnIndex("TAGSUMMARY"));
            if (!Utils.isNullOrEmpty(tagsSummary)) {
                JSONArray arr = null;
                try {
                    arr = new JSONArray(tagsSummary);
                    for (int i = 0; i < arr.length(); i++) {
                        if(i > 3) {
                            TextView view = new TextView(context);
                            view.setTypeface(ResourcesCompat.getFont(context, R.font.primary));
                            view.setText("...");
                            holder.tagContainer.addView(view);
                        }
                        else {
                            View tagView = createTagView(context, arr.getString(i));
                            holder.tagContainer.addView(tagView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // on va traiter les actions
        holder.actionInRead.setVisibility(cursorValueIsNotNull(cursor, "myRead_id") ? View.VISIBLE : View.GONE);
        // Each badge is shown only when its column is present and non-empty. The columns depend on
        // the list query, so a missing column hides the badge instead of failing.
        holder.actionInWishlist.setVisibility(cursorValueIsNotNull(cursor, "myWish_id") ? View.VISIBLE : View.GONE);
        holder.actionInCollection.setVisibility(cursorValueIsNotNull(cursor, "myCollec_id") ? View.VISIBLE : View.GONE);
    }



    /**
     * Returns true only when the column exists and holds a non-empty string. A missing column is
     * caught and returns false.
     */
    private boolean cursorValueIsNotNull(Cursor cursor, String columnName) {
        try {
            int colIndex = cursor.getColumnIndexOrThrow(columnName);
            String value = cursor.getString(colIndex);
            return !Utils.isNullOrEmpty(value);
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Builds one tag button from the action_button layout. The view is inflated without a parent,
     * so margin layout params are set explicitly for the flex container. The text is upper-cased
     * for display, while the view tag keeps the original string that tagOnClickListener passes on.
     */
    private View createTagView(final Context context, String str) {
        View tagView = LayoutInflater.from(context).inflate(R.layout.action_button, null, false);
        ActionButton actionButton = new ActionButton(context, tagView);

        int spaceBlancWidth = Pc.DpToPx(context, 6);
        int tagsPaddingLeftRight = Pc.DpToPx(context, 10);
        actionButton.view.setPadding(spaceBlancWidth, 0, 0, 0);
        actionButton.leftSpace.setPadding(0, 0, 0, 0);
        actionButton.text.setPadding(0, 0, tagsPaddingLeftRight, 0);
        actionButton.view.setBackgroundResource(R.drawable.action_button_transparent_light_border);
        actionButton.text.setTypeface(ResourcesCompat.getFont(context, R.font.primary));

        actionButton.text.setText(str.toUpperCase());
        actionButton.text.setTextSize(16);
        actionButton.text.setTextColor(context.getResources().getColor(R.color.simpleText));
        actionButton.setImgIcon(R.drawable.ic_picto_tag);
        actionButton.view.setTag(str);
        actionButton.setOnClickListener(tagOnClickListener);

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, Pc.DpToPx(context, 5), 0);
        tagView.setLayoutParams(layoutParams);

        return tagView;
    }

    /**
     * Shared by all tag views; the tag string comes from the clicked view's tag, which
     * createTagView set.
     */
    private View.OnClickListener tagOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            delegate.adapter_onclicOnTag(tag);
        }
    };

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if(holder != null && delegate != null) {
            delegate.adapter_onclic(holder.item_id, holder.second_item_id);
        }
    }


    /**
     * Per-cell view references, plus the ids of the row last bound to the cell.
     */
    private  class ViewHolder {
        public String item_id;
        public String second_item_id;

        public View clicLayout;
        public View rateLayout;
        public ImageView couv;
        public TextView title;
        public TextView serie;

        public ImageView ratingImage;
        public TextView ratingLabel;
        public TextView rateValue;

        public ImageButton actionWishlist;
        public ImageButton actionCollection;
        public ImageButton actionRead;

        public ImageButton actionInWishlist;
        public ImageButton actionInCollection;
        public ImageButton actionInRead;

        public FlexboxLayout tagContainer;
    }
}
