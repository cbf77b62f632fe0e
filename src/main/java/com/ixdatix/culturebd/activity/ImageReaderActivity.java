/*
 * Shows a swipeable set of images. It reads a JSON array of image strings from the "json" intent
 * extra and gives it to an ImageReaderAdapter on an ExtendedViewPager, with a TabLayout tied to
 * the pager as its page indicator. init must run before loadIntent because load uses the pager
 * that init looks up.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.adapter.ImageReaderAdapter;
import com.ixdatix.culturebd.components.ExtendedViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageReaderActivity extends Activity {

	private ExtendedViewPager viewPager;
	private View topBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagereader_activity);
		init();
		loadIntent(getIntent());
	}
	
	protected String getScreenName() {
		return "Image reader - book preview";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This class extends Activity directly, so it reports its screen name through
		// SubActivity's static helper.
		SubActivity.sendScreenName(this.getScreenName());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * If the extra is missing the list stays empty. If the JSON is malformed, the entries parsed
	 * before the error are kept. Either way the pager still gets an adapter.
	 */
	protected void loadIntent(Intent intent) {
		String jsArr = intent.getStringExtra("json");
		ArrayList<String> images = new ArrayList<String>();
		if(jsArr != null) {
			JSONArray jsonARr;
			try {
				jsonARr = new JSONArray(jsArr);
				for (int i = 0; i < jsonARr.length(); i++) {
					String string = jsonARr.getString(i);
					images.add(string);
				}
			} catch (JSONException e) { }
		}

		load(images);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void load(ArrayList<String> images) {
		this.viewPager.setAdapter(new ImageReaderAdapter(this, images));
	}
	
	protected void init() {
		this.viewPager = findViewById(R.id.view_pager);
		TabLayout indic = findViewById(R.id.view_pager_indicator);
		indic.setupWithViewPager(this.viewPager, true);
		this.topBar = findViewById(R.id.imageReader_topBar);
		findViewById(R.id.imageReader_backbut).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
