/*
 * Backs a ListView-style BaseAdapter with Book rows. Each row shows a cover, a title and subtitle
 * chosen by titleMode, an optional press rating, and a paired add/remove button for collection,
 * wishlist and readlist. getView inflates book_cell once per new view, caches its children in a
 * ViewHolder kept as the view's tag, and writes the row position into every clickable child's tag;
 * loadView then fills the row from the Book. The adapter is the single click listener. onClick
 * reads the position tag, picks the action by view id, checks login before add actions and asks
 * for confirmation before remove actions, then calls the BookAdapterDelegate.
 */
package com.ixdatix.culturebd.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BooksAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Subtitle shows the tome number. This is the mode used by the three-argument constructor.
     */
    public static final int TITLE_MODE_ALBUM_TOME = 1;
    /**
     * Subtitle shows the series name. In this mode getView also recolours title and subtitle when
     * it inflates a view.
     */
    public static final int TITLE_MODE_ALBUM_SERIE = 2;

    private Context context;
    private List<Book> source;
    /**
     * Only the two TITLE_MODE constants are handled in loadView. Any other value leaves the title
     * and subtitle untouched, so a recycled row would keep its previous text.
     */
    private int titleMode;

    private BookAdapterDelegate delegate;

    /**
     * Caches the child views of one inflated book_cell, so findViewById runs only when a view is
     * first created.
     */
    private class ViewHolder {
        public ImageView couv;
        public TextView title;
        public TextView subtitle;
        public ImageView ratingImage;
        public TextView ratingLabel;
        public TextView rateValue;
        /**
         * Wraps the rating image and value so both can be hidden together when a book has no
         * positive press rate.
         */
        public View rateLayout;

        /**
         * The add buttons are shown only when the book is not yet in that list. Each has an "In"
         * counterpart that is shown instead and that triggers removal.
         */
        public ImageButton actionWishlist;
        public ImageButton actionCollection;
        public ImageButton actionReadlist;
        public ImageButton actionInCollection;
        public ImageButton actionInWishlist;
        public ImageButton actionInReadlist;
        /**
         * Clicking this area opens the book through bookadapter_actionDisplay.
         */
        public android.view.View clicLayout;

        public int position;
    }

    public BooksAdapter(Context context, List<Book> source, BookAdapterDelegate del) {
        init(context, source, del, TITLE_MODE_ALBUM_TOME);
    }

    public BooksAdapter(Context context, List<Book> source, BookAdapterDelegate del, int titleMode) {
        init(context, source, del, titleMode);
    }

    private void init(Context context, List<Book> source, BookAdapterDelegate del, int titleMode) {
        this.source = source;
        this.context = context;
        delegate = del;
        this.titleMode = titleMode;
    }

    public List<Book> getSource() {
        return source;
    }

    /**
     * Colours for the series mode are applied only when a view is inflated, so views created under
     * the old mode keep their colours. Neither setter redraws the list; the caller must call
     * notifyDataSetChanged.
     */
    public void setTitleMode(int mode) {
        titleMode = mode;
    }

    public void setSource(List<Book> source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        if (source != null)
            return source.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end, or when there is no source.
        if (source != null && position < source.size())
            return source.get(position);
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position written by getView. The bounds check skips clicks whose
        // stale position no longer fits the current source.
        int index = (Integer) v.getTag();

        if (index > -1 && source != null && index < source.size()) {
            final Book book = source.get(index);

            if (book != null) {

                // All seven clickable children share this listener, so the view id decides which
                // action runs.
                int id = v.getId();

                if (id == R.id.bookCell_clicLayout) {
                    delegate.bookadapter_actionDisplay(book);

                } else if (id == R.id.bookCell_actionCollection) {

                    // Add actions reach the delegate only for a logged-in user; otherwise
                    // UserManager shows its not-logged dialog and nothing is added.
                    if (UserManager.sharedInstance().isLogged(context))
                        delegate.bookadapter_actionAddInCollec(book);
                    else
                        UserManager.sharedInstance().showNotLoggedDialog(context);


                } else if (id == R.id.bookCell_actionWishlist) {

                    if (UserManager.sharedInstance().isLogged(context))
                        delegate.bookadapter_actionAddInWishlist(book);
                    else
                        UserManager.sharedInstance().showNotLoggedDialog(context);


                } else if (id == R.id.bookCell_actionReadlist) {

                    if (UserManager.sharedInstance().isLogged(context))
                        delegate.bookadapter_actionAddInReadlist(book);
                    else
                        UserManager.sharedInstance().showNotLoggedDialog(context);


                } else if (id == R.id.bookCell_actionInCollection) {

                    // Removal happens only after the user taps yes. "No" is given a null listener,
                    // so it just closes the dialog. The book is final so the anonymous listener
                    // can capture it.
                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                            .setIcon(R.drawable.ic_zoo_logo)
                            .setTitle(R.string.warning_title)
                            .setMessage(R.string.warning_deleteAlbumFromCollec)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delegate.bookadapter_actionRemoveFromCollec(book);
                                }
                            })
                            .setNegativeButton(R.string.button_no, null)
                            .show();
                } else if (id == R.id.bookCell_actionInWishlist) {

                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                            .setIcon(R.drawable.ic_zoo_logo)
                            .setTitle(R.string.warning_title)
                            .setMessage(R.string.warning_deleteAlbumFromWishlist)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delegate.bookadapter_actionRemoveFromWish( book);
                                }
                            })
                            .setNegativeButton(R.string.button_no, null)
                            .show();
                } else if (id == R.id.bookCell_actionInReadlist) {

                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                            .setIcon(R.drawable.ic_zoo_logo)
                            .setTitle(R.string.warning_title)
                            .setMessage(R.string.warning_deleteAlbumFromReadlist)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delegate.bookadapter_actionRemoveFromReadlist(book);
                                }
                            })
                            .setNegativeButton(R.string.button_no, null)
                            .show();
                }
            }
        }
    }

    protected void loadView(ViewHolder holder, Book book) {

        // The cover is loaded in every title mode, before the mode-specific text.
        ImageLoader.getInstance().displayImage(book.getCouvertureUri(false).toString(), holder.couv, ImageLoaderHelper.sharedInstance().getOption_liste());

        if (titleMode == TITLE_MODE_ALBUM_TOME){
            holder.title.setText(book.title);

            // An empty or null tome clears the subtitle. Otherwise the tome is inserted into the
            // serie_album_tome format string.
            if (Utils.isNullOrEmpty(book.tome))
                holder.subtitle.setText("");
            else
                holder.subtitle.setText(String.format(context.getString(R.string.serie_album_tome), book.tome));
        }
        else if (titleMode == TITLE_MODE_ALBUM_SERIE){

            holder.title.setText(book.title);

            // Each link of book.oeuvre.serie.name is null-checked; a missing series gives an empty
            // subtitle.
            if (book.oeuvre != null && book.oeuvre.serie != null && !Utils.isNullOrEmpty(book.oeuvre.serie.name))
                holder.subtitle.setText(book.oeuvre.serie.name);
            else
                holder.subtitle.setText("");
        }

        String notePresse = book.rate_press;
        // A note of zero or below hides the whole rating layout. For example, if rate_press
        // converts to 3.5, the layout is shown, setRating draws 3.5 and the value label shows the
        // original string unchanged.
        float note = Utils.getNotNullFloat(notePresse);

        if (note > 0) {
            holder.rateLayout.setVisibility(View.VISIBLE);

            Utils.setRating(holder.ratingImage, note);
            holder.rateValue.setText(notePresse);
        } else
            holder.rateLayout.setVisibility(View.GONE);

        // set visu side buttons
        boolean inCollection = book.isTrue(book.getInCollection());
        boolean inWishlist = book.isTrue(book.getInWishlist());
        boolean inReadlist = book.isTrue(book.getInReadlist());

        // Each pair always has exactly one visible button: the "In" button when the flag is true,
        // the add button otherwise. Flipping both every bind resets recycled rows.
        holder.actionInWishlist.setVisibility(inWishlist ? View.VISIBLE : View.GONE);
        holder.actionWishlist.setVisibility(inWishlist ? View.GONE : View.VISIBLE);

        holder.actionInCollection.setVisibility(inCollection ? View.VISIBLE : View.GONE);
        holder.actionCollection.setVisibility(inCollection ? View.GONE : View.VISIBLE);

        holder.actionInReadlist.setVisibility(inReadlist ? View.VISIBLE : View.GONE);
        holder.actionReadlist.setVisibility(inReadlist ? View.GONE : View.VISIBLE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with no parent means the ListView supplies the layout params when it adds
            // the row.
            convertView = View.inflate(context, R.layout.book_cell, null);

            holder.couv = convertView.findViewById(R.id.bookCell_img);
            holder.title = convertView.findViewById(R.id.bookCell_title);
            holder.subtitle = convertView.findViewById(R.id.bookCell_subtitle);

            holder.ratingImage = convertView.findViewById(R.id.bookCell_rateImage);
            holder.ratingLabel = convertView.findViewById(R.id.bookCell_rateLabel);
            holder.rateValue = convertView.findViewById(R.id.bookCell_rateValue);
            holder.rateLayout = convertView.findViewById(R.id.bookCell_rateLayout);

            holder.actionWishlist = convertView.findViewById(R.id.bookCell_actionWishlist);
            holder.actionCollection = convertView.findViewById(R.id.bookCell_actionCollection);
            holder.actionReadlist = convertView.findViewById(R.id.bookCell_actionReadlist);
            holder.actionInCollection = convertView.findViewById(R.id.bookCell_actionInCollection);
            holder.actionInWishlist = convertView.findViewById(R.id.bookCell_actionInWishlist);
            holder.actionInReadlist = convertView.findViewById(R.id.bookCell_actionInReadlist);


            holder.clicLayout = convertView.findViewById(R.id.bookCell_clicLayout);

            // The label is the same for every row, so it is set once per inflated view rather than
            // on each bind.
            holder.ratingLabel.setText(R.string.rate_press);

            // Storing the holder as the view's tag lets a recycled convertView reuse its cached
            // lookups in the else branch.
            convertView.setTag(holder);



            holder.clicLayout.setOnClickListener(this);
            holder.actionWishlist.setOnClickListener(this);
            holder.actionCollection.setOnClickListener(this);
            holder.actionReadlist.setOnClickListener(this);
            holder.actionInWishlist.setOnClickListener(this);
            holder.actionInCollection.setOnClickListener(this);
            holder.actionInReadlist.setOnClickListener(this);

            // Text colours are set only at inflation and never reset on bind. A view keeps the
            // colours of the mode it was created under.
            if (titleMode == TITLE_MODE_ALBUM_SERIE){
                holder.title.setTextColor(context.getResources().getColor(R.color.black));
                holder.subtitle.setTextColor(context.getResources().getColor(R.color.simpleText));

            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView is only called for positions below getCount, which is zero when source is null,
        // so source is non-null here.
        Book b = source.get(position);
        // Every clickable child is re-tagged on each bind, because a recycled view's children
        // still carry the position of the row they last showed.
        holder.position = position;

        // positionning tags
        holder.clicLayout.setTag(position);
        holder.actionWishlist.setTag(position);
        holder.actionCollection.setTag(position);
        holder.actionReadlist.setTag(position);
        holder.actionInWishlist.setTag(position);
        holder.actionInCollection.setTag(position);
        holder.actionInReadlist.setTag(position);

        // Rows alternate background colours: position 0 gets backgroundColorCellAlternate,
        // position 1 gets backgroundColor, and so on.
        int resCol = position % 2 != 0 ? R.color.backgroundColor : R.color.backgroundColorCellAlternate;
        convertView.setBackgroundResource(resCol);

        loadView(holder, b);
        return convertView;
    }

    /**
     * Receives the row actions: display, add to one of three lists, and confirmed removal from one
     * of them.
     */
    public interface BookAdapterDelegate {
        public void bookadapter_actionDisplay(Book book);

        public void bookadapter_actionAddInCollec(Book book);

        public void bookadapter_actionAddInWishlist(Book book);

        public void bookadapter_actionAddInReadlist(Book book);

        public void bookadapter_actionRemoveFromCollec(Book book);

        public void bookadapter_actionRemoveFromWish(Book book);

        public void bookadapter_actionRemoveFromReadlist(Book book);
    }
}
