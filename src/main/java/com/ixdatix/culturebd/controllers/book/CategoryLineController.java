package com.ixdatix.culturebd.controllers.book;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.GameLineAdapter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Jeu;

import java.util.ArrayList;

/**
 * Shows a titled horizontal row of games (quizzes and competitions related to a book). A tap
 * resolves the game's url through PCRouter in GameLineAdapter, and the matched route goes to the
 * delegate.
 */
public class CategoryLineController extends ViewController {

    public interface CategoryLineDelegate {
        void cateline_navigateTo(PCRouter.PCResponse pcresponse);
    }

    private TextView title;
    private RecyclerView recyclerView;
    private GameLineAdapter adapter;
    private CategoryLineDelegate delegate;

    public CategoryLineController(Context context, CategoryLineDelegate _delegate) {
        super(context);
        delegate = _delegate;
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.category_line, null);

        title = view.findViewById(R.id.book_separtor_title);

        recyclerView = view.findViewById(R.id.categoryline_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The row sits inside the book screen's scroll view, which handles vertical scrolling.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the row with the given games, under the title string resource titleRes.
     */
    public void loadGames(ArrayList<Jeu> games, int titleRes) {
        title.setText(titleRes);

        adapter = new GameLineAdapter(context, games, delegate);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
    }
}
