/*
 * Robolectric tests of the channels screen, reached as the third main tab after signing in. setUp
 * waits until the category flipper holds its three pages. The first test checks the first page's
 * ordering, a tap on the letter bar that selects a row and shows then hides an overlay letter, a
 * tap on the category bar, a horizontal swipe to the neighbouring page, and opening a channel's
 * programme page. The second rebuilds the screen with the server down and then offline and expects
 * the same text as before, plus an error toast when offline.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sina.sinakandian.data.EpgData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Channels now: the three categories' channels in pinyin order, letter bar, category bar, flings. */
@RunWith(KandianTestRunner.class)
public class ChannelsTest {

	private SendKandianActivity mChannels;
	private ViewFlipper mPages;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
				SimulatedDevice.signIn("kandian", "123456")).setup().get();
		((RadioGroup) tabs.findViewById(R.id.main_radio)).getChildAt(2).performClick();
		mChannels = (SendKandianActivity) tabs.getCurrentActivity();
		mPages = (ViewFlipper) mChannels.findViewById(R.id.category_flipper);
		// Pages are filled asynchronously, so checks made before all three exist would race the
		// load.
		SimulatedDevice.waitFor(() -> mPages.getChildCount() == 3);
	}

	private static void touch(View view, int action, float x, float y, int after) {
		long now = SystemClock.uptimeMillis();
		// The event time is `after` ms past the down time, so successive calls form one gesture
		// with a measurable speed.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + after, action, x, y, 0));
	}

	private static TextView overlay(Context context) {
		// Searches the views held by the shadowed window manager and returns the first TextView,
		// or null if none was added.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			if (view instanceof TextView) {
				return (TextView) view;
			}
		}
		return null;
	}

	private static int highlighted(ViewGroup bar) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			// A category counts as selected when its label colour is opaque white; -1 means none
			// is.
			if (((TextView) bar.getChildAt(i).findViewById(R.id.itemText)).getCurrentTextColor() == 0xffffffff) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void categoriesLetterBarTapsAndFlingsShowEachPageOfChannels() throws Exception {
		String satellite = Screen.text(mChannels);
		assertTrue(satellite, satellite.startsWith("刷新\n卫视频道\n地方频道\n央视频道\n东方卫视\n"));
		assertTrue(satellite.matches("(?s).*\n东方卫视\n.*\n湖南卫视\n.*\n江苏卫视\n.*\n浙江卫视\n.*"));
		ViewGroup bar = (ViewGroup) mChannels.findViewById(R.id.myPage);
		assertEquals(0, highlighted(bar));

		View letters = mChannels.findViewById(R.id.LetterListView);
		// y at 10.5 of 27 slots lands mid-slot 10, which LetterListView maps to "J".
		touch(letters, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 10.5f / 27, 0);
		assertEquals(2, ((ListView) mPages.getCurrentView()).getSelectedItemPosition());
		assertEquals("J", overlay(mChannels).getText().toString());
		assertEquals(View.VISIBLE, overlay(mChannels).getVisibility());
		touch(letters, MotionEvent.ACTION_UP, 5, letters.getHeight() * 10.5f / 27, 0);
		// Advances the main looper 1.5 s so anything posted with up to that delay, such as hiding
		// the overlay, has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, overlay(mChannels).getVisibility());

		bar.getChildAt(2).performClick();
		assertEquals(2, highlighted(bar));
		assertTrue(Screen.text(mChannels).matches(
				"(?s).*央视频道\nCCTV-1 综合\n.*\nCCTV-13 新闻\n.*\nCCTV-5 体育\n.*\nCCTV-6 电影\n.*"));

		View page = mPages.getCurrentView();
		// A 350 px drag to the right over 40 ms with 8 px of vertical drift counts as a fling,
		// moving from page 2 to page 1.
		touch(page, MotionEvent.ACTION_DOWN, 50, 200, 0);
		touch(page, MotionEvent.ACTION_MOVE, 250, 204, 20);
		touch(page, MotionEvent.ACTION_UP, 400, 208, 40);
		assertEquals(1, mPages.getDisplayedChild());
		assertEquals(1, highlighted((ViewGroup) mChannels.findViewById(R.id.myPage)));
		assertTrue(Screen.text(mChannels).matches("(?s).*央视频道\n北京新闻\n.*\n广东珠江\n.*\n上海新闻综合\n.*"));

		ListView local = (ListView) mPages.getCurrentView();
		boolean[] refreshed = new boolean[1];
		local.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		// Waits for the adapter's first change notification, so the click below hits refreshed
		// rows.
		SimulatedDevice.waitFor(() -> refreshed[0]);
		shadowOf(local).performItemClick(1);
		Intent open = shadowOf(mChannels).getNextStartedActivity();
		assertEquals(EpgContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("type", 0));
		assertEquals("广东珠江", open.getStringExtra("channelName"));
		EpgData programme = (EpgData) open.getSerializableExtra("transData");
		assertTrue(Screen.text(mChannels).contains("广东珠江\n" + programme.getTitle() + "\n"));
	}

	@Test
	public void channelsShowTheSavedCategoriesWhenTheStandInIsGoneOrThereIsNoNetwork() throws Exception {
		// Text captured while the server was up is what both rebuilt screens must reproduce.
		String shown = Screen.text(mChannels);
		SimulatedDevice.serverDown();
		SendKandianActivity again = Robolectric.buildActivity(SendKandianActivity.class).setup().get();
		SimulatedDevice.waitFor(() -> ((ViewGroup) again.findViewById(R.id.category_flipper)).getChildCount() == 3);
		assertEquals(shown, Screen.text(again));

		SimulatedDevice.goOffline();
		SendKandianActivity offline = Robolectric.buildActivity(SendKandianActivity.class).setup().get();
		assertEquals(offline.getString(R.string.network_error_no_kandian), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, Screen.text(offline));
	}
}
