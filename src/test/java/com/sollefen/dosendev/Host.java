/*
 * Runs the app's services the way the Android host would, so a test can drive whole screens. The
 * constructor clears each section manager's current playlist and binds AudioCacheService to the
 * instance that service keeps. run then drains the started-service queue, and await and open build
 * on run. actions records every started action in order for tests to check.
 */
package com.sollefen.dosendev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app in tests, as Android would: runs each service the app starts
 * (one instance of a started service, a new one for each intent of an IntentService), binds
 * AudioCacheService, and delivers the broadcasts.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final List<String> actions = new ArrayList<>();
	/**
	 * One instance is kept per started service class, so repeated intents and the bound connection
	 * reach the same object.
	 */
	private final Map<Class<?>, Service> running = new HashMap<>();

	Host() throws Exception {
		// A new process: no manager holds a playlist yet.
		for (Class<?> section : Dashboard.SECTIONS) {
			// Each section's manager class is found by appending _PlaylistManager to the section's
			// name; setAccessible lets the static setter be called whatever its access.
			Method set = Class.forName(section.getName() + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist", Playlist.class);
			set.setAccessible(true);
			set.invoke(null, (Object) null);
		}
		// Bind requests for AudioCacheService get the binder of the instance kept in running, the
		// same object that later start intents reach.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(null));
	}

	Service service(Class<? extends Service> type) {
		Service service = running.get(type);
		if (service == null) {
			service = Robolectric.buildService(type).create().get();
			running.put(type, service);
		}
		return service;
	}

	/** Runs what the app started until nothing more starts. */
	void run() throws Exception {
		// Idling first delivers pending broadcasts, which may start more services.
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (type == AudioCacheService.class && intent.getAction() == null) {
				continue; // the intent that bound the service: binding starts nothing
			}
			actions.add(intent.getAction());
			// Each IntentService intent gets a fresh instance; onHandleIntent is protected, hence
			// the reflective call, and it runs on the test thread.
			if (IntentService.class.isAssignableFrom(type)) {
				Service service = Robolectric.buildService(type, intent).create().get();
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				service(type).onStartCommand(intent, 0, 1);
			}
			// Idling after each job delivers its broadcasts, whose receivers may start further
			// services that the loop then picks up.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for work on other threads, delivering what they post, until the condition holds. */
	void await(BooleanSupplier condition) throws Exception {
		// Runs at most 500 rounds of 10 ms, about five seconds, and then returns even if the
		// condition is still false, so callers must check it themselves.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			run();
		}
	}

	/** Opens a dashboard entry from the app's start; the stand-in ad shows first and is closed. */
	<T> T open(int position) throws Exception {
		Dashboard dashboard = (Dashboard) StartApp.launch();
		dashboard.onItemClick(null, null, position, position);
		// A dialog must have shown, or getLatestDialog gives null and open fails.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		T screen = (T) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup().get();
		run();
		return screen;
	}
}
