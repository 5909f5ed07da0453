package com.tellavex.kidsworld.common;

import android.app.Application;
import android.content.Context;

public class NdkApplication extends Application {
	private static Context ndkApplicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		ndkApplicationContext = getApplicationContext();
	}

	public static Context getNdkApplicationContext() {
		return ndkApplicationContext;
	}
}
