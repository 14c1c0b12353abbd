/*
 * Holder idiom: the single AppServices is created when Holder is first accessed.
 */
package com.sollefen.dosendev;

/**
 * The app's services holder; AndromoApplication creates it at start.
 */
public class AppServices {
	static class Holder {
		static final AppServices INSTANCE = new AppServices();
	}
}
