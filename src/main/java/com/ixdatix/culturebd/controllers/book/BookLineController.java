package com.ixdatix.culturebd.controllers.book;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.BookLineAdapter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Book;

import java.util.ArrayList;

/**
 * Shows a titled horizontal row of books (e.g. the other editions of a work). A tap on a cell is
 * handed to the delegate through BookLineAdapter.
 */
public class BookLineController extends ViewController {

    /**
     * Callbacks of a book row. The will/did pair frames each adapter change, so the host can keep
     * its scroll position while the row is refilled.
     */
    public interface BookLineDelegate {
        void bookline_onClic(Book book);
        void bookline_navigateTo(PCRouter.PCResponse pcresponse);
        void bookline_didSetAdapter();
        void bookline_willSetAdapter();
    }

    private TextView title;
    private RecyclerView recyclerView;
    private BookLineAdapter adapter;
    private BookLineDelegate delegate;

    public BookLineController(Context context, BookLineDelegate _delegate) {
        super(context);
        delegate = _delegate;
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_line, null);

        title = view.findViewById(R.id.book_separtor_title);

        recyclerView = view.findViewById(R.id.bookline_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The row sits inside the book screen's scroll view, which handles vertical scrolling.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the row with the given books, under the title string resource titleRes. The row is
     * scrolled back to its first cell.
     */
    public void load(ArrayList<Book> books, int titleRes) {
        title.setText(titleRes);

        if (delegate != null) {
            delegate.bookline_willSetAdapter();
        }

        adapter = new BookLineAdapter(context, books, delegate);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);

        if (delegate != null) {
            delegate.bookline_didSetAdapter();
        }
    }
}
