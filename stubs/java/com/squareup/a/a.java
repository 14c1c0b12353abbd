// Stand-in for an unknown library that the app ships under the shrunk name com.squareup.a.a.
// The app only reads its static instance, so that is all this holds.
package com.squareup.a;

public class a {
	public static final a a = new a();
}
