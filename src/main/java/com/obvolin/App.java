/*
 * Stores the running Application in a static field so code without a Context can reach it through
 * getInstance.
 */
package com.obvolin;

import android.app.Application;

public class App extends Application {

	private static final String LOG_TAG = "StoreAllianceApp";

	private static App instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set once the process starts, so getInstance returns null before this runs.
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}

}
