/*
 * Binds a top-level menu entry to an expandable list row. Entries with children recolour their
 * label on each toggle, while entries without children pass their stored url to the delegate for
 * navigation. bind must run before a toggle so that hasSubitem and url match the shown item.
 */
package com.ixdatix.culturebd.view.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.MenuAdapter;
import com.ixdatix.culturebd.models.MenuItem;

public class MenuViewHolder extends ParentViewHolder {
    private Context context;
    private MenuAdapter.MenuAdapterDelegate delegate;
    private TextView textView;
    private boolean hasSubitem;
    private String url;


    public MenuViewHolder(View itemView, Context context, MenuAdapter.MenuAdapterDelegate delegate) {
        super(itemView);
        this.context = context;
        this.delegate = delegate;
        this.textView = itemView.findViewById(R.id.menuItemView_text);
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        if(this.hasSubitem){
            if(!expanded) {
                // The colour depends on the expanded flag the library passes in: false gives the
                // selected colour, true the unselected one.
                this.textView.setTextColor(this.context.getResources().getColor(R.color.menu_select));
            }else{
                this.textView.setTextColor(this.context.getResources().getColor(R.color.menu_unselect));
            }
        }else{
                // Items without children navigate directly instead of expanding
                this.delegate.onMenuNavigate(this.url);
        }

        // This runs for leaf items too, so the library's toggle handling still follows navigation.
        super.onExpansionToggled(expanded);
    }

    public void bind(MenuItem menu) {
        this.textView.setText(menu.label);
        if(menu.hasItems()){
            this.hasSubitem=true;
        }else{
            this.hasSubitem=false;
            // Only leaf items store a url. A recycled holder bound to a parent keeps an older url,
            // but that url is ignored while hasSubitem is true.
            this.url=menu.url;
        }
    }
}
