package com.tellavex.kidsworld.common;

import android.app.Application;
import android.content.Context;

import app.remote.AppRepository;
import app.util.AppUtils;

public class NdkApplication extends Application {
	private static Context ndkApplicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		ndkApplicationContext = getApplicationContext();
		AppUtils.Preferences.init(this);
		AppRepository.init(this);
	}

	public static Context getNdkApplicationContext() {
		return ndkApplicationContext;
	}
}
