/*
 * Covers the More tab's rows, its picture checkbox, logout, the update check and download, and the
 * cache cleanup service. Before each test the simulated device is reset and signed in, and the
 * tab-host Intent is kept in mTabs. Helpers build MoreActivity through setup, tap a row by index
 * and collect the next started activity, or tap the update row and wait for a dialog. Robolectric
 * records started activities and services instead of running them, so each follow-up screen or
 * service is built by hand from the recorded Intent.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sina.sinakandian.control.ImageViewUtils;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tab host's cleanup, the More tab, About, the update and the cache cleanup. */
@RunWith(KandianTestRunner.class)
public class MoreTabTest {

	private Application mApp;
	/**
	 * The Intent signIn returns, used by the cleanup test to build the tab host.
	 */
	private Intent mTabs;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		mApp = RuntimeEnvironment.getApplication();
		mTabs = SimulatedDevice.signIn("kandian", "123456");
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
	 * before building a second instance.
	 */
	private ActivityController<MoreActivity> moreTab() {
		return Robolectric.buildActivity(MoreActivity.class, new Intent(mApp, MoreActivity.class)).setup();
	}

	private MoreActivity more() {
		return moreTab().get();
	}

	/**
	 * Clicks a row by index and returns the next started activity, or null when the row started
	 * none.
	 */
	private Intent tapRow(MoreActivity more, int row) {
		ListView list = (ListView) more.findViewById(R.id.more_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(mApp).getNextStartedActivity();
	}

	private AlertDialog checkForUpdate(MoreActivity more) throws Exception {
		// Row 2 is the update check; its dialog comes after a network reply, so the latest alert
		// dialog is waited for rather than read at once.
		tapRow(more, 2);
		SimulatedDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowsOpenSubscriptionsAndAboutWhoseBackButtonFinishes() {
		MoreActivity more = more();
		// The row order the index-based taps rely on: 0 subscriptions, 1 About, 2 update check.
		assertTrue(Screen.text(more).contains("我的订阅\n关于\n检查新版本\n显示看点图片\n注销"));
		assertEquals(SubcribeContentActivity.class.getName(), tapRow(more, 0).getComponent().getClassName());
		Intent about = tapRow(more, 1);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("返回\n关于\n新浪看点\n当前版本：1.2.0\n", Screen.text(screen));
		((ViewGroup) screen.findViewById(R.id.fl_title_left)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showPicturesIsKeptAcrossARestart() {
		ActivityController<MoreActivity> more = moreTab();
		CheckBox box = (CheckBox) more.get().findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		// Destroying the first instance and building a fresh one shows the unchecked state was
		// stored, not just kept in the view.
		more.pause().stop().destroy();
		assertFalse(((CheckBox) more().findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void logoutClearsTheUserAndCachesAndOpensSignInWithTheAccount() throws Exception {
		// The three cache files are written first so logout has something to remove.
		String[] caches = { "category.dat", "hotplay.dat", "recentlook.dat" };
		for (String name : caches) {
			Util.saveDataFile(mApp, "cache", name);
		}
		MoreActivity more = more();
		more.findViewById(R.id.logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the confirm click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(mApp).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("kandian", login.getStringExtra("account"));
		// The wait covers the cleared uid and the third file; every file is then checked once the
		// wait passes.
		SimulatedDevice.waitFor(() -> Util.getUser(mApp).getUid() == null && !Util.isDataFileExist(mApp, caches[2]));
		for (String name : caches) {
			assertFalse(name, Util.isDataFileExist(mApp, name));
		}
	}

	@Test
	public void aNewerVersionIsDownloadedOntoTheSdCardAndOfferedToTheInstaller() throws Exception {
		AlertDialog dialog = checkForUpdate(more());
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		// The offered version, 1.3.0, is newer than the installed 1.2.0 shown on About, so the
		// dialog appears with the version as its first line.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本：1.3.0\n"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming must start UpdateService with the download address in the extra named
		// update_version.
		Intent start = shadowOf(mApp).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://api.weibo.cn/2/kandian/download/sinakandian_1.3.0.apk",
				start.getStringExtra("update_version"));

		File apk = new File(TaskController.getDownloadDirectory(mApp), "sinakandian_androidphone.apk");
		// Any apk from an earlier run is deleted, so the byte comparison below can only pass on a
		// fresh download.
		apk.delete();
		// The service is built from the recorded Intent and given startCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// While downloading, the notification keyed by R.string.update_notificatoin carries the
		// downloading ticker; after the install Intent it must be gone.
		assertEquals("正在下载新版本", shadowOf(notifications).getNotification(R.string.update_notificatoin).tickerText);
		SimulatedDevice.waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent install = shadowOf(mApp).getNextStartedActivity();
		// The install Intent is ACTION_VIEW on the apk path with the package-archive MIME type;
		// the file must lie under target/sdcard and match the served apk byte for byte.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.getPath().startsWith(new File("target/sdcard").getAbsolutePath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/sinakandian_1.3.0.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(notifications).getNotification(R.string.update_notificatoin));
	}

	@Test
	public void theSameVersionIsToldWithoutADialog() throws Exception {
		File data = new File("target/standin-same-version");
		data.mkdirs();
		for (File file : new File("stubs/standin").listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File version = new File(data, "version.json");
		Files.write(version.toPath(), new JSONObject(new String(Files.readAllBytes(version.toPath()), "UTF-8"))
				.put("version", "1.2.0").toString().getBytes("UTF-8"));
		// The property is set only around SimulatedDevice.setUp and cleared in finally, so no
		// later test sees it even if setUp throws.
		System.setProperty("standin.data", data.getPath());
		try {
			SimulatedDevice.setUp();
		} finally {
			System.clearProperty("standin.data");
		}
		tapRow(more(), 2);
		SimulatedDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With equal versions the check ends in the update_no_new_version toast and no alert
		// dialog.
		assertEquals(mApp.getString(R.string.update_no_new_version), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutAnSdCardTheUpdateIsRefused() throws Exception {
		AlertDialog dialog = checkForUpdate(more());
		// The SD card is removed after the dialog opens but before confirming, so the refusal
		// comes at the confirm step: a toast and no started service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有SD卡，无法下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void closingTheTabsStartsTheCacheCleanup() {
		// Taking the tab host through its whole lifecycle down to destroy must start ClearService.
		Robolectric.buildActivity(MainTabActivity.class, mTabs).setup().pause().stop().destroy();
		assertEquals(ClearService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theCleanupTrimsTheCacheFolderAndReleasesTheBitmaps() throws Exception {
		File dir = TaskController.getCacheFilesDirectory(mApp);
		// The folder is emptied first so the count below depends only on the files made here.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		// 105 numbered files plus the three kept ones make 108; 103 must remain, the three kept
		// among them, so 100 numbered files stay and 5 are removed.
		for (int i = 0; i < 105; i++) {
			new File(dir, "img" + i).createNewFile();
		}
		String[] kept = { "a.apk", "b.dat", "tvlogo" };
		for (String name : kept) {
			new File(dir, name).createNewFile();
		}
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A 4x4 bitmap put in the image cache must be recycled by the cleanup.
		ImageViewUtils.getInstance(mApp).addBitmapToCache("http://image.kandian.net/x.png", bitmap);
		ClearService service = Robolectric.buildService(ClearService.class, new Intent(mApp, ClearService.class))
				.create().startCommand(0, 1).get();
		// Counts and files are checked only after the service has stopped itself.
		SimulatedDevice.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(103, dir.list().length);
		for (String name : kept) {
			assertTrue(name, new File(dir, name).exists());
		}
		assertTrue(bitmap.isRecycled());
	}
}
