/*
 * Builds the complete-info block of a series page. It is a titled layout whose content container
 * is refilled with one key/value row per field each time load is called. Rows come from the static
 * createLine, which can be called without an instance. The official-link row is a separate
 * clickable label that is hidden when its value does not parse as a URL. initView runs from the
 * constructor, so the content container exists before any load.
 */
package com.ixdatix.culturebd.controllers.serie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Serie;

import java.net.MalformedURLException;
import java.net.URL;

public class DetailViewController extends ViewController
{
	/**
	 * Assigned in create before initView, which needs it to inflate the layout. It is later used
	 * to build rows and to start the link intent.
	 */
	private Activity context;
	/**
	 * Container that load clears and refills; initView finds it in the inflated layout.
	 */
	private LinearLayout content;

	public DetailViewController(Activity context)
	{
		super(context);
		create(context);
	}

	private void create(Activity context)
	{
		this.context = context;
		initView();
	}

	private void initView()
	{
		view = View.inflate(context, R.layout.serie_completeinfo, null);
		TextView title = view.findViewById(R.id.separtor_title);
		title.setText(R.string.completeInfo);

		content = view.findViewById(R.id.serie_infos_content);
	}

	public void load(Serie serie)
	{
		// Clearing first lets load be called again for another series without stacking the old
		// rows under the new ones.
		content.removeAllViews();
		content.addView(createLine(R.string.serie_complete_title, serie.name));
		content.addView(createStateLine(serie));
		content.addView(createLine(R.string.serie_complete_target, serie.target));
		content.addView(createLine(R.string.serie_complete_genre, serie.genres));
		content.addView(createLine(R.string.serie_complete_theme, serie.themes));
		content.addView(createLine(R.string.serie_complete_authors, serie.authors));
		content.addView(createLinkLine(R.string.serie_complete_officialLink, serie.url));
	}

	private View createStateLine(Serie serie)
	{
		// Joins the status and the album count, adding a plural 's' only when the count is above
		// one. A count of 3 gives "<status>, 3 tomes", while 1 or 0 gives "<status>, 1 tome".
		String state = serie.status + ", " + serie.serie_album_count + " tome" + (Utils.getNotNullInt(serie.serie_album_count) > 1 ? "s" : "");
		return createLine(R.string.serie_complete_state, state);
	}

	private View createLinkLine(int key, final String value)
	{
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, Pc.DpToPx(context, 5), 0, Pc.DpToPx(context, 3));
		tv.setLayoutParams(layoutParams);
		tv.setSingleLine();
		// The row shows the translated label, not the URL itself; the URL is used only by the
		// click handler.
		tv.setText(key);
		tv.setTypeface(ResourcesCompat.getFont(context, R.font.primary), Typeface.NORMAL);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.link_color));
		try
		{
			// Only show the link when the value is a valid URL
			new URL(value);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// Hands the URL to whichever app handles ACTION_VIEW for it.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
					context.startActivity(browserIntent);
				}
			});
		}
		catch (MalformedURLException e)
		{
			// A value that is not a well-formed URL removes the row from the layout, so no dead
			// link is shown.
			tv.setVisibility(View.GONE);
		}
		return tv;
	}

	private View createLine(int key, String value)
	{
		// Resolves the string resource id to text, then defers to the static version so both paths
		// share one row layout.
		return createLine(context, context.getString(key), value);
	}

	/**
	 * One key/value row of a details block. The album's complete info (CompleteInfoController)
	 * is made of the same rows.
	 */
	public static View createLine(Context context, String key, String value)
	{
		int margin = Pc.DpToPx(context, 3);

		// Null or empty values are shown as "/" so that every row keeps a visible value column.
		if(value == null || value.length() == 0)
		{
			value = "/";
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.LEFT);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, margin, 0, 0);

		TextView tv = new TextView(context);
		// A fixed 100dp key column keeps the value texts aligned from row to row. Single-line mode
		// keeps a long key from making the row taller.
		tv.setLayoutParams(new LinearLayout.LayoutParams(Pc.DpToPx(context, 100), LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine();
		tv.setText(key);
		tv.setTypeface(ResourcesCompat.getFont(context, R.font.primary), Typeface.NORMAL);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.bookinfo_key));
		TextView tv2 = new TextView(context);
		// The value takes the remaining width and, unlike the key, is not limited to one line.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMarginStart(margin);
		tv2.setLayoutParams(layoutParams);
		tv2.setText(value);
		tv2.setTypeface(ResourcesCompat.getFont(context, R.font.primary), Typeface.NORMAL);
		tv2.setTextSize(16);
		tv2.setTextColor(context.getResources().getColor(R.color.bookinfo_value));
		layout.addView(tv);
		layout.addView(tv2);
		return layout;
	}
}
