/*
 * Builds the start screen's list from two parallel arrays of section screens and title strings,
 * then appends Rate and About entries. A click on a section or on About waits for the interstitial
 * helper before starting the chosen screen, while the Rate entry opens the market at once.
 */
package com.sollefen.dosendev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the eleven audio sections, then "Rate this app" and "About".
 */
public class Dashboard extends ActionBarListDashboardActivity {
	/**
	 * Must keep the same order and length as SECTION_TITLES, because a list position indexes both.
	 */
	static final Class<?>[] SECTIONS = {
			Audio190649.class, Audio190653.class, Audio190654.class, Audio190655.class,
			Audio190656.class, Audio190658.class, Audio190659.class, Audio190662.class,
			Audio190663.class, Audio190665.class, Audio190666.class};
	private static final int[] SECTION_TITLES = {
			R.string.Audio190649_title, R.string.Audio190653_title, R.string.Audio190654_title,
			R.string.Audio190655_title, R.string.Audio190656_title, R.string.Audio190658_title,
			R.string.Audio190659_title, R.string.Audio190662_title, R.string.Audio190663_title,
			R.string.Audio190665_title, R.string.Audio190666_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		List<String> items = new ArrayList<>();
		for (int title : SECTION_TITLES) {
			items.add(getString(title));
		}
		items.add(getString(R.string.rate_this_app));
		items.add(getString(R.string.about));
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With eleven sections, position 11 is "Rate this app" and position 12 is "About"; the
		// rate link skips the ad.
		if (position == SECTIONS.length) {
			new Market131823().runIntent(this);
			return;
		}
		final Class<?> screen = position < SECTIONS.length ? SECTIONS[position] : AndromoAboutActivity.class;
		AdController.getInterstitialHelper().show(this, new Runnable() {
			@Override
			public void run() {
				// Runs whenever the helper decides, so it uses the captured screen rather than the
				// click position.
				startActivity(new Intent(Dashboard.this, screen));
			}
		});
	}
}
