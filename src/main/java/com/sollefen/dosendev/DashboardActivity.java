/*
 * Base for the start screen, with Up navigation turned off because showsUp returns false.
 */
package com.sollefen.dosendev;

/**
 * AndromoActivity for the start screen, which has nothing to go Up to.
 */
public abstract class DashboardActivity extends AndromoActivity {

	@Override
	protected boolean showsUp() {
		return false;
	}
}
