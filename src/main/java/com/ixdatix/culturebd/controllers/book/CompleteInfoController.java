package com.ixdatix.culturebd.controllers.book;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.controllers.serie.DetailViewController;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.Collection;
import com.ixdatix.culturebd.models.Format;
import com.ixdatix.culturebd.models.Lieu;
import com.ixdatix.culturebd.models.Oeuvre;
import com.ixdatix.culturebd.models.OeuvreAuthor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the complete info block of a book: a titled list of key/value rows (series, authors by
 * job, publisher, collection, format, dates, pages, price, EAN, ISBN, edition details), refilled by
 * load.
 */
public class CompleteInfoController extends ViewController {

    /** Server dates come as "yyyy-MM-dd" and are shown as "dd/MM/yyyy". */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

    private LinearLayout content;

    public CompleteInfoController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_completeinfo, null);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.completeInfo);

        content = view.findViewById(R.id.bookcompleteinfo_content);
    }

    /**
     * Cleared first, so loading another book replaces the rows instead of appending to them. The
     * main rows always show ("/" when empty); the optional ones only when they have a value.
     */
    public void load(Book book) {
        content.removeAllViews();

        Oeuvre oeuvre = book.getOeuvre();
        if (oeuvre != null && oeuvre.serie != null) {
            addOptionalLine(R.string.book_complete_serie, oeuvre.serie.name);
        }

        addAuthorLines(oeuvre);

        Lieu publisher = book.getPublisher();
        addLine(R.string.book_complete_publisher, publisher != null ? publisher.name : null);

        Collection collection = book.getCollection();
        addLine(R.string.book_complete_collection, collection != null ? collection.name : null);

        Format format = book.getFormat();
        addLine(R.string.book_complete_format, format != null ? format.name : null);

        addLine(R.string.book_complete_releaseDate, formatDate(book, book.release_date));
        addOptionalLine(R.string.book_complete_printDate, formatDate(book, book.impression_date));
        addOptionalLine(R.string.book_complete_legalDeposit, formatDate(book, book.depot_legal));

        addLine(R.string.book_complete_pages, isZero(book.pages) ? null : book.pages);
        // An unknown price stays "/": formatPrice would turn "0" into the free label.
        addLine(R.string.book_complete_price, Utils.isNullOrEmpty(book.price) ? null : book.formatPrice(book.price));
        addLine(R.string.book_complete_ean, book.ean);
        addLine(R.string.book_complete_isbn, book.isbn);

        addOptionalLine(R.string.book_complete_informations, book.getInformations().trim());
        addOptionalLine(R.string.book_complete_detail, book.detail);

        if (oeuvre != null) {
            addOptionalLine(R.string.book_complete_genre, oeuvre.genres);
            addOptionalLine(R.string.book_complete_theme, oeuvre.themes);
        }
    }

    /**
     * One row per job, in the order the jobs first appear, with the authors of that job joined by
     * ", ". Example: two "Scénario" entries and one "Dessin" give "Scénario : A, B" and "Dessin : C".
     */
    private void addAuthorLines(Oeuvre oeuvre) {
        if (oeuvre == null || oeuvre.oeuvreAuthors == null) {
            return;
        }

        String defaultJob = context.getString(R.string.book_complete_author);
        LinkedHashMap<String, String> byJob = new LinkedHashMap<>();
        for (OeuvreAuthor oeuvreAuthor : oeuvre.oeuvreAuthors) {
            if (oeuvreAuthor == null || oeuvreAuthor.author == null) {
                continue;
            }

            String name = oeuvreAuthor.author.getName();
            if (Utils.isNullOrEmpty(name)) {
                continue;
            }

            String job = oeuvreAuthor.job != null && !Utils.isNullOrEmpty(oeuvreAuthor.job.name) ? oeuvreAuthor.job.name : defaultJob;
            String names = byJob.get(job);
            byJob.put(job, names == null ? name : names + ", " + name);
        }

        for (Map.Entry<String, String> entry : byJob.entrySet()) {
            content.addView(DetailViewController.createLine(context, entry.getKey(), entry.getValue()));
        }
    }

    /**
     * "2015-03-07" gives "07/03/2015". A value that doesn't parse is shown as it is; an empty or
     * all-zero date gives null.
     */
    private String formatDate(Book book, String date) {
        if (Utils.isNullOrEmpty(date) || date.startsWith("0000")) {
            return null;
        }

        String formatted = book.formatDate(date, SERVER_DATE_FORMAT);
        return Utils.isNullOrEmpty(formatted) ? date : formatted;
    }

    private boolean isZero(String value) {
        return Utils.isNullOrEmpty(value) || value.trim().compareTo("0") == 0;
    }

    private void addLine(int key, String value) {
        content.addView(DetailViewController.createLine(context, context.getString(key), value));
    }

    private void addOptionalLine(int key, String value) {
        if (!Utils.isNullOrEmpty(value) && !Utils.isNullOrEmpty(value.trim())) {
            addLine(key, value);
        }
    }
}
