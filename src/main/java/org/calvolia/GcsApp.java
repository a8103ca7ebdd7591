package org.calvolia;

import android.app.Application;
import android.content.Context;

/** The application: holds what every screen shares. */
public class GcsApp extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
