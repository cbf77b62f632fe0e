/*
 * Binds a child menu entry to its row and makes a tap on the row pass the entry's url to the
 * delegate.
 */
package com.ixdatix.culturebd.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.MenuAdapter;
import com.ixdatix.culturebd.models.MenuItem;

public class SubMenuViewHolder extends ChildViewHolder {
    private View view;
    private MenuAdapter.MenuAdapterDelegate delegate;
    private TextView textView;

    public SubMenuViewHolder(View itemView, MenuAdapter.MenuAdapterDelegate delegate) {
        super(itemView);
        this.delegate = delegate;
        this.view=itemView;
        this.textView = itemView.findViewById(R.id.menuItemChildView_text);
    }

    public void bind(MenuItem menu) {
        this.textView.setText(menu.label);

        // The url is copied into a final local so the anonymous listener captures this item's
        // value. Each bind replaces the listener, so a recycled row navigates to its latest item.
        final String url = menu.url;
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onMenuNavigate(url);
            }
        });
    }
}
