package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.ixdatix.culturebd.R;

import java.util.ArrayList;

/******************************************************************************
 * TagCursorAdapter : adapter fournissant un list des tag
 *****************************************************************************/
public class TagCursorAdapter extends CursorAdapter implements View.OnClickListener {

    /**
     * Iconify markup for the row's selection icon, chosen only by whether the tag is in
     * selectedTags.
     */
    private static final String SELECTOR_SELECTED = "{fa-check-square 30sp}";
    private static final String SELECTOR_BLANK = "{fa-square-o 30sp}";

    public interface TagCursorDelegate {
        void onSelectedTagsChanged(ArrayList<String> newSelectedTags);
    }

    /**
     * Never null after construction. It is the caller's own list, not a copy, so every click also
     * changes that list.
     */
    private ArrayList<String> selectedTags;
    public TagCursorDelegate delegate;

    /**
     * TagCursorAdapter constructor
     */
    public TagCursorAdapter(Context context, Cursor c, ArrayList<String> initSelectedTags) {
        super(context, c, 0);
        this.selectedTags = initSelectedTags;
        if (this.selectedTags == null) {
            this.selectedTags = new ArrayList<>();
        }
    }

    //
    // newView() : methode CursorAdapter
    //
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.tag_cell, null);
    }

    //
    // getSelectedTags() : retourne les tags séléctionnés
    //
    public ArrayList<String> getSelectedTags() {
        // Returns the live list, so changes the caller makes show up in the rows on the next bind.
        if (this.selectedTags != null) {
            return this.selectedTags;
        }
        return new ArrayList<>();
    }

    //
    // bindView() : methode cursorAdapter charge les données dans la vue
    //
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Recuperation du ViewHolder associé à la vue
        ViewHolder holder = (ViewHolder) view.getTag();
        // Recycled views keep their holder and listener, so this setup runs once per view.
        if (holder == null) {

            // Cree le nouveau viewHolder pour cette vue
            holder = new ViewHolder();

            // Initialisation des element d'interface
            holder.tv = view.findViewById(R.id.text);
            holder.selector = view.findViewById(R.id.selector);

            // bind du click listener
            view.setOnClickListener(this);

            // Attache le holder à la vue
            view.setTag(holder);
        }

        // Libellé du tag
        String tag = cursor.getString(cursor.getColumnIndex("LIBL"));
        holder.tv.setText(tag);

        // Selector et tag
        holder.selector.setTag(tag);
        // Rebound on every bind so that a click on a recycled row toggles the tag the row now
        // shows.
        holder.tag = tag;

        // Configuration du selecteur
        if (selectedTags.contains(tag)) {
            holder.selector.setText(SELECTOR_SELECTED);

        } else {
            // Must be reset here too, or a recycled row would keep the previous row's check.
            holder.selector.setText(SELECTOR_BLANK);
        }
    }

    //
    // onClick() : delegate pour le click sur une cellule
    //
    @Override
    public void onClick(View view) {

        // Recuperation du view holder associé à la vue
        ViewHolder holder = (ViewHolder) view.getTag();

        // Nouvelle etat de selection
        if (selectedTags.contains(holder.tag)) {

            // Deselection du tag
            selectedTags.remove(holder.tag);
            holder.selector.setText(SELECTOR_BLANK);

        } else {

            // Selection du tag
            selectedTags.add(holder.tag);
            holder.selector.setText(SELECTOR_SELECTED);
        }

        // Notifie le delegate
        if (this.delegate != null) {
            // The delegate gets the live list, not a snapshot, so later clicks change what it
            // holds.
            this.delegate.onSelectedTagsChanged(this.selectedTags);
        }
    }

    /************************************************************************************
     * VIEW HOLDER
     ***********************************************************************************/
    public class ViewHolder
    {
        public String tag;              // Tag de la cellule
        public TextView tv;             // Libelle du tag
        public IconTextView selector;   // Icone de séléction
    }
}
