/*
 * Fills the header of a series screen: title, cover and parallax images, a status text with a
 * progress bar of owned albums, the press rating, a synopsis, four action buttons and an album
 * filter spinner. load must run first, since it sets serie and builds filters, which refreshSerie,
 * the update methods and the spinner listener all read. Picking a filter, or confirming an
 * add-all-missing dialog, hands the work to SerieOverViewDelegate, which reloads albums or stores
 * the ids. Following a series calls WSManager and updates the follow button back on the UI thread.
 * The single waitingDialog field keeps at most one wait dialog open at a time.
 */
package com.ixdatix.culturebd.controllers.serie;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.dialogs.WaitingDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.Serie;
import com.ixdatix.culturebd.view.ActionButton;
import com.ixdatix.culturebd.view.MTImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class OverViewController extends ViewController implements View.OnClickListener
{
	private SerieOverViewDelegate delegate;
	private Activity context;
	private Serie serie;

	/**
	 * action1 to action4 drive the readlist, collection, wishlist and follow actions respectively,
	 * as wired in onClick.
	 */
	private ActionButton action1, action2, action3, action4, actionBuy;

	private ImageView rateImg, parallax_blur, parallax_img;
	private TextView state;
	private TexterController resumeViewController;
	private LinearLayout contentView;
	private TextView rate, serieTitle, albumsTitle;
	private ProgressBar stateCollectionProgress;
	private MTImageView image;
	private TextView stateCollectionProgressValue;

	/**
	 * False until the first buildFilter, so the openedFrom preselection runs only once. On later
	 * rebuilds, refreshSerie restores the selection instead.
	 */
	private boolean filtersInit;
	/**
	 * One of the FILTER_* constants, naming the filter to preselect on the first load. Any other
	 * value leaves the spinner on its first entry.
	 */
	private int openedFrom;
	/**
	 * Labels shown in the spinner, indexed by spinner position. The list is rebuilt on each load,
	 * so a position can point to a different filter after a reload.
	 */
	private List<String> filters;
	private Spinner albumFilterSpinner;
	private View albumFilterLayout;
	/**
	 * Non-null only while a follow request is in progress.
	 */
	private WaitingDialog waitingDialog;

	public View parallax;
	/**
	 * Filter types passed to the delegate; the same values are accepted as openedFrom.
	 */
	public static final int FILTER_ALL = 0;
	public static final int FILTER_COLLEC = 1;
	public static final int FILTER_WISHLIST = 2;
	public static final int FILTER_READLIST = 3;

	public interface SerieOverViewDelegate
	{
		void serieOverviewDel_reloadAlbums(int filterType);
		void serieOverviewDel_allInCollection(List<String> ids);
		void serieOverviewDel_allInReadlist(List<String> ids);
		void serieOverviewDel_allInWishlist(List<String> ids);
	}

	public OverViewController(Activity context, int openedFrom, SerieOverViewDelegate delegate)
	{
		super(context);
		this.openedFrom = openedFrom;
		this.delegate = delegate;
		create(context);
	}

	private void create(Activity context)
	{
		this.context = context;
		initView();
	}

	private void initView()
	{
		view = View.inflate(context, R.layout.serie_overview, null);

		parallax = view.findViewById(R.id.serieoverview_parallax);
		image = view.findViewById(R.id.serieoverview_img);
		parallax_img = view.findViewById(R.id.serieoverview_parallax_img);
		parallax_blur = view.findViewById(R.id.serieoverview_parallax_img_blur);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		state = view.findViewById(R.id.serieoverview_state);
		rateImg = view.findViewById(R.id.serieoverview_rateImage);
		rate = view.findViewById(R.id.serieoverview_rate);
		contentView = view.findViewById(R.id.serieoverview_contentView);
		albumsTitle = view.findViewById(R.id.serieoverview_books_separtor_title);

		stateCollectionProgress = view.findViewById(R.id.serieoverview__statecollectionProgressBar);
		stateCollectionProgressValue = view.findViewById(R.id.serieoverview__statecollectionValue);

		serieTitle = view.findViewById(R.id.serieoverview_title);

		actionBuy = new ActionButton(context, view.findViewById(R.id.serieoverview_actionBuy));

		action1 = new ActionButton(context, view.findViewById(R.id.serieoverview_action1));
		action2 = new ActionButton(context, view.findViewById(R.id.serieoverview_action2));
		action3 = new ActionButton(context, view.findViewById(R.id.serieoverview_action3));
		action4 = new ActionButton(context, view.findViewById(R.id.serieoverview_action4));

		// Sizes each action button so four fit across the shorter screen side: the side, minus
		// twice the book padding, minus six end margins, split four ways. With a 1080px side, 24px
		// padding and 8px margins, that gives (1080 - 48 - 48) / 4 = 246px.
		int side = Pc.getMinSide(context);
		int padding = (int)Math.ceil(context.getResources().getDimension(R.dimen.book_padding) * 2.0F);
		int margins = (int)Math.ceil(context.getResources().getDimension(R.dimen.book_button1_margin_end) * 6.0F);
		int size = (side-padding-margins)/4;

		action1.setVerticalMode(size);
		action2.setVerticalMode(size);
		action3.setVerticalMode(size);
		action4.setVerticalMode(size);

		action1.view.setOnClickListener(this);
		action2.view.setOnClickListener(this);
		action3.view.setOnClickListener(this);
		action4.view.setOnClickListener(this);

		action1.text.setText(R.string.button_myReadlist);
		action3.text.setText(R.string.button_myWishlist);
		action2.text.setText(R.string.button_myCollection);
		action4.text.setText(R.string.button_followserie);

		// Each button holds an add image as image 1 and a checked image as image 2. setButton and
		// setActionFollowSerieButton pick between them with switchToImage.
		action1.setImg1(R.drawable.ic_picto_read_add, 43, 32, 0, 9, 4, 0);
		action1.setImg2(R.drawable.ic_picto_read_checked, 36, 30, 0, 7, 0, 0);

		action3.setImg1(R.drawable.ic_picto_wishlist_add, 44, 40, 0, 2, 3, 0);
		action3.setImg2(R.drawable.ic_picto_wishlist_checked, 30, 28, 0, 6, 0, 0);

		action2.setImg1(R.drawable.ic_picto_collec_add, 50, 34, 0, 6, 1, 0);
		action2.setImg2(R.drawable.ic_picto_collection_checked, 35, 26, 0, 9, 0, 0);

		action4.setImg1(R.drawable.ic_picto_follow_add, 40, 37, 0, 5, 9, 0);
		action4.setImg2(R.drawable.ic_picto_follow_checked, 25, 30, 0, 7, 0, 0);

		albumFilterLayout = view.findViewById(R.id.serieoverview_albumsFilterLayout);
		albumFilterSpinner = view.findViewById(R.id.serieoverview_albumsFilterSpinner);
		albumFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id)
			{
				// The position is resolved to a label in onFilterChange, because positions map to
				// whatever filters the current series has.
				onFilterChange(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		filtersInit = false;
	}

	/**
	 * Requires a prior load. The filter list is rebuilt on reload and entries can appear or
	 * vanish, so the selection is tracked by its label. The spinner is set back on the label's new
	 * index, or 0 (the "all" entry) when that label no longer exists, and its albums are reloaded.
	 */
	public int refreshSerie()
	{
		// Read before load, because load replaces filters and sets a new adapter on the spinner.
		String currentFilterSelected = filters.get(albumFilterSpinner.getSelectedItemPosition());

		load(serie);

		int search = filters.indexOf(currentFilterSelected);
		search = search == -1 ? 0 : search;
		albumFilterSpinner.setSelection(search);
		onFilterChange(search);
		return search;
	}

	//-----------------------------------------------------------------------------------------------------------
	// LOAD
	//-----------------------------------------------------------------------------------------------------------

	public void updateFollowSerie(String isFollowed)
	{
		// Stores the new flag on the cached serie and redraws only the follow button, without a
		// full reload.
		serie.is_followed = isFollowed;
		this.loadFollowSerie();
	}

	public void updateSerie(Serie serie)
	{
		// Replaces the series but redraws only the state text and the progress bar. The buttons
		// and filters keep showing the previous data until load runs.
		this.serie = serie;
		this.loadSerieState();
	}

	public void load(Serie serie)
	{
		this.serie = serie;

		serieTitle.setText(serie.name);

		// Once the sharp parallax image finishes loading, the blurred backdrop gets the same
		// bitmap, so both layers show one picture. On failure or cancellation the blur layer is
		// left as it was.
		ImageLoader.getInstance().displayImage(serie.getParallaxImage(), parallax_img, ImageLoaderHelper.sharedInstance().getOption_liste(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				parallax_blur.setImageBitmap(loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		});

		ImageLoader.getInstance().displayImage(serie.getCoverImage(), image, ImageLoaderHelper.sharedInstance().getOption_liste());

		loadSerieState();
		Utils.setRating(rateImg, serie.getPressRating());
		rate.setText(serie.rate_press);

		loadFollowSerie();
		setButton();

		// The synopsis view is removed and re-added on each load. The TexterController is created
		// once and reused, and it is left out when the series has no resume.
		contentView.removeAllViews();
		if(!Utils.isNullOrEmpty(serie.str_getResume()))
		{
			if(resumeViewController == null) {
				resumeViewController = new TexterController(context);
			}
			resumeViewController.load(serie);
			contentView.addView(resumeViewController.view);
		}

		// Built last, after serie is stored, because its preselection reads the new counts and may
		// call the delegate at once.
		buildFilter();
	}

	private void loadSerieState()
	{
		String status = serie.status;

		// Only the statuses "en cours" and "finie" (in any case) get the "Série " prefix; any
		// other status is shown unchanged.
		if(serie.status.compareToIgnoreCase("en cours") == 0) {
			status = "Série " + serie.status;
		}
		else if(serie.status.compareToIgnoreCase("finie") == 0) {
			status = "Série " + serie.status;
		}

		// One plural suffix serves both "tome" and "disponible": a count of 2 gives "<status>, 2
		// tomes disponibles".
		String plural = Utils.getNotNullInt(serie.serie_album_count) > 1 ? "s" : "";
		String state = status + ", " + serie.serie_album_count + " tome" + plural + " disponible" + plural;
		this.state.setText(state);

		// Negative counts are clamped to 0, and a count of 0 hides both the bar and its label.
		int totalAvailable = Utils.getNotNullInt(serie.serie_album_count);
		if(totalAvailable < 0) {
			totalAvailable = 0;
		}

		if(totalAvailable <= 0)
		{
			stateCollectionProgress.setVisibility(View.GONE);
			stateCollectionProgressValue.setVisibility(View.GONE);
		}
		else
		{
			// With 5 albums available and 3 in the collection, the bar is 3/5 full and the label
			// reads "3/5 tomes".
			stateCollectionProgress.setMax(totalAvailable);
			stateCollectionProgress.setProgress(serie.inCollectionCount_tomed);

			String Stats = String.format(Locale.getDefault(), "%s/%s tome%s", ""+serie.inCollectionCount_tomed, serie.serie_album_count, plural);
			stateCollectionProgressValue.setText(Stats);
		}
	}

	private void buildFilter()
	{
		filters = new ArrayList<>();

		// The all entry comes first. Each other entry is added only when the series has albums in
		// that list, so an index alone does not identify a filter.
		filters.add(context.getString(R.string.serie_album_showAll));
		if(serie.inCollectionCount > 0) {
			filters.add(context.getString(R.string.serie_album_showCollec));
		}
		if(serie.inWishlistCount > 0) {
			filters.add(context.getString(R.string.serie_album_showWish));
		}
		if(serie.inReadlistCount > 0) {
			filters.add(context.getString(R.string.serie_album_showRead));
		}

		if(filters.size() > 0)
		{
			albumFilterLayout.setVisibility(View.VISIBLE);

			// Setting a new adapter puts the spinner back on its first entry. This is why
			// refreshSerie selects the filter again afterwards.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, filters);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			albumFilterSpinner.setAdapter(adapter);

			if(!filtersInit)
			{
				int search;
				// Example: a series with 0 collection, 2 wishlist and 1 readlist albums gives the
				// filters [all, wish, read]. Opened from the wishlist, search is 1. Opened from
				// the collection, indexOf returns -1 and the spinner stays on the all entry.
				switch (openedFrom) {
					case FILTER_ALL:
						search = filters.indexOf(context.getString(R.string.serie_album_showAll));
						break;
					case FILTER_COLLEC:
						search = filters.indexOf(context.getString(R.string.serie_album_showCollec));
						break;
					case FILTER_WISHLIST:
						search = filters.indexOf(context.getString(R.string.serie_album_showWish));
						break;
					case FILTER_READLIST:
						search = filters.indexOf(context.getString(R.string.serie_album_showRead));
						break;
					default:
						search = -1;
						break;
				}
				if(search > -1)
				{
					albumFilterSpinner.setSelection(search);
					onFilterChange(search);
				}
				filtersInit = true;
			}
		}
		else {
			albumFilterLayout.setVisibility(View.GONE);
		}
	}

	private void setButton()
	{
		// A list counts as complete when no album is missing from it, and a complete list shows
		// the checked image with the inverse style. The wishlist test skips albums already owned,
		// so a fully owned series also counts as wishlist-complete.
		boolean collectComplete = getMissingAlbumIdInCollection().size() == 0;
		boolean wishlistComplete = getMissingAlbumIdInWishlist().size() == 0;
		boolean readlistComplete = getMissingAlbumIdInReadlist().size() == 0;

		if(readlistComplete) {
			action1.switchToImage(2);
			action1.setStyleInverse();
		}
		else {
			action1.switchToImage(1);
			action1.setStyleNormal();
		}

		if(collectComplete) {
			action2.switchToImage(2);
			action2.setStyleInverse();
		}
		else {
			action2.switchToImage(1);
			action2.setStyleNormal();
		}

		if(wishlistComplete) {
			action3.switchToImage(2);
			action3.setStyleInverse();
		}
		else {
			action3.switchToImage(1);
			action3.setStyleNormal();
		}
	}

	private void onFilterChange(int filterIndex)
	{
		// The label is compared with each filter string instead of using the index, because the
		// index shifts with the series' counts. A label that matches none leaves filterType at -1,
		// and the delegate is not called.
		String currentFilter = filters.get(filterIndex);
		int filterType = -1;
		if(currentFilter.compareToIgnoreCase(context.getString(R.string.serie_album_showAll)) == 0)
		{
			filterType = FILTER_ALL;
			getMissingAlbumIdInCollection();
			getMissingAlbumIdInWishlist();
		}
		else if(currentFilter.compareToIgnoreCase(context.getString(R.string.serie_album_showCollec)) == 0) {
			filterType = FILTER_COLLEC;
		}
		else if(currentFilter.compareToIgnoreCase(context.getString(R.string.serie_album_showWish)) == 0) {
			filterType = FILTER_WISHLIST;
		}
		else if(currentFilter.compareToIgnoreCase(context.getString(R.string.serie_album_showRead)) == 0) {
			filterType = FILTER_READLIST;
		}
		if(filterType > -1) {
			delegate.serieOverviewDel_reloadAlbums(filterType);
		}
	}

	public void setAlbumsTitle(int titleStringId) {
		albumsTitle.setText(titleStringId);
	}

	//-----------------------------------------------------------------------------------------------------------
	// FOLLOW SERIE
	//-----------------------------------------------------------------------------------------------------------

	private void loadFollowSerie() {
		// Only a result of 1 counts as followed; any other value shows the button in its
		// not-followed state.
		setActionFollowSerieButton(serie.isFollowed() == 1);
	}

	private void setActionFollowSerieButton(boolean isFollowed)
	{
		if(isFollowed)
		{
			action4.switchToImage(2);
			action4.setStyleInverse();
		}
		else
		{
			action4.switchToImage(1);
			action4.setStyleNormal();
		}
	}

	private void actionFollowSerie()
	{
		if(UserManager.sharedInstance().isLogged(context))
		{
			showWaitingDialog();
			// Captured before the request. The callbacks use it both to log and to work out the
			// new state, so the toggle is based on the state at the time of the tap.
			boolean isFollowed = serie.isFollowed() == 1;

			WSCallback callback = new WSCallback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("wsm", "FAILED : followed : " + isFollowed);
					// Each callback posts its work to the view, so the dialog, the toast and the
					// button are only touched on the UI thread.
					view.post(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
							MyToast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
						}
					});
				}
				@Override
				public void onError(Call call, Response response) {
					Log.e("wsm", "ERROR : " + isFollowed);
					view.post(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
							MyToast.makeText(context, "Erreur", Toast.LENGTH_SHORT).show();
						}
					});
				}
				@Override
				public void onSuccess(Call call, Response response) {
					WSManager.getResponseString(response);
					Log.e("wsm", "SUCCESS : " + isFollowed);
					view.post(new Runnable() {
						@Override
						public void run() {
							// Success flips the captured state. The local record is saved only if
							// one already exists, so this path does not create a new local record
							// for the series.
							boolean nowFollowed = !isFollowed;
							serie.is_followed = nowFollowed ? "true" : "false";
							boolean recordExist = serie.loadRecordIfExist();
							if(recordExist) {
								serie.full_save();
							}
							setActionFollowSerieButton(nowFollowed);
							dismissDialog();
						}
					});
				}
			};
			// A followed series is unsubscribed and any other is subscribed; the id is sent as an
			// int through getNotNullInt.
			if(isFollowed) {
				WSManager.sharedInstance().unsubscribeSerie(context, Utils.getNotNullInt(serie.id), callback);
			}
			else {
				WSManager.sharedInstance().subscribeSerie(context, Utils.getNotNullInt(serie.id), callback);
			}
		}
		else
		{
			// A logged-out user gets a prompt instead of a request, and no wait dialog is opened.
			UserManager.sharedInstance().showNotLoggedDialog(context);
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	// ACTION BUTTONS
	//-----------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.serieoverview_action1:
				actionAddMissingInReadlist();
				break;
			case R.id.serieoverview_action2:
				actionAddMissingInCollection();
				break;
			case R.id.serieoverview_action3:
				actionAddMissingInWishlist();
				break;
			case R.id.serieoverview_action4:
				actionFollowSerie();
				break;
		}
	}

	private void actionAddMissingInCollection()
	{
		// The ids are taken at tap time and captured by the Yes handler, so the delegate receives
		// exactly the count shown in the message. When nothing is missing, no dialog appears.
		final List<String> missing = getMissingAlbumIdInCollection();
		if(missing.size() > 0)
		{
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
					.setIcon(R.drawable.ic_zoo_logo)
					.setTitle(R.string.confirm_title)
					.setMessage(String.format(context.getString(R.string.serie_addMissing_collection_confirm), missing.size()))
					.setPositiveButton(R.string.button_yes, (dialog, which) ->
							delegate.serieOverviewDel_allInCollection(missing))
					.setNegativeButton(R.string.button_no, null)
					.show();
		}
	}

	private void actionAddMissingInReadlist()
	{
		final List<String> missing = getMissingAlbumIdInReadlist();
		if(missing.size() > 0)
		{
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
					.setIcon(R.drawable.ic_zoo_logo)
					.setTitle(R.string.confirm_title)
					.setMessage(String.format(context.getString(R.string.serie_addMissing_readlist_confirm), missing.size()))
					.setPositiveButton(R.string.button_yes, (dialog, which) ->
							delegate.serieOverviewDel_allInReadlist(missing))
					.setNegativeButton(R.string.button_no, null)
					.show();
		}
	}

	private void actionAddMissingInWishlist()
	{
		// Counts only albums that are neither owned nor already wished for, matching the rule in
		// getMissingAlbumIdInWishlist.
		final List<String> missing = getMissingAlbumIdInWishlist();
		if(missing.size() > 0)
		{
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
					.setIcon(R.drawable.ic_zoo_logo)
					.setTitle(R.string.confirm_title)
					.setMessage(String.format(context.getString(R.string.serie_addMissing_wishlist_confirm), missing.size()))
					.setPositiveButton(R.string.button_yes, (dialog, which) ->
							delegate.serieOverviewDel_allInWishlist(missing))
					.setNegativeButton(R.string.button_no, null)
					.show();
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	// TOOLS
	//-----------------------------------------------------------------------------------------------------------

	private List<String> getMissingAlbumIdInCollection()
	{
		// Each getMissing helper walks serie.getBooks() again on every call and returns a new list
		// of book ids in book order.
		List<String> result = new ArrayList<>();

		List<Book> books = serie.getBooks();
		for(Book b : books)
		{
			if(!b.isTrue(b.inCollection))
			{
				result.add(b.id);
			}
		}
		return result;
	}

	private List<String> getMissingAlbumIdInWishlist()
	{
		List<String> result = new ArrayList<>();

		List<Book> books = serie.getBooks();
		for(Book b : books)
		{
			// An album already in the collection is never reported as missing from the wishlist.
			if(!b.isTrue(b.inCollection) && !b.isTrue(b.inWishlist))
			{
				result.add(b.id);
			}
		}
		return result;
	}

	private List<String> getMissingAlbumIdInReadlist()
	{
		List<String> result = new ArrayList<>();

		List<Book> books = serie.getBooks();
		for(Book b : books)
		{
			if(!b.isTrue(b.inReadlist))
			{
				result.add(b.id);
			}
		}
		return result;
	}

	private void showWaitingDialog()
	{
		// Skips creating a second dialog while one is already open.
		if(waitingDialog == null)
		{
			waitingDialog = new WaitingDialog(context, context.getString(R.string.dialog_wait));
			waitingDialog.show();
		}
	}

	private void dismissDialog()
	{
		if(waitingDialog != null)
		{
			// Setting the field to null after dismissing lets the next request open a fresh
			// dialog. Calling this when no dialog is open does nothing.
			waitingDialog.realDismiss();
			waitingDialog = null;
		}
	}
}
