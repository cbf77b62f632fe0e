/*
 * Shows a list of Book models as RecyclerView cells. Each cell gets the book's displayed title and
 * a cover image that ImageLoader loads asynchronously with the shared list display options. The
 * adapter itself is the click listener for every cell. onBindViewHolder stores the bound position
 * in the cell's tag, and onClick reads that tag back, looks the book up through getBook and passes
 * it to the BookLineController delegate. getItemCount and getBook both treat a null list as empty.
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
import com.ixdatix.culturebd.controllers.book.BookLineController;
import com.ixdatix.culturebd.models.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookLineAdapter extends RecyclerView.Adapter<BookLineAdapter.BookLineViewHolder> implements View.OnClickListener {

    private ArrayList<Book> src;
    private Context context;
    private BookLineController.BookLineDelegate delegate;

    public BookLineAdapter(Context context, ArrayList<Book> items, BookLineController.BookLineDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        src = items;
    }

    @Override
    public BookLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the cell itself. The
        // listener is set once when the view is created, not on every bind, because the tag
        // carries the changing position.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_line_cell, parent, false);
        // Set onClickListener
        v.setOnClickListener(this);

        return new BookLineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookLineViewHolder holder, int position) {
        Book book = getBook(position);

        // A position with no book returns before the tag is written, so a recycled view would keep
        // the position from its previous bind.
        if (book == null)
            return;

        // Set index
        holder.view.setTag(position);

        // Set item views from the data model
        TextView title = holder.title;
        title.setText(book.getDisplayedTitle());
        // The cover URI comes from getCouvertureUri(false) and is passed to ImageLoader as a
        // string, with holder.couv as the target view.
        String couv = book.getCouvertureUri(false).toString();
        ImageLoader.getInstance().displayImage(couv, holder.couv, ImageLoaderHelper.sharedInstance().getOption_liste());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView never asks to bind a row in that
        // case.
        if (src != null)
            return src.size();
        return 0;
    }

    // Return the model
    private Book getBook(int index) {
        // Return model
        if (src != null && index < src.size())
            return src.get(index);
        // Only the upper bound is checked: an index at or past the end gives null. Callers pass
        // RecyclerView positions or tags written in onBindViewHolder, which are never negative.
        return null;
    }

    @Override
    public void onClick(View view) {
        // get index
        int position = (int) view.getTag();

        // The tag holds the position from the latest bind. If the list has since shrunk below it,
        // getBook returns null and the delegate is not called.
        Book book = getBook(position);

        if (book != null)
            delegate.bookline_onClic(book);
    }

    // Create your ViewHolder
    public static class BookLineViewHolder extends RecyclerView.ViewHolder {
        public int index;
        public View view;
        public TextView title;
        public ImageView couv;

        public BookLineViewHolder(View v) {
            super(v);

            view = v;

            /* linking views */
            title = v.findViewById(R.id.booklinecell_title);
            couv = v.findViewById(R.id.booklinecell_couv);
        }
    }
}
