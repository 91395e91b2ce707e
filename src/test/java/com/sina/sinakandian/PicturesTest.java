/*
 * Checks pictures in lists on three tabs. Each row's image arrives from the network, the small
 * ones come out at a fixed size, and a copy is saved in the cache folder that still serves a new
 * screen once the server is down. setUp empties the cache folder so every saved file checked comes
 * from this test, then signs in and builds the tab host. arrived requires more than one adapter
 * row and then a bitmap on the first laid-out row, laying the screen out on each check.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.TVData;
import com.sina.sinakandian.util.TextUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pictures in lists: fetched onto the rows, small ones scaled, kept in memory and on disk. */
@RunWith(KandianTestRunner.class)
public class PicturesTest {

	private MainTabActivity mTabs;
	private File mCache;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		mCache = TaskController.getCacheFilesDirectory(RuntimeEnvironment.getApplication());
		for (File file : mCache.listFiles()) {
			file.delete();
		}
		mTabs = Robolectric.buildActivity(MainTabActivity.class, SimulatedDevice.signIn("kandian", "123456"))
				.setup().get();
	}

	private Activity tab(int index) {
		((RadioGroup) mTabs.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		return mTabs.getCurrentActivity();
	}

	private static Bitmap picture(ListView list, int imageId) {
		// Reads child 0, the first laid-out row, not adapter position 0; null until a
		// BitmapDrawable is set keeps the wait going.
		Drawable drawable = ((ImageView) list.getChildAt(0).findViewById(imageId)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static Bitmap arrived(Activity screen, ListView list, int imageId) throws Exception {
		SimulatedDevice.waitFor(() -> list.getAdapter().getCount() > 1);
		SimulatedDevice.waitFor(() -> {
			// Called only for its layout pass: an unlaid-out list has no child rows, and
			// getChildAt(0) would be null.
			Screen.text(screen);
			return picture(list, imageId) != null;
		});
		return picture(list, imageId);
	}

	private static ListView channelPage(Activity screen) throws Exception {
		ViewFlipper pages = (ViewFlipper) screen.findViewById(R.id.category_flipper);
		// The channel pages are ready when the flipper holds three; the page on show is the list
		// checked.
		SimulatedDevice.waitFor(() -> pages.getChildCount() == 3);
		return (ListView) pages.getCurrentView();
	}

	@Test
	public void rowsGetTheirPicturesSmallOnesScaledAndTheDiskCopyServesARestart() throws Exception {
		Activity recent = mTabs.getCurrentActivity();
		Bitmap avatar = arrived(recent, (ListView) recent.findViewById(R.id.kandian_list), R.id.iv_dynamic_list_item_bmp);
		// The first row's picture on the current activity comes out 80 by 80.
		assertEquals(80, avatar.getWidth());
		assertEquals(80, avatar.getHeight());

		Activity channels = tab(2);
		ListView page = channelPage(channels);
		Bitmap icon = arrived(channels, page, R.id.iv_category_list_item_bmp);
		assertEquals(80, icon.getWidth());
		assertEquals(80, icon.getHeight());
		// The saved copy is named by TextUtils.getTempFileName of the first row's image address;
		// decoding it must give the same width and the same centre pixel, (40, 40) in an 80-pixel
		// image.
		File saved = new File(mCache, TextUtils.getTempFileName(((TVData) page.getItemAtPosition(0)).getImg()));
		assertTrue(saved.getPath(), saved.isFile());
		Bitmap onDisk = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(80, onDisk.getWidth());
		assertEquals(icon.getPixel(40, 40), onDisk.getPixel(40, 40));

		Activity hot = tab(1);
		Bitmap programme = arrived(hot, (ListView) hot.findViewById(R.id.program_list), R.id.iv_play_list_item_bmp);
		// Programme pictures on the second tab come out 64 wide.
		assertEquals(64, programme.getWidth());

		SimulatedDevice.serverDown();
		// With the server down, a fresh SendKandianActivity's first channel row must show the same
		// centre pixel as before.
		Activity again = Robolectric.buildActivity(SendKandianActivity.class).setup().get();
		assertEquals(icon.getPixel(40, 40), arrived(again, channelPage(again), R.id.iv_category_list_item_bmp).getPixel(40, 40));
	}
}
