/*
 * Checks the app's first screen and its About entry. StartApp.launch must yield the dashboard,
 * whose list holds the sections followed by the rate and about entries. The about screen shows its
 * fixed texts and closes on Up.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void launcherIsTheDashboardListingSectionsRateAndAbout() throws Exception {
		Dashboard dashboard = (Dashboard) StartApp.launch();
		ListView list = (ListView) dashboard.findViewById(R.id.list);
		// Eleven sections, plus Rate this app at position 11 and About at 12, make 13 rows.
		assertEquals(13, list.getCount());
		assertEquals("Section 1", list.getItemAtPosition(0));
		assertEquals("Section 11", list.getItemAtPosition(10));
		assertEquals("Rate this app", list.getItemAtPosition(11));
		assertEquals("About", list.getItemAtPosition(12));
	}

	@Test
	public void aboutOpensFromTheDashboardWithItsTextsAndUpClosesIt() throws Exception {
		Dashboard dashboard = (Dashboard) StartApp.launch();
		// The click is simulated by position, with a null parent and view; position 12 is About.
		dashboard.onItemClick(null, null, 12, 12);
		// The stand-in ad shows first; About opens when it closes.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(AndromoAboutActivity.class.getName(), started.getComponent().getClassName());

		// setup takes the activity through create, start and resume, so its views and action bar
		// are filled.
		AndromoAboutActivity about = Robolectric.buildActivity(AndromoAboutActivity.class, started).setup().get();
		assertEquals("About Dosendev", about.getSupportActionBar().getTitle());
		assertEquals("Version 1.0", text(about, R.id.app_version));
		assertEquals("Developed by indonesia", text(about, R.id.app_developer));
		assertEquals("Build 5.0.8/428", text(about, R.id.build_version));
		assertEquals("Copyright 2017", text(about, R.id.copyright));
		// These two views stay hidden in this build.
		assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.about_andromo).getVisibility());

		// Up arrives as the android.R.id.home menu item.
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	private static String text(AndromoAboutActivity about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}
}
