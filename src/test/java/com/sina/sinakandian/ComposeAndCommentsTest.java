/*
 * Robolectric tests of composing posts and comments from a programme page. setUp signs in, opens
 * one channel's day list, taps its first programme and waits for exactly two posts on that page.
 * follow waits until the next started intent targets a given activity, consumes it, keeps it in
 * mStarted and builds the activity from it. The tests cover paging through and picking a
 * screenshot, the length limit and the posted text and image link, listing a post's comments
 * twenty at a time, and the toasts shown when the server is down.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.StatusData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Composing a post or a comment, and a post with its comments. */
@RunWith(KandianTestRunner.class)
public class ComposeAndCommentsTest {

	private EpgContentActivity mPage;
	private ListView mPosts;
	private Intent mStarted;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		SimulatedDevice.signIn("kandian", "123456");
		ChannelPlayListActivity day = Robolectric.buildActivity(ChannelPlayListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChannelPlayListActivity.class)
						.putExtra("channelId", "hunan").putExtra("channelName", "湖南卫视")).setup().get();
		final ListView list = (ListView) day.findViewById(R.id.play_list);
		SimulatedDevice.waitFor(() -> list.getCount() > 0);
		// Clicks row 0 with a freshly built row view and id 0, standing for a user tap on the
		// first programme.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		mPage = Robolectric.buildActivity(EpgContentActivity.class, shadowOf(day).getNextStartedActivity())
				.setup().get();
		mPosts = (ListView) mPage.findViewById(R.id.epg_comment_list);
		SimulatedDevice.waitFor(() -> mPosts.getCount() == 2);
	}

	private <T extends Activity> T follow(final Activity from, final Class<T> screen) throws Exception {
		// getNextStartedActivity below consumes the intent, so each follow sees the next start in
		// order.
		SimulatedDevice.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		mStarted = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, mStarted).setup().get();
	}

	/**
	 * The first view in the title bar's right slot is the send button on the compose screen.
	 */
	private static void send(CommentAndWeiboActivity compose, String text) {
		((EditText) compose.findViewById(R.id.comment_edit)).setText(text);
		((ViewGroup) compose.findViewById(R.id.fl_title_right)).getChildAt(0).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String repeat(String s, int times) {
		// new char[times] holds only '\0', so replacing each with s repeats it; repeat("好", 3)
		// gives "好好好".
		return new String(new char[times]).replace("\0", s);
	}

	private static boolean pictured(ViewFlipper pages, int page, int... images) {
		for (int image : images) {
			// A null bitmap in any given image means that screenshot has not loaded yet.
			if (((BitmapDrawable) ((ImageView) pages.getChildAt(page).findViewById(image)).getDrawable())
					.getBitmap() == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void aPostAboutAProgrammeOnAirCarriesAPickedScreenshotAndGoesBackToThePage() throws Exception {
		mPage.findViewById(R.id.send_weibo_btn).performClick();
		final CommentAndWeiboActivity compose = follow(mPage, CommentAndWeiboActivity.class);
		final ViewFlipper pages = (ViewFlipper) compose.findViewById(R.id.image_gallery);
		// Three pages of two screenshots each; only page 0's images are awaited before paging.
		SimulatedDevice.waitFor(() -> pages.getChildCount() == 3
				&& pictured(pages, 0, R.id.weibo_image_1, R.id.weibo_image_2));
		compose.findViewById(R.id.last_flag).performClick();
		// Going back from page 0 does not move and only toasts.
		assertEquals("已经是第一页", toast());
		compose.findViewById(R.id.next_flag).performClick();
		SimulatedDevice.waitFor(() -> pages.getDisplayedChild() == 1 && pictured(pages, 1, R.id.weibo_image_1, R.id.weibo_image_2));
		compose.findViewById(R.id.next_flag).performClick();
		SimulatedDevice.waitFor(() -> pages.getDisplayedChild() == 2 && pictured(pages, 2, R.id.weibo_image_1, R.id.weibo_image_2));
		compose.findViewById(R.id.next_flag).performClick();
		assertEquals("已经是最后一页", toast());
		// Picks the first screenshot of the last page to attach to the post.
		pages.getChildAt(2).findViewById(R.id.weibo_image_1).performClick();

		TextView count = (TextView) compose.findViewById(R.id.text_count);
		// The counter shows 116 minus the length here: 117 characters give -1 and are refused with
		// a toast, 4 characters give 112 and are sent.
		send(compose, repeat("好", 117));
		assertEquals("-1", count.getText().toString());
		assertEquals("内容超出字数限制", toast());
		assertFalse(compose.isFinishing());
		send(compose, "这段好看");
		assertEquals("112", count.getText().toString());
		SimulatedDevice.waitFor(() -> compose.isFinishing());
		assertEquals("看点发送成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		Intent result = shadowOf(compose).getResultIntent();
		StatusData post = (StatusData) result.getSerializableExtra("newKandian");
		String epgId = ((EpgData) mStarted.getSerializableExtra("transData")).getEpgId();
		// The posted text is the typed text followed by a play link carrying the programme's id.
		assertEquals("这段好看http://kandian.com/play/iplay.php?id=" + epgId, post.getText());
		assertTrue(post.getThumbnail_pic(), post.getThumbnail_pic().matches(
				"http://image.kandian.net/snapshot/" + epgId + "_[1-9][0-9]*\\.png"));

		// Feeding the result back to the page must add the new post as a third row.
		shadowOf(mPage).receiveResult(mStarted, Activity.RESULT_OK, result);
		assertEquals(3, mPosts.getCount());
		assertTrue(Screen.text(mPage).contains("看点小编\n这段好看http://kandian.com/play/iplay.php?id=" + epgId));
	}

	@Test
	public void aPostListsTheCommentsSentFromItNewestFirstTwentyAPageWithMoreBelow() throws Exception {
		mPosts.performItemClick(mPosts.getAdapter().getView(0, null, mPosts), 0, 0);
		final KandianCommentListActivity post = follow(mPage, KandianCommentListActivity.class);
		final ListView comments = (ListView) post.findViewById(R.id.kandian_comment_list);
		SimulatedDevice.waitFor(() -> post.findViewById(R.id.comment_loading).getVisibility() == View.GONE);
		assertTrue(Screen.text(post), Screen.text(post).contains("莉莉\n跟着小明一起看湖南卫视\n"));
		assertTrue(Screen.text(post).contains("评论[0]\n"));

		post.findViewById(R.id.kandian_comment_sendBtn).performClick();
		CommentAndWeiboActivity compose = follow(post, CommentAndWeiboActivity.class);
		Intent comment = mStarted;
		// Comments are composed from an intent with type extra 1.
		assertEquals(1, comment.getIntExtra("type", 0));
		send(compose, "");
		assertEquals("内容不能为空", toast());
		// 141 characters exceed the comment limit and are refused.
		send(compose, repeat("好", 141));
		assertEquals("内容超出字数限制", toast());
		// Each of the 21 comments needs its own compose screen because a sent one finishes;
		// rebuilding from the same intent reuses its extras.
		for (int i = 1; i <= 21; i++) {
			final CommentAndWeiboActivity next = i == 1 ? compose
					: Robolectric.buildActivity(CommentAndWeiboActivity.class, comment).setup().get();
			send(next, "第" + i + "条评论");
			SimulatedDevice.waitFor(() -> next.isFinishing());
			assertEquals("评论发送成功", toast());
			// Only the first and last results are fed back, after which the list should hold 1 and
			// then 20 rows, the page size.
			if (i == 1 || i == 21) {
				shadowOf(post).receiveResult(comment, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
				final int shown = Math.min(i, 20);
				// Footer rows, such as the more button, are left out of the count.
				SimulatedDevice.waitFor(() -> comments.getCount() - comments.getFooterViewsCount() == shown);
			}
		}
		String screen = Screen.text(post);
		assertTrue(screen, screen.contains("评论[21]\n"));
		assertTrue(screen, screen.contains("看点小编\n第21条评论\n"));
		// Newest first, the first page runs from comment 21 down to comment 2, ending with the
		// more footer.
		comments.setSelection(comments.getCount() - 1);
		screen = Screen.text(post);
		assertTrue(screen, screen.contains("第2条评论\n") && screen.endsWith("更多\n"));

		post.findViewById(R.id.load_more_btn).performClick();
		// Loading more adds comment 1 and removes the footer, since none remain.
		SimulatedDevice.waitFor(() -> comments.getCount() == 21 && comments.getFooterViewsCount() == 0);
		comments.setSelection(20);
		screen = Screen.text(post);
		assertTrue(screen, screen.contains("第1条评论\n"));
		assertFalse(screen.contains("更多"));
	}

	@Test
	public void withTheServerDownScreenshotsCommentsAndSendingToastTheirFailures() throws Exception {
		mPage.findViewById(R.id.send_weibo_btn).performClick();
		// The server goes down only after the compose screen was requested, so the failure hits
		// its screenshot fetch.
		SimulatedDevice.waitFor(() -> shadowOf(mPage).peekNextStartedActivity() != null);
		SimulatedDevice.serverDown();
		CommentAndWeiboActivity compose = follow(mPage, CommentAndWeiboActivity.class);
		final ViewFlipper pages = (ViewFlipper) compose.findViewById(R.id.image_gallery);
		SimulatedDevice.waitFor(() -> "网络错误，获取截图失败".equals(toast()));
		assertEquals(3, pages.getChildCount());
		assertEquals(View.GONE, compose.findViewById(R.id.epg_pic_loading).getVisibility());

		mPosts.performItemClick(mPosts.getAdapter().getView(0, null, mPosts), 0, 0);
		KandianCommentListActivity post = follow(mPage, KandianCommentListActivity.class);
		SimulatedDevice.waitFor(() -> "网络错误，获取评论列表失败".equals(toast()));
		assertTrue(Screen.text(post).contains("评论[0]\n"));

		post.findViewById(R.id.kandian_comment_sendBtn).performClick();
		final CommentAndWeiboActivity comment = follow(post, CommentAndWeiboActivity.class);
		send(comment, "发不出去");
		SimulatedDevice.waitFor(() -> comment.isFinishing());
		assertEquals("网络错误，发送失败", toast());
		// A failed send still finishes the screen, but with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(comment).getResultCode());
	}
}
