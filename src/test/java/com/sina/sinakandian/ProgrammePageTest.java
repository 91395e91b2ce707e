/*
 * Opens a programme's page the way the channel's day does. setUp signs in, builds one channel's
 * day, taps its first row and keeps the Intent that tap starts and the programme inside it; each
 * test builds EpgContentActivity from that Intent. The first test follows the page through its
 * posts, the subscribe toggle, posting with a subscribe prompt, sharing, playing and opening a
 * post. The second scores from two accounts and reads the average back. The third takes the server
 * down before opening and checks each failure toast.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.EpgFileInfo;
import com.sina.sinakandian.data.InterMsgData;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.parser.InterMsgDataParser;
import com.sina.sinakandian.util.Util;
import com.sina.sinakandian.view.adapter.EpgCommentListAdapter;

import java.util.Collections;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A programme's page as the channel's day opens it, against the stand-in. */
@RunWith(KandianTestRunner.class)
public class ProgrammePageTest {

	/**
	 * Reused by every open(), so each page starts from the same extras.
	 */
	private Intent mOpen;
	private EpgData mProgramme;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		SimulatedDevice.signIn("kandian", "123456");
		ChannelPlayListActivity day = Robolectric.buildActivity(ChannelPlayListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChannelPlayListActivity.class)
						.putExtra("channelId", "hunan").putExtra("channelName", "湖南卫视")).setup().get();
		final ListView list = (ListView) day.findViewById(R.id.play_list);
		SimulatedDevice.waitFor(() -> list.getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		mOpen = shadowOf(day).getNextStartedActivity();
		mProgramme = (EpgData) mOpen.getSerializableExtra("transData");
	}

	private EpgContentActivity open() {
		return Robolectric.buildActivity(EpgContentActivity.class, mOpen).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent started(final EpgContentActivity page, final String what) throws Exception {
		SimulatedDevice.waitFor(() -> {
			// peek leaves the Intent queued while waiting, so only the head is checked: an earlier
			// unconsumed start that does not match keeps the condition false, and each start must
			// be consumed in order.
			Intent intent = shadowOf(page).peekNextStartedActivity();
			// An Intent without a component, such as the play one, is matched by its action
			// instead of a class name.
			return intent != null && what.equals(intent.getComponent() == null ? intent.getAction()
					: intent.getComponent().getClassName());
		});
		return shadowOf(page).getNextStartedActivity();
	}

	private static TextView titleButton(EpgContentActivity page) {
		ViewGroup right = (ViewGroup) page.findViewById(R.id.fl_title_right);
		// Gives null until the first child of the right title frame is a Button, so waits can test
		// for it.
		return right.getChildAt(0) instanceof Button ? (Button) right.getChildAt(0) : null;
	}

	private static void waitForTitleButton(final EpgContentActivity page, final String text) throws Exception {
		SimulatedDevice.waitFor(() -> titleButton(page) != null && titleButton(page).getText().equals(text));
	}

	@Test
	public void thePageShowsTheProgrammeAndItsPostsSubscribesPostsSharesPlaysAndOpensAPost() throws Exception {
		final EpgContentActivity page = open();
		final ListView posts = (ListView) page.findViewById(R.id.epg_comment_list);
		final ImageView picture = (ImageView) page.findViewById(R.id.epg_comment_img);
		// The page is ready once both posts, the subscribe button and the picture's bitmap are all
		// there.
		SimulatedDevice.waitFor(() -> posts.getCount() == 2 && titleButton(page) != null
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		String screen = Screen.text(page);
		assertTrue(screen, screen.contains("湖南卫视\n订阅\n播放\n" + mProgramme.getTitle() + "\n"));
		assertTrue(screen, screen.contains("(正在播出)\n我正在看\n"));
		assertTrue(screen, screen.contains("跟着小明一起看湖南卫视"));
		assertTrue(screen, screen.contains("正在看#湖南卫视#，这一段挺有意思"));

		// Subscribing flips the button to the cancel label with a success toast; a second click
		// flips it back.
		titleButton(page).performClick();
		waitForTitleButton(page, "取消订阅");
		assertEquals("订阅成功", toast());
		titleButton(page).performClick();
		waitForTitleButton(page, "订阅");
		assertEquals("已取消订阅", toast());

		page.findViewById(R.id.send_watch_btn).performClick();
		// Posting "watching" first asks whether to subscribe too; confirming adds a third post and
		// leaves the page subscribed.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同时订阅这个节目吗？", shadowOf(prompt).getTitle());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SimulatedDevice.waitFor(() -> posts.getCount() == 3);
		waitForTitleButton(page, "取消订阅");
		assertTrue(Screen.text(page).contains("我正在看湖南卫视#" + mProgramme.getTitle() + "#"));

		page.findViewById(R.id.send_weibo_btn).performClick();
		// Sharing opens CommentAndWeiboActivity with type 2, the programme id as sid, timeType
		// "current" and the channel name followed by the #-wrapped title, plus a server time in
		// the EpgFileInfo.
		Intent share = started(page, CommentAndWeiboActivity.class.getName());
		assertEquals(2, share.getIntExtra("type", 0));
		assertEquals(mProgramme.getEpgId(), share.getStringExtra("sid"));
		assertEquals("current", share.getStringExtra("timeType"));
		assertEquals("湖南卫视#" + mProgramme.getTitle() + "#", share.getStringExtra("content"));
		assertTrue(((EpgFileInfo) share.getSerializableExtra("epgFile")).getServerTime().length() > 0);

		page.findViewById(R.id.epg_paly_btn).performClick();
		Intent play = started(page, Intent.ACTION_VIEW);
		// Play sends an ACTION_VIEW Intent whose data address is built from the programme id.
		assertEquals("http://inner.kandian.com/play/" + mProgramme.getEpgId() + ".m3u8", play.getDataString());

		// The second post opens its comment list with type 2 and the post as a StatusData.
		posts.performItemClick(posts.getAdapter().getView(1, null, posts), 1, 1);
		Intent post = started(page, KandianCommentListActivity.class.getName());
		assertEquals(2, post.getIntExtra("type", 0));
		assertTrue(((StatusData) post.getSerializableExtra("status")).getText().startsWith("跟着小明"));

		// A fresh adapter given one entry parsed from type 2 with an empty "c" object must still
		// build a row.
		EpgCommentListAdapter entries = new EpgCommentListAdapter(page, page, "0");
		entries.setList(Collections.singletonList(
				(InterMsgData) new InterMsgDataParser().parser(new JSONObject("{\"type\":2,\"c\":{}}"))));
		assertNotNull(entries.getView(0, null, posts));
	}

	private void score(float stars) throws Exception {
		EpgContentActivity page = open();
		// The rating set here is sent by clicking cancel_btn; the score button then shows twice
		// the stars, e.g. 4 gives String.valueOf(8.0f), "8.0".
		page.findViewById(R.id.score_btn).performClick();
		((RatingBar) page.findViewById(R.id.rating_bar)).setRating(stars);
		page.findViewById(R.id.cancel_btn).performClick();
		SimulatedDevice.waitFor(() -> "评分成功".equals(toast()));
		assertEquals(String.valueOf(stars * 2), ((Button) page.findViewById(R.id.score_btn)).getText());
		// Clearing the toasts keeps a later score's wait from passing on this one's toast.
		ShadowToast.reset();
	}

	private float averageStars() throws Exception {
		final RatingBar average = (RatingBar) open().findViewById(R.id.indicaterating_bar);
		// The indicator reads 0 until the average arrives, so a positive rating means it has
		// loaded.
		SimulatedDevice.waitFor(() -> average.getRating() > 0);
		return average.getRating();
	}

	@Test
	public void aScoreMovesTheAverageStarsShownWhenThePageIsReopened() throws Exception {
		score(4);
		assertEquals(4f, averageStars(), 0.01);
		// Deleting the user lets signIn switch accounts; scores of 4 and 1 then average to (4 + 1)
		// / 2 = 2.5.
		Util.deleteUser(RuntimeEnvironment.getApplication());
		SimulatedDevice.signIn("lili", "lili2011");
		score(1);
		assertEquals(2.5f, averageStars(), 0.01);
	}

	@Test
	public void withTheServerDownThePageToastsItsFailuresAndSharesByThePhonesClock() throws Exception {
		// The server goes down before the page opens; the subscribe and play labels and the title
		// still show, and the on-now label still appears.
		SimulatedDevice.serverDown();
		final EpgContentActivity page = open();
		SimulatedDevice.waitFor(() -> ShadowToast.showedToast("网络错误，获取看点列表失败")
				&& ShadowToast.showedToast("网络错误，获取订阅状态失败") && titleButton(page) != null);
		assertTrue(Screen.text(page).contains("订阅\n播放\n" + mProgramme.getTitle() + "\n"));
		SimulatedDevice.waitFor(() -> Screen.text(page).contains("(正在播出)\n"));

		page.findViewById(R.id.score_btn).performClick();
		page.findViewById(R.id.cancel_btn).performClick();
		SimulatedDevice.waitFor(() -> "网络错误，获取评分失败".equals(toast()));
		// After the score failure toast, the score button must stay clickable.
		assertTrue(page.findViewById(R.id.score_btn).isClickable());

		page.findViewById(R.id.send_weibo_btn).performClick();
		// Without the server time the share carries timeType "future" instead of "current".
		assertEquals("future", started(page, CommentAndWeiboActivity.class.getName()).getStringExtra("timeType"));
	}
}
