/*
 * Sets up app-wide preferences and the repository when the process starts, keeps the application
 * context in a static field for code that has no context, and gives WorkManager a default
 * configuration.
 */
package com.tellavex.kidsworld.common;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import app.remote.AppRepository;
import app.util.AppUtils;

public class NdkApplication extends Application implements Configuration.Provider {
	/**
	 * Null until onCreate runs.
	 */
	private static Context ndkApplicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		ndkApplicationContext = getApplicationContext();
		AppUtils.Preferences.init(this);
		AppRepository.init(this);
	}

	// WorkManager (push notifications) starts on first use from this configuration
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public static Context getNdkApplicationContext() {
		return ndkApplicationContext;
	}
}
