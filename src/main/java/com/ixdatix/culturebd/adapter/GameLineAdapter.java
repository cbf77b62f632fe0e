/*
 * Shows Jeu models as RecyclerView cells with the game's title and an image from model.img, loaded
 * with the game list display options. The adapter is the click listener for every cell. The bound
 * position is stored in the cell's tag; on click, the game's url is matched by PCRouter and the
 * resulting route is passed to the CategoryLineController delegate.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.controllers.book.CategoryLineController;
import com.ixdatix.culturebd.models.Jeu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GameLineAdapter extends RecyclerView.Adapter<GameLineAdapter.GameLineViewHolder> implements View.OnClickListener {

    private ArrayList<Jeu> src;
    private Context context;
    private CategoryLineController.CategoryLineDelegate delegate;

    public GameLineAdapter(Context context, ArrayList<Jeu> items, CategoryLineController.CategoryLineDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this.src = items;
    }

    @Override
    public GameLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false leaves attaching to the RecyclerView. The listener is
        // set once per created view, since the position travels in the tag.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_line_cell, parent, false);
        // Set onClickListener
        v.setOnClickListener(this);

        return new GameLineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GameLineViewHolder holder, int position) {
        Jeu model = getModel(position);

        // A position with no model returns before the tag is written, so the view would keep the
        // position from its previous bind.
        if (model == null)
            return;

        // Set index
        holder.view.setTag(position);

        // Set item views from the data model
        holder.title.setText(model.title);
        String couv = model.img;
        // model.img is used directly as the image URI, unlike the book cells, which build it from
        // a URI object.
        ImageLoader.getInstance().displayImage(couv, holder.couv, ImageLoaderHelper.sharedInstance().getOption_Liste_jeu());
    }

    @Override
    public int getItemCount() {
        if (src != null)
            return src.size();
        // A null list counts as zero items.
        return 0;
    }

    // Return the model
    private Jeu getModel(int index) {
        // Return model
        if (src != null && index < src.size())
            return src.get(index);
        // Only the upper bound is checked; positions come from the RecyclerView or from tags
        // written in onBindViewHolder.
        return null;
    }

    @Override
    public void onClick(View view) {
        // get index
        int position = (int) view.getTag();

        // The tag holds the position from the latest bind. A stale position past the end yields
        // null and the click is ignored.
        Jeu jeu = getModel(position);

        // Games without a url cannot navigate, so the click does nothing.
        if (jeu != null &&  jeu.url != null) {

            PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(jeu.url);

            // A url that PCRouter cannot match gives a null response, and the delegate is not
            // called.
            if (response != null)
                delegate.cateline_navigateTo(response);
        }
    }

    // Create your ViewHolder
    public static class GameLineViewHolder extends RecyclerView.ViewHolder {
        public int index;
        public View view;
        public TextView title;
        public ImageView couv;

        public GameLineViewHolder(View v) {
            super(v);

            view = v;

            /* linking views */
            title = v.findViewById(R.id.gamelinecell_title);
            couv = v.findViewById(R.id.gamelinecell_couv);
        }
    }
}
