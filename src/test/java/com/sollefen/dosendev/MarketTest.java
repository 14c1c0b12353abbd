/*
 * Checks the Rate this app entry for two markets. With an app able to handle the market link, that
 * link opens; otherwise the web page opens, and a link that cannot be built shows a toast.
 * MarketHelper.market is static, so setUp resets it before each test.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private static final int RATE_THIS_APP = 11;
	private Dashboard dashboard;

	@Before
	public void setUp() {
		MarketHelper.market = MarketHelper.Market.GOOGLE_PLAY;
		dashboard = Robolectric.setupActivity(Dashboard.class);
	}

	@Test
	public void rateThisAppOpensThePlayLink() {
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.sollefen.dosendev"));
		// Registering a ResolveInfo makes the market intent resolvable, which is the condition for
		// opening it directly.
		shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		dashboard.onItemClick(null, null, RATE_THIS_APP, RATE_THIS_APP);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(market.getData(), started.getData());
	}

	@Test
	public void withoutAMarketAppTheWebPageOpens() {
		// No resolver is registered, so the web page opens instead.
		dashboard.onItemClick(null, null, RATE_THIS_APP, RATE_THIS_APP);
		assertEquals("http://play.google.com/store/apps/details?id=com.sollefen.dosendev",
				shadowOf(dashboard).getNextStartedActivity().getDataString());
	}

	@Test
	public void amazonWithoutAnItemIdShowsTheToast() {
		MarketHelper.market = MarketHelper.Market.AMAZON;
		// An app whose sublink is a developer page has no Amazon item id.
		Resources res = dashboard.getResources();
		// These Resources return a developer-page sublink for this one string and delegate every
		// other id.
		final Resources developerLink = new Resources(res.getAssets(), res.getDisplayMetrics(),
				res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market131823_sublink ? "developer?id=Sollefen"
						: super.getString(id);
			}
		};
		// The wrapper returns itself as the application context, so code reading resources through
		// either path gets developerLink.
		new Market131823().runIntent(new ContextWrapper(dashboard) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return developerLink;
			}
		});
		// No activity starts; only the toast reports the failure.
		assertEquals("Unable to open the market link", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}
}
