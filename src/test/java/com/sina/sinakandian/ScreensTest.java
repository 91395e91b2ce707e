package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.sina.sinakandian.data.CategoryData;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.EpgFileInfo;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.data.RecentLookData;
import com.sina.sinakandian.data.StatusData;
import com.sina.sinakandian.data.TVData;
import com.sina.sinakandian.data.UserData;
import com.sina.sinakandian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens from the extras its real caller sends and shows its main views. */
@RunWith(KandianTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent with(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static void signIn() {
		LogInUser user = new LogInUser();
		user.setUid("1001");
		user.setGsid("no-session");
		user.setUserName("kandian");
		Util.saveUser(RuntimeEnvironment.getApplication(), user);
	}

	private static void shows(Activity screen, int... ids) {
		for (int id : ids) {
			assertTrue(screen.getResources().getResourceEntryName(id), screen.findViewById(id).isShown());
		}
	}

	@Test
	public void launcherShowsTheSignInFormWithoutAStoredUser() {
		LoginActivity login = open(LoginActivity.class, with(LoginActivity.class));
		shows(login, R.id.user_account, R.id.user_psw, R.id.login_btn);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void launcherOpensTheTabsForAStoredUserAndATabShowsItsScreen() {
		signIn();
		LoginActivity login = open(LoginActivity.class, with(LoginActivity.class));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		MainTabActivity tabs = open(MainTabActivity.class, next);
		assertEquals("recent_look", tabs.getTabHost().getCurrentTabTag());
		shows(tabs.getCurrentActivity(), R.id.kandian_list);
		RadioGroup radio = (RadioGroup) tabs.findViewById(R.id.main_radio);
		int[] screens = { R.id.program_list, R.id.myPage, R.id.program_list, R.id.more_list };
		Class<?>[] classes = { HotPlayActivity.class, SendKandianActivity.class, ProgramListActivity.class,
				MoreActivity.class };
		for (int i = 1; i < 5; i++) {
			radio.getChildAt(i).performClick();
			assertEquals(classes[i - 1], tabs.getCurrentActivity().getClass());
			shows(tabs.getCurrentActivity(), screens[i - 1]);
		}
		radio.getChildAt(0).performClick();
		assertEquals(RecentLookActivity.class, tabs.getCurrentActivity().getClass());
	}

	@Test
	public void programmeScreensOpenFromTheirCallersExtras() throws Exception {
		signIn();
		EpgData programme = new EpgData();
		programme.setEpgId("202612120101");
		programme.setTitle("新闻联播");
		programme.setStartTime(String.valueOf(Util.getCurrentTime() - 600));
		programme.setEndtTime(String.valueOf(Util.getCurrentTime() + 600));
		programme.setImg("http://image.kandian.net/e/202612120101.jpg");
		TVData channel = new TVData();
		channel.setId("cctv1");
		channel.setTv_name("CCTV-1 综合");
		channel.setEpgData(programme);
		CategoryData category = new CategoryData();
		category.getCategoryName().add("央视频道");
		List<TVData> channels = new ArrayList<TVData>();
		channels.add(channel);
		category.getTvList().put("央视频道", channels);

		shows(open(ProgramListContentActivity.class, with(ProgramListContentActivity.class)
				.putExtra("categrory", "央视频道").putExtra("data", category)), R.id.tv_grid_view);
		shows(open(ChannelPlayListActivity.class, with(ChannelPlayListActivity.class)
				.putExtra("channelId", "cctv1").putExtra("channelName", "CCTV-1 综合")), R.id.play_list);
		shows(open(EpgContentActivity.class, with(EpgContentActivity.class).putExtra("type", 1)
				.putExtra("channelName", "CCTV-1 综合").putExtra("transData", programme)),
				R.id.epg_name, R.id.epg_time, R.id.send_watch_btn, R.id.send_weibo_btn, R.id.score_btn,
				R.id.epg_comment_list);
		EpgFileInfo file = new EpgFileInfo(new JSONObject("{'serverTime':'" + Util.getCurrentTime() + "'}"));
		shows(open(CommentAndWeiboActivity.class, with(CommentAndWeiboActivity.class).putExtra("type", 2)
				.putExtra("sid", "202612120101").putExtra("timeType", "current").putExtra("epgFile", file)
				.putExtra("transData", programme).putExtra("content", "CCTV-1 综合#新闻联播#")
				.putStringArrayListExtra("weiboImages", new ArrayList<String>())),
				R.id.comment_edit, R.id.text_count, R.id.image_gallery, R.id.selected_image);
		shows(open(CommentAndWeiboActivity.class, with(CommentAndWeiboActivity.class).putExtra("type", 1)
				.putExtra("sid", "5")), R.id.comment_edit, R.id.text_count);
	}

	@Test
	public void postAndMoreScreensOpenFromTheirCallersExtras() {
		signIn();
		UserData author = new UserData();
		author.setScreen_name("莉莉");
		StatusData post = new StatusData();
		post.setId(5);
		post.setText("正在看#新闻联播#");
		post.setUser(author);
		RecentLookData recent = new RecentLookData();
		recent.setStatus(post);

		shows(open(KandianCommentListActivity.class, with(KandianCommentListActivity.class).putExtra("type", 2)
				.putExtra("status", post)), R.id.kandian_item_Text, R.id.kandian_comment_list,
				R.id.kandian_comment_sendBtn);
		shows(open(KandianCommentListActivity.class, with(KandianCommentListActivity.class).putExtra("type", 1)
				.putExtra("recentLook", recent)), R.id.kandian_item_titleText, R.id.kandian_comments_numText);
		shows(open(SubcribeContentActivity.class, with(SubcribeContentActivity.class)), R.id.subcribe_list);
		shows(open(AboutActivity.class, with(AboutActivity.class)), R.id.ct_about_title);
	}
}
