/*
 * Drives the programme guide tab under Robolectric. A test signs in, builds the tab host and
 * clicks its fourth radio button, then follows a category to a grid of channels and a channel to
 * its day's programme list. Each hop builds the next screen by hand from the Intent the previous
 * tap recorded. The first test checks the categories, the hot-word tags, the Intent extras each
 * tap carries, and that the day splits into on-now, coming and over sections in start-time order
 * against the clock. The second takes the server down after a first load and checks what still
 * shows and what fails.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The programme guide tab, a category's channels and a channel's day in three sections. */
@RunWith(KandianTestRunner.class)
public class GuideTest {

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
	}

	/**
	 * Takes the next Intent the application recorded as started and removes it from the queue, so
	 * consecutive calls see consecutive starts; gives null when nothing was started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Set by openGuideTab; the server-down test clicks its children to leave the guide tab and
	 * come back to it.
	 */
	private RadioGroup mTabs;

	/**
	 * setup takes the tab host through create, start and resume; child index 3 is the fourth tab,
	 * whose screen then becomes the tab host's current activity.
	 */
	private ProgramListActivity openGuideTab() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
				SimulatedDevice.signIn("kandian", "123456")).setup().get();
		mTabs = (RadioGroup) tabs.findViewById(R.id.main_radio);
		mTabs.getChildAt(3).performClick();
		return (ProgramListActivity) tabs.getCurrentActivity();
	}

	private static void tap(ListView list, int position) {
		// performItemClick needs a row view, which getView builds when no recycled view is passed;
		// the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aCategoryLeadsToAChannelsProgrammesUnderOnNowComingAndOver() throws Exception {
		ProgramListActivity guide = openGuideTab();
		final ListView categories = (ListView) guide.findViewById(R.id.program_list);
		final ViewGroup hot = (ViewGroup) guide.findViewById(R.id.hot_words_layout);
		// Categories and tags arrive from the network, so both counts must be reached before the
		// screen text is read.
		SimulatedDevice.waitFor(() -> categories.getCount() == 3 && hot.getChildCount() == 2);
		String screen = Screen.text(guide);
		// Screen.text gives visible texts one per line in view order, so this checks the three
		// names appear together in this order.
		assertTrue(screen, screen.contains("卫视频道\n地方频道\n央视频道\n"));
		assertTrue(guide.getFileStreamPath("category.dat").exists());

		TextView tag = (TextView) hot.getChildAt(0);
		tag.performClick();
		// A hot-word tag opens the programme page directly, carrying the channel name and the
		// programme as a serialized EpgData.
		Intent intent = started();
		assertEquals(EpgContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("湖南卫视", intent.getStringExtra("channelName"));
		EpgData programme = (EpgData) intent.getSerializableExtra("transData");
		assertEquals(tag.getText(), programme.getTitle());
		assertEquals("http://image.kandian.net/e/" + programme.getEpgId() + ".jpg", programme.getImg());
		// The screen text was taken before the click; the two tag texts must appear on consecutive
		// lines.
		assertTrue(screen, screen.contains(tag.getText() + "\n" + ((TextView) hot.getChildAt(1)).getText()));

		tap(categories, 2);
		// Robolectric records a started activity without launching it, so the channel grid is
		// built from the Intent that tapping the third category produced.
		ProgramListContentActivity grid = Robolectric.buildActivity(ProgramListContentActivity.class, started())
				.setup().get();
		screen = Screen.text(grid);
		assertTrue(screen, screen.contains("央视频道\n"));
		assertTrue(screen, screen.contains("CCTV-1 综合\nCCTV-5 体育\n"));
		GridView channels = (GridView) grid.findViewById(R.id.tv_grid_view);
		channels.performItemClick(channels.getChildAt(0), 0, 0);

		ChannelPlayListActivity day = Robolectric.buildActivity(ChannelPlayListActivity.class, started())
				.setup().get();
		final ListView list = (ListView) day.findViewById(R.id.play_list);
		SimulatedDevice.waitFor(() -> list.getCount() == 9);
		assertTrue(Screen.text(day).startsWith("返回\nCCTV-1 综合\n正在播出\n"));
		// Zero-padded 24-hour times sort as strings in time order, e.g. "09:30" < "10:05", so
		// compareTo against now orders the start times.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		String section = null;
		String onNow = null;
		StringBuilder headers = new StringBuilder();
		// A row shows its header only where a section begins; section carries the latest header on
		// to later rows, so row 0 must show one.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.header);
			if (header.getVisibility() == View.VISIBLE) {
				section = header.getText().toString();
				headers.append(section).append(' ');
			}
			String start = ((TextView) row.findViewById(R.id.iv_program_list_item_channelText)).getText().toString();
			// Exactly one on-now row starts at or before now; coming rows start after now, and
			// over rows start before the on-now row.
			if (section.equals("正在播出")) {
				assertTrue(onNow == null && start.compareTo(now) <= 0);
				onNow = start;
			} else {
				assertTrue(section + " " + start, section.equals("即将播出") ? start.compareTo(now) > 0
						: section.equals("已经播出") && start.compareTo(onNow) < 0);
			}
		}
		// The sections come in this order, the first always present and the other two optional,
		// e.g. "正在播出 已经播出 " passes when nothing is coming.
		assertTrue(headers.toString(), headers.toString().matches("正在播出 (即将播出 )?(已经播出 )?"));

		tap(list, 0);
		intent = started();
		assertEquals(EpgContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CCTV-1 综合", intent.getStringExtra("channelName"));
		// Row 0 is the on-now programme; its start time, passed through Util.parserDateFromSecond,
		// must equal the HH:mm shown on that row.
		assertEquals(onNow, Util.parserDateFromSecond(((EpgData) intent.getSerializableExtra("transData"))
				.getStartTime()));
	}

	@Test
	public void withTheServerDownTheTipsHideTheCategoriesStayAndAChannelsDayToastsANetworkError() throws Exception {
		ProgramListActivity guide = openGuideTab();
		final ListView categories = (ListView) guide.findViewById(R.id.program_list);
		final View hot = guide.findViewById(R.id.hot_words_layout);
		// The first load must finish with the server up, so the categories and tags exist before
		// the server goes down.
		SimulatedDevice.waitFor(() -> categories.getCount() == 3 && hot.getVisibility() == View.VISIBLE);
		SimulatedDevice.serverDown();
		// Leaving for the fifth tab and returning to the fourth re-enters the guide; with the
		// server down the hot-word layout must then be hidden.
		mTabs.getChildAt(4).performClick();
		mTabs.getChildAt(3).performClick();
		SimulatedDevice.waitFor(() -> hot.getVisibility() == View.GONE);

		// A guide screen built without an Intent, with the server down, must still list the three
		// categories.
		ProgramListActivity again = Robolectric.buildActivity(ProgramListActivity.class).setup().get();
		assertTrue(Screen.text(again).contains("卫视频道\n地方频道\n央视频道\n"));

		ChannelPlayListActivity day = Robolectric.buildActivity(ChannelPlayListActivity.class,
				new Intent(again, ChannelPlayListActivity.class).putExtra("channelId", "cctv1")
						.putExtra("channelName", "CCTV-1 综合")).setup().get();
		// The day's failure shows as the network_error toast; the list stays empty and the loading
		// view is hidden.
		SimulatedDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(day.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) day.findViewById(R.id.play_list)).getCount());
		assertEquals(View.GONE, day.findViewById(R.id.cpl_loading).getVisibility());
	}
}
