/*
 * Client for the update server, whose base address is read from the preferences once, when the
 * object is built; a changed address needs a new instance. Each public call starts its own worker
 * thread through inBackground, performs blocking Retrofit calls there, and reports to the caller's
 * Handler with message codes. Any exception simply ends that thread without a message. The
 * download field links the package-download thread with endCall on another thread, and save reads
 * it to tell a finished download from a cancelled one.
 */
package org.calvolia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import org.calvolia.file.DirectoryPath;

/**
 * Talks to the update server at the address in the settings: the app's newest version and its
 * package, and the files that the app keeps in its folders. Results reach the launcher's handler:
 * 5 with the update text, 6 with the package's size and 7 with the progress, both in KB, and 8 with
 * the downloaded package's path.
 */
public class RetrofitDownManager {
	/**
	 * The preference key of the server's base address. Retrofit needs that address to end in "/",
	 * because the paths below are resolved against it.
	 */
	public static final String PREF_SERVER = "pref_update_server";
	/** The package is being downloaded. */
	public static boolean apkDownFlag = false;

	/**
	 * No converter is added to the builder, so every call yields a raw ResponseBody that the
	 * callers parse themselves.
	 */
	interface UpdateServer {
		/** The newest version code, then the text that tells what is new. */
		@GET("version")
		Call<ResponseBody> version();

		/** The names of the files of a folder, one a line. */
		@GET("files/{folder}/")
		Call<ResponseBody> list(@Path("folder") String folder);

		@Streaming
		@GET("files/{folder}/{name}")
		Call<ResponseBody> file(@Path("folder") String folder, @Path("name") String name);

		@Streaming
		@GET("apk")
		Call<ResponseBody> apk();
	}

	private final Context context;
	private final Handler handler;
	private final UpdateServer server;
	/**
	 * Volatile because the worker thread assigns it and endCall, typically on the UI thread, reads
	 * it to cancel.
	 */
	private volatile Call<ResponseBody> download;

	public RetrofitDownManager(Context context, Handler handler, ProgressDialog dialog) {
		this.context = context;
		this.handler = handler;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Without a saved address the default of the local host on port 8000 is used.
		server = new Retrofit.Builder().baseUrl(prefs.getString(PREF_SERVER, "http://localhost:8000/")).build()
				.create(UpdateServer.class);
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Every job runs on a fresh thread named "update server". A failed request, a non-numeric
	 * version or a null body (which Retrofit returns on an error status) all throw, and the
	 * exception ends the job silently.
	 */
	private static void inBackground(final Job job) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					// no server, or it broke off: nothing changes
				}
			}
		}, "update server").start();
	}

	/** Tells the launcher of a newer version than this one. */
	public void getVersion() {
		inBackground(new Job() {
			public void run() throws Exception {
				// The limit of 2 splits only at the first newline, so "42\nBug fixes\nMore"
				// becomes ["42", "Bug fixes\nMore"] and the notes keep their own line breaks.
				String[] answer = server.version().execute().body().string().split("\n", 2);
				int newest = Integer.parseInt(answer[0].trim());
				int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				// Message 5 is sent only when the server's code is strictly greater than the
				// installed versionCode; when the notes are absent, an empty string is sent.
				if (newest > own)
					handler.obtainMessage(5, answer.length > 1 ? answer[1] : "").sendToTarget();
			}
		});
	}

	/** Fetches the Bluetooth module's firmware files into the folder that the upgrade lists. */
	public void doGetFile() {
		fetchFolder("BlueTooth", DirectoryPath.getWritePath());
	}

	/** Fetches the parameter files into the parameters folder. */
	public void doGetUpdate() {
		fetchFolder("Parameters", DirectoryPath.getParametersPath());
	}

	private void fetchFolder(final String folder, final String path) {
		inBackground(new Job() {
			public void run() throws Exception {
				// The folder is created first so the files can be written into it; mkdirs does
				// nothing when it already exists.
				new File(path).mkdirs();
				// Names are trimmed and blank lines are skipped. Files are fetched one after
				// another, and an exception on any one of them ends the loop, leaving the rest
				// unfetched.
				for (String name : server.list(folder).execute().body().string().split("\n")) {
					if (!name.trim().isEmpty())
						save(server.file(folder, name.trim()).execute(), new File(path, name.trim()), false);
				}
			}
		});
	}

	/** Downloads the newest package, telling its size and progress, and hands its path on. */
	public void doGetApk() {
		inBackground(new Job() {
			public void run() throws Exception {
				// Set for the whole job and cleared in the finally block, so it falls back to
				// false even when the download throws.
				apkDownFlag = true;
				try {
					File apk = new File(DirectoryPath.getUpdatePath(), "gcs.apk");
					apk.getParentFile().mkdirs();
					// Stored before execute so that endCall can cancel the transfer while it is
					// running.
					download = server.apk();
					// Message 8 with the file path is sent only when save reports a complete,
					// uncancelled download.
					if (save(download.execute(), apk, true))
						handler.obtainMessage(8, apk.getAbsolutePath()).sendToTarget();
				} finally {
					apkDownFlag = false;
				}
			}
		});
	}

	/** Writes a response to a file; with progress, tells the size and each KB. False if cut off. */
	private boolean save(Response<ResponseBody> response, File file, boolean progress) throws IOException {
		// On an error status nothing is written and no file is created.
		if (!response.isSuccessful())
			return false;
		ResponseBody body = response.body();
		if (progress)
			handler.obtainMessage(6, (int) (body.contentLength() / 1024), 0).sendToTarget();
		InputStream in = body.byteStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			long done = 0;
			int n;
			// read returns -1 at the end of the stream, which stops the loop; a read of 0 would
			// stop it too.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				if (progress)
					handler.obtainMessage(7, (int) (done / 1024), 0).sendToTarget();
			}
		} finally {
			// Both streams are closed even when a write throws; the output stream is closed first.
			out.close();
			in.close();
		}
		// Returns false only when the package call was cancelled; with no package call ever made,
		// download is null and the result is true.
		return download == null || !download.isCanceled();
	}

	/** Cancels the package's download. */
	public void endCall() {
		// Does nothing before the first package download; after one, it cancels the last call
		// made.
		if (download != null)
			download.cancel();
	}
}
