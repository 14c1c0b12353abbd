/*
 * Holder idiom: the single AppState is created when Holder is first accessed.
 */
package com.sollefen.dosendev;

/**
 * The app's state holder; AndromoApplication creates it at start.
 */
public class AppState {
	static class Holder {
		static final AppState INSTANCE = new AppState();
	}
}
