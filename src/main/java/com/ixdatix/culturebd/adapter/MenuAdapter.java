/*
 * Builds a two-level expandable menu on ExpandableRecyclerAdapter. The base class walks the parent
 * items and their children and asks for parent or child holders. Both kinds of item are cast to
 * MenuItem and bound by their view holder, which also receives the delegate for navigation.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.models.MenuItem;
import com.ixdatix.culturebd.view.viewHolder.MenuViewHolder;
import com.ixdatix.culturebd.view.viewHolder.SubMenuViewHolder;

import java.util.List;

public class MenuAdapter extends ExpandableRecyclerAdapter<MenuViewHolder, SubMenuViewHolder> {
    private LayoutInflater mInflator;
    private Context context;
    private MenuAdapterDelegate delegate;

    public MenuAdapter(Context context, List<? extends ParentListItem> itemList, MenuAdapterDelegate del) {
        // The base class takes the item list and works out which rows are parents and which are
        // children.
        super(itemList);


        this.context = context;
        this.delegate = del;
        // The inflater is created once from the context and reused for every holder.
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public MenuViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflator.inflate(R.layout.menu_item_view, parentViewGroup, false);
        // Parent holders get the context as well as the delegate; child holders receive only the
        // delegate.
        return new MenuViewHolder(view, context, delegate);
    }

    @Override
    public SubMenuViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = mInflator.inflate(R.layout.menu_itemchild_view, childViewGroup, false);
        return new SubMenuViewHolder(view, delegate);
    }

    @Override
    public void onBindParentViewHolder(MenuViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Every parent item is expected to be a MenuItem; any other ParentListItem would fail this
        // cast.
        MenuItem menuItem = (MenuItem) parentListItem;
        parentViewHolder.bind(menuItem);
    }

    @Override
    public void onBindChildViewHolder(SubMenuViewHolder childViewHolder, int position, Object childListItem) {
        // Child items arrive as Object and are expected to be MenuItem too.
        MenuItem enfant = (MenuItem) childListItem;
        childViewHolder.bind(enfant);
    }

    public interface MenuAdapterDelegate {
        /**
         * Holders call this with a string to request navigation.
         */
        void onMenuNavigate(String s);
    }

}
