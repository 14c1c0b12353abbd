/*
 * Makes the toolbar the support action bar once the layout is inflated, turns the Home item into
 * finish(), and forwards onResume and onDestroy to the helper held by AdController. A layout
 * without R.id.toolbar still gets the Up setting on any action bar the theme supplies.
 * AdController.initialize must have run before any screen resumes.
 */
package com.sollefen.dosendev;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: the layout's toolbar becomes the support action bar with an Up arrow
 * that closes the screen, and resume and destroy are passed to the interstitial helper.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	protected Toolbar toolbar;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (this.toolbar != null) {
			setSupportActionBar(this.toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showsUp());
		}
	}

	/**
	 * Subclasses override this to hide the Up arrow; setContentView reads it once.
	 */
	protected boolean showsUp() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdController.getInterstitialHelper().onResumed();
	}

	@Override
	protected void onDestroy() {
		// The helper is told before super.onDestroy runs, while the activity is still intact.
		AdController.getInterstitialHelper().onDestroyed();
		super.onDestroy();
	}
}
