/*
 * Shows the series block of a book page: series name, status, current tome, previous and next tome
 * buttons, and a follow button. init wraps the layout's views in ActionButtons and sets their
 * icons, labels and padding; load then fills the texts and button states from a book, but only
 * when that book has a series.
 */
package com.ixdatix.culturebd.controllers.book;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.view.ActionButton;

public class SerieViewController extends ViewController implements View.OnClickListener {

    public interface BookSerieViewDelegate {
         void serieNavNext(int tome);
         void serieNavPrev(int tome);
    }

    private TextView serieTitle;
    private TextView serieStatus;
    private TextView serieTome;

    private ActionButton actionFollowSerie;

    private ActionButton serieNavPrev;
    private ActionButton serieNavNext;


    public SerieViewController(Context _context, BookSerieViewDelegate _delegate) {
        super(_context);
        delegate = _delegate;
    }

    private BookSerieViewDelegate delegate;

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_serie,null);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.bookSerieTitle);

        serieTitle = view.findViewById(R.id.bookserieview_title);
        serieStatus = view.findViewById(R.id.bookserieview_status);
        serieTome = view.findViewById(R.id.bookserieview_serie_currentTome);

        // The wrapped views come from the inflated layout, so these buttons can only be built
        // after view is assigned above.
        serieNavNext = new ActionButton(context, view.findViewById(R.id.bookserieview_serie_nav_next));
        serieNavNext.setLefticon("fa-chevron-right", 15);
        serieNavNext.text.setText("Tome suivant");
        serieNavNext.view.setPadding(Pc.DpToPx(context, 12),Pc.DpToPx(context, 4),Pc.DpToPx(context, 0),Pc.DpToPx(context, 4));
        serieNavNext.setOnClickListener(this);

        serieNavPrev = new ActionButton(context, view.findViewById(R.id.bookserieview_serie_nav_prev));
        serieNavPrev.setLefticon("fa-chevron-left", 15);
        serieNavPrev.text.setText("Tome précédent");
        serieNavPrev.setOnClickListener(this);

        actionFollowSerie = new ActionButton(context,view.findViewById(R.id.bookserieview_actionFollowSerie));
        actionFollowSerie.setOnClickListener(this);

        int mr =  Pc.DpToPx(context, 3);
        int pd =  Pc.DpToPx(context, 5);
        actionFollowSerie.left.setPadding(0,0,mr,0);
        actionFollowSerie.view.setPadding(pd,mr,pd, Pc.DpToPx(context, 5));
    }

    /**
     * A book without a work or without a series is skipped entirely, leaving whatever a previous
     * load displayed.
     */
    public void load(Book _book) {
        if (_book.oeuvre != null && _book.oeuvre.serie !=null) {
            serieTitle.setText(_book.oeuvre.serie.name);
            serieStatus.setText(_book.oeuvre.serie.status);
            // Formatted with %s, so a tome of 3 reads as Tome 3 whatever the field's type.
            serieTome.setText(String.format("Tome %s", _book.tome));
            loadFollowSerie(_book);

            // Each arrow is enabled only when the book carries a non-empty id for that
            // neighbouring tome.
            serieNavPrev.setEnable(!Utils.isNullOrEmpty(_book.serie_prev_book));
            serieNavNext.setEnable(!Utils.isNullOrEmpty(_book.serie_next_book));
        }
    }

    /**
     * Reached only from load after the series is known to be non-null; the button shows only when
     * the series also has an id, while the follow style is applied either way.
     */
    private void loadFollowSerie(Book _book) {
        if (_book.oeuvre.serie != null && _book.oeuvre.serie.id != null) {
            actionFollowSerie.setVisibility(View.VISIBLE);
        } else {
            actionFollowSerie.setVisibility(View.GONE);
        }
        // Only an isFollowed value of exactly 1 counts as followed; any other value gives the
        // unfollowed style.
        setActionFollowSerieButton(_book.isFollowed() == 1 ? true : false);
    }

    /**
     * Followed gives the filled background with the fa-bell-o icon; not followed gives the
     * bordered background with fa-plus. Text and icon colour swap between the two action-button
     * colours.
     */
    private void setActionFollowSerieButton(boolean _value) {
        if (_value) {
            actionFollowSerie.view.setBackgroundResource(R.drawable.action_button);
            actionFollowSerie.text.setText(R.string.book_followed);
            actionFollowSerie.text.setTextSize(14);
            actionFollowSerie.text.setTextColor(context.getResources().getColor(R.color.action_button_text_color));
            actionFollowSerie.left.setTextColor(context.getResources().getColor(R.color.action_button_text_color));
            actionFollowSerie.setLefticon("fa-bell-o",14);
        } else {
            actionFollowSerie.view.setBackgroundResource(R.drawable.action_button_border_reverse);
            actionFollowSerie.text.setText(R.string.book_follow);
            actionFollowSerie.text.setTextSize(14);
            actionFollowSerie.text.setTextColor(context.getResources().getColor(R.color.action_button_background));
            actionFollowSerie.left.setTextColor(context.getResources().getColor(R.color.action_button_background));
            actionFollowSerie.setLefticon("fa-plus",14);
        }
    }

    @Override
    public void onClick(View _v) {
        _v.getId();
    }
}
