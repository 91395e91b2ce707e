/*
 * Robolectric tests of the recent feed, the first tab, and the hot list, the second tab. Helpers
 * switch tabs, wait for a list to hold enough rows, tap the title bar's right slot, and post about
 * a programme by building the compose screen directly. The tests check per-user grouping and
 * folding in the recent feed, that new posts move a user or a programme to the top after refresh,
 * and that both feeds show their earlier rows with the server down or with no network.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.sinakandian.data.EpgData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The recent feed and hot now, and their offline copies. */
@RunWith(KandianTestRunner.class)
public class FeedsTest {

	private MainTabActivity mTabs;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		mTabs = Robolectric.buildActivity(MainTabActivity.class, SimulatedDevice.signIn("kandian", "123456"))
				.setup().get();
	}

	private Activity tab(int index) {
		((RadioGroup) mTabs.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		return mTabs.getCurrentActivity();
	}

	static ListView loaded(Activity screen, int listId, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// Waits on the adapter count, at least `rows`, rather than the visible child count.
		SimulatedDevice.waitFor(() -> list.getAdapter().getCount() >= rows);
		Screen.text(screen);
		return list;
	}

	static void tapRefresh(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.fl_title_right)).getChildAt(0).performClick();
	}

	private EpgData hotProgramme(int row) throws Exception {
		HotPlayActivity hot = (HotPlayActivity) tab(1);
		// Waits for at least four hot rows before clicking the given row, then reads the programme
		// from the intent it starts.
		shadowOf(loaded(hot, R.id.program_list, 4)).performItemClick(row);
		return (EpgData) shadowOf(hot).getNextStartedActivity().getSerializableExtra("transData");
	}

	private void post(EpgData programme, String text) throws Exception {
		// Builds the compose screen with the extras a post needs: type 2, the programme id as sid,
		// and content of its title between # signs.
		Activity compose = Robolectric.buildActivity(CommentAndWeiboActivity.class,
				new Intent(mTabs, CommentAndWeiboActivity.class).putExtra("type", 2)
						.putExtra("sid", programme.getEpgId()).putExtra("timeType", "future")
						.putExtra("transData", programme).putExtra("content", "#" + programme.getTitle() + "#")).setup().get();
		((EditText) compose.findViewById(R.id.comment_edit)).setText(text);
		tapRefresh(compose);
		SimulatedDevice.waitFor(() -> compose.isFinishing());
	}

	private static ViewGroup row(ListView list, int index) {
		// Each list row wraps a group container whose children are one user's posts, one while
		// folded.
		return (ViewGroup) list.getChildAt(index).findViewById(R.id.iv_recent_look_item);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void recentPostsAreGroupedPerUserFoldOpenAndRefresh() throws Exception {
		RecentLookActivity recent = (RecentLookActivity) mTabs.getCurrentActivity();
		ListView list = loaded(recent, R.id.kandian_list, 2);
		assertEquals(2, list.getCount());
		// Two users give two rows, each showing its first post and hiding the rest until expanded.
		assertTrue(Screen.text(recent).startsWith("刷新\n莉莉\n"));
		assertTrue(Screen.text(recent).contains("晚上的比赛别错过！#CCTV-5 体育#\n"));
		assertFalse(Screen.text(recent).contains("跟着小明一起看湖南卫视"));
		assertEquals("展开莉莉的全部看点", text(row(list, 0), R.id.iv_dynamic_list_item_sourceText));
		assertEquals("小明爱看电视", text(row(list, 1), R.id.iv_dynamic_list_item_titleText));
		// The second group has no fold control showing.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.hiding_view).getVisibility());

		// Expanding adds the hidden post as a second child and flips the label text.
		row(list, 0).findViewById(R.id.hiding_view).performClick();
		assertEquals(2, row(list, 0).getChildCount());
		assertEquals("收起莉莉的全部看点", text(row(list, 0), R.id.iv_dynamic_list_item_sourceText));
		assertTrue(Screen.text(recent).contains("跟着小明一起看湖南卫视\n来自："));
		// Tapping a post opens its comment list.
		row(list, 0).getChildAt(1).performClick();
		Intent open = shadowOf(recent).getNextStartedActivity();
		assertEquals(KandianCommentListActivity.class.getName(), open.getComponent().getClassName());
		row(list, 0).getChildAt(1).findViewById(R.id.hiding_view).performClick();
		assertEquals(1, row(list, 0).getChildCount());
		assertFalse(Screen.text(recent).contains("跟着小明一起看湖南卫视"));
		KandianCommentListActivity postScreen = Robolectric.buildActivity(KandianCommentListActivity.class, open)
				.setup().get();
		assertEquals("莉莉", text(postScreen.getWindow().getDecorView(), R.id.kandian_item_titleText));
		assertEquals("跟着小明一起看湖南卫视", text(postScreen.getWindow().getDecorView(), R.id.kandian_item_Text));

		// Posting about hot row 1 and refreshing must put the poster's group first, raising the
		// row count to 3.
		post(hotProgramme(1), "今晚一起看");
		tab(0);
		tapRefresh(recent);
		loaded(recent, R.id.kandian_list, 3);
		assertTrue(Screen.text(recent).startsWith("刷新\n看点小编\n"));
		assertTrue(Screen.text(recent).contains("今晚一起看"));
	}

	@Test
	public void hotProgrammesOpenTheirPageAndRefreshByPosts() throws Exception {
		HotPlayActivity hot = (HotPlayActivity) tab(1);
		ListView list = loaded(hot, R.id.program_list, 4);
		assertEquals("湖南卫视", text(list.getChildAt(0), R.id.iv_play_list_item_channelText));
		shadowOf(list).performItemClick(3);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(EpgContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("type", 0));
		String channel = open.getStringExtra("channelName");
		EpgData programme = (EpgData) open.getSerializableExtra("transData");
		assertTrue(Screen.text(hot).contains(programme.getTitle() + "\n" + channel + "\n"));

		for (String text : new String[] { "好看", "还在看", "再看一会" }) {
			post(programme, text);
		}
		tapRefresh(hot);
		// Reports a touch scroll to the list's listener before waiting for the refreshed order.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Three new posts must lift the tapped programme to the top row.
		SimulatedDevice.waitFor(() -> Screen.text(hot).startsWith("刷新\n" + programme.getTitle() + "\n" + channel + "\n"));
		assertFalse(hot.findViewById(R.id.np_loading).isShown());
	}

	@Test
	public void feedsShowTheirCopiesWhenTheStandInIsGoneOrThereIsNoNetwork() throws Exception {
		loaded(mTabs.getCurrentActivity(), R.id.kandian_list, 2);
		HotPlayActivity hot = (HotPlayActivity) tab(1);
		int programmes = loaded(hot, R.id.program_list, 4).getCount();

		// With the server down, fresh screens must show the same row counts loaded earlier.
		SimulatedDevice.serverDown();
		RecentLookActivity recent = Robolectric.buildActivity(RecentLookActivity.class).setup().get();
		SimulatedDevice.waitFor(() -> !recent.findViewById(R.id.rl_loading).isShown());
		assertEquals(2, loaded(recent, R.id.kandian_list, 2).getCount());
		HotPlayActivity hotAgain = Robolectric.buildActivity(HotPlayActivity.class).setup().get();
		SimulatedDevice.waitFor(() -> !hotAgain.findViewById(R.id.np_loading).isShown());
		assertEquals(programmes, loaded(hotAgain, R.id.program_list, programmes).getCount());

		// With no network the recent screen shows earlier rows at once, and refreshing hot toasts
		// an error while keeping its rows.
		SimulatedDevice.goOffline();
		RecentLookActivity offline = Robolectric.buildActivity(RecentLookActivity.class).setup().get();
		assertTrue(Screen.text(offline).startsWith("刷新\n莉莉\n"));
		tapRefresh(hot);
		assertEquals(hot.getString(R.string.network_error_no_get_tv_data), ShadowToast.getTextOfLatestToast());
		assertEquals(programmes, loaded(hot, R.id.program_list, programmes).getCount());
	}
}
