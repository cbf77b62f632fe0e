/*
 * Shows Jeu models as image tiles in a BaseAdapter, using the competition_cell layout. Each tile
 * loads model.img and shows a result banner only for a Competition whose isOver is true. Each
 * inflated view keeps its ViewHolder as its tag, and the holder stores the id of the model last
 * bound to it. A click reads that holder back and passes the id to the CompetitionAdapterDelegate.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.models.Competition;
import com.ixdatix.culturebd.models.Jeu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class JeuAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<Jeu> src;
    private Context context;
    private CompetitionAdapterDelegate delegate;

    public JeuAdapter(Context context, ArrayList<Jeu> items, CompetitionAdapterDelegate delegate) {
        this.src = items;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        if (src != null)
            return src.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (src != null && position < src.size())
            return src.get(position);
        // Returns null for a position at or past the end, or when there is no list.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // The cell's tag is its ViewHolder, not a position, so the id sent is that of the model
        // most recently bound to this cell.
        ViewHolder holder = (ViewHolder) v.getTag();

        if (holder != null)
            delegate.competition_onItemSelected(holder.competitionId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final View vi;

        if (convertView == null) {

            vi = View.inflate(context, R.layout.competition_cell, null);

            holder = new ViewHolder();
            holder.img = vi.findViewById(R.id.competitionCell_img);
            holder.resultBanner = vi.findViewById(R.id.competitionCell_resultBan);
            // The listener and tag are set once per inflated view; recycled views reuse both.
            vi.setOnClickListener(this);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            vi = convertView;
        }
        // A position past the end leaves the holder with the image, banner and id of its previous
        // model.
        if (position < src.size()) {
            Jeu model = src.get(position);
            // Keeping the id in the holder lets onClick work without looking the model up again.
            holder.competitionId = model.id;

            ImageLoader.getInstance().displayImage(model.img, holder.img, ImageLoaderHelper.sharedInstance().getOption_Liste_jeu());

            // The banner shows only for a finished Competition; other items hide what the
            // recycled cell had.
            if (model instanceof Competition) {
                Competition competition = (Competition) model;

                holder.resultBanner.setVisibility(competition.isOver ? View.VISIBLE : View.GONE);
            } else {
                holder.resultBanner.setVisibility(View.GONE);
            }
        }

        return vi;
    }

    /**
     * The holder doubles as the click payload through competitionId.
     */
    private class ViewHolder {
        private ImageView img;
        private ImageView resultBanner;
        private String competitionId;
    }

    public interface CompetitionAdapterDelegate {
        /**
         * Receives the id of the tapped item's model.
         */
        void competition_onItemSelected(String s);
    }
}
