/*
 * Static settings choose the market. Helpers turn a sublink such as "details?id=..." into an
 * Amazon item id or a custom market URI. openMarketLink tries the market URI first and then the
 * fallback URL.
 */
package com.sollefen.dosendev;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The market the app links to, and opening a market link.
 */
public class MarketHelper {
	enum Market { GOOGLE_PLAY, AMAZON, CUSTOM }

	static Market market = Market.GOOGLE_PLAY;
	// For Market.CUSTOM: the URI that the sublink is appended to.
	static String customMarketUri;

	static boolean isAmazonMarket() {
		return market == Market.AMAZON;
	}

	static boolean usesCustomMarket() {
		return market == Market.CUSTOM;
	}

	/**
	 * The package id of a "details?id=" sublink; "" for any other sublink.
	 */
	static String getAmazonItemId(String sublink) {
		final String prefix = "details?id=";
		// Example: "details?id=com.example.app" gives "com.example.app".
		return sublink.startsWith(prefix) ? sublink.substring(prefix.length()) : "";
	}

	static String getCustomMarketUri(Context context, String sublink) {
		// Null when no custom market URI was set.
		return customMarketUri == null ? null : customMarketUri + sublink;
	}

	/**
	 * Opens the market URI, or the fallback URL when no app takes the market URI; a toast tells
	 * the user when neither can be opened.
	 */
	static void openMarketLink(Context context, String marketUri, String fallbackUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		// Checking for a handler first switches to the fallback instead of letting startActivity
		// fail.
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					R.string.unable_to_open_market_link,
					Toast.LENGTH_SHORT).show();
		}
	}
}
