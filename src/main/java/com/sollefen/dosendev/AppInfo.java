/*
 * Static helper that reads the app's own version name from PackageManager; the private constructor
 * prevents instances.
 */
package com.sollefen.dosendev;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppInfo {
	private AppInfo() {
	}

	/**
	 * The versionName of the manifest, or "" when the package can't be read.
	 */
	static String getVersion(Context context) {
		try {
			// Flags 0 requests only the basic PackageInfo, which already carries versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
