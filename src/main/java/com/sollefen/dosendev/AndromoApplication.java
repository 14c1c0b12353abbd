/*
 * Application subclass that enables multidex, keeps the resources and application context in
 * static fields, and triggers one-time setup of the app's singletons at process start.
 */
package com.sollefen.dosendev;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

public class AndromoApplication extends AirBopApplication {
	private static Resources resources;
	/**
	 * Null until onCreate runs, so getAppContext must not be relied on before the application is
	 * created.
	 */
	private static Context appContext;
	private a singletonHolder;

	static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.singletonHolder = a.a;
		resources = getResources();
		appContext = getApplicationContext();
		// Each Holder.INSTANCE read forces that holder class to initialize;
		// AppStartup.initialize() runs between the AppServices and AppState reads.
		AppServices appServices = AppServices.Holder.INSTANCE;
		AppServices appServices2 = AppServices.Holder.INSTANCE;
		AppServices appServices3 = AppServices.Holder.INSTANCE;
		AppServices appServices4 = AppServices.Holder.INSTANCE;
		AppStartup.initialize();
		AppState appState = AppState.Holder.INSTANCE;
		AppState appState2 = AppState.Holder.INSTANCE;
	}
}
