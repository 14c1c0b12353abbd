/*
 * Opens a store page for the sublink resource, picking the store through MarketHelper: an Amazon
 * app link, a custom market URI, or a Google Play market link. Each link is passed with a web
 * fallback.
 */
package com.sollefen.dosendev;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market131823 {
	public void runIntent(Context context) {
		final Resources resources = context
				.getApplicationContext()
				.getResources();
		final String sublink =
				resources.getString(R.string.Market131823_sublink);
		if (MarketHelper.isAmazonMarket()) {
			final String itemId = MarketHelper.getAmazonItemId(sublink);
			// An empty item id cannot form a link, so a toast is shown instead.
			if (itemId.length() > 0) {
				MarketHelper.openMarketLink(context,
						"amzn://apps/" +
								itemId,
						"http://www.amazon.com/gp/mas/dl/" +
								itemId);
			} else {
				Toast.makeText(context,
						R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();
			}
		} else if (MarketHelper.usesCustomMarket()) {
			String uri = MarketHelper.getCustomMarketUri(
					context, sublink);
			// A null or empty custom URI opens nothing.
			if (uri != null && !uri.equals("")) {
				MarketHelper.openMarketLink(context, uri, uri);
			}
		} else {
			// For example, "details?id=x" falls back to ".../store/apps/details?id=x", while other
			// sublinks go under ".../store/".
			final String fallbackUrlPrefix =
					sublink.startsWith("details?") ||
							sublink.startsWith("developer?")
							?
							"http://play.google.com/store/apps/"
							:
							"http://play.google.com/store/";
			MarketHelper.openMarketLink(context,
					"market://" + sublink,
					fallbackUrlPrefix +
							sublink);

		}
	}
}
