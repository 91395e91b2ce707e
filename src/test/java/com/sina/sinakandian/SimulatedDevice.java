package com.sina.sinakandian;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sina.sinakandian.control.TaskController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import standin.KandianServer;

/**
 * The phone the app runs on in the start and the tests (the host's part, not the app's): Wi-Fi off, a carrier
 * APN whose proxy is the server stand-in on 127.0.0.1, and a mounted SD card. The app reaches the stand-in
 * through its own carrier-proxy code (ThreadPool.Worker, Util.initHttpClient).
 */
public final class SimulatedDevice {

	private static KandianServer sServer;

	/**
	 * Call before the app's first screen: a freshly started stand-in (its state as in its data files) and the
	 * phone set up. The app's workers from an earlier test are let go, as when the app is started anew.
	 */
	public static void setUp() throws IOException {
		// The controller is a singleton that outlives a test, so the previous test's workers are
		// released along with the old server.
		if (sServer != null) {
			sServer.stop();
			TaskController.getInstance(RuntimeEnvironment.getApplication()).releaseAllWorker();
		}
		// Port 0 picks a free port. ApnProvider reads the port on every query, so it always points
		// at the current server.
		sServer = KandianServer.start(0);
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		// The path is relative to the working directory; the folder is created on each call.
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The stand-in stops answering: requests fail although the phone has a network. */
	public static void serverDown() {
		// The server is not started again until the next setUp.
		sServer.stop();
	}

	/**
	 * Signs in as a user does, through the launcher's form; the stand-in's answer is stored by the app.
	 * Returns what the app opens next.
	 */
	public static Intent signIn(String account, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_account)).setText(account);
		((EditText) login.findViewById(R.id.user_psw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** No network at all: the app's network check fails. */
	public static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Lets the app's worker threads and main looper run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Main-looper tasks, including those posted by workers, run before each check. Workers
			// run on their own threads; the 20 ms sleep gives them time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not get there in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Wi-Fi is off on this phone, for every context's WifiManager (registered in robolectric.properties). */
	@Implements(WifiManager.class)
	public static class WifiOff extends ShadowWifiManager {
		@Override
		@Implementation
		protected boolean isWifiEnabled() {
			return false;
		}
	}

	/** The carrier's preferred APN: a plain net APN whose proxy is the stand-in. */
	public static class ApnProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "apn", "proxy", "port", "user", "password" });
			// The port is a string in the row, as the other APN columns are. User and password are
			// empty.
			cursor.addRow(new Object[] { "cmnet", "127.0.0.1", String.valueOf(sServer.getPort()), "", "" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private SimulatedDevice() {
	}
}
