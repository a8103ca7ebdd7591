package org.calvolia;

import android.app.Application;
import android.content.Context;

import org.calvolia.activitys.sqlite.MissionSqlite;
import org.calvolia.drone.Drone;
import org.calvolia.helpers.TTS;

/** The application: holds what every screen shares. */
public class GcsApp extends Application {
	public static Context context;
	public static TTS tts;
	public static Drone drone;
	public static MissionSqlite missionSqlite;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		tts = new TTS(context);
		drone = new Drone(context, tts);
		missionSqlite = new MissionSqlite(context);
	}
}
