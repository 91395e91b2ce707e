/*
 * Tests SubcribeContentActivity against KandianServer. Subscriptions are created without the UI
 * through the app's own RequestTask and TaskController. The test then opens the screen, loads the
 * next page and unsubscribes a row from its programme page. The server pages the favourite list
 * ten at a time, and the list adds one footer row. Each epgId is today's date, then a two-digit
 * channel index and a two-digit programme index, which the server maps onto its data file.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.sina.sinakandian.control.ATask;
import com.sina.sinakandian.control.RequestTask;
import com.sina.sinakandian.control.TaskController;
import com.sina.sinakandian.data.EpgData;
import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.parser.InterMsgListDataParser;
import com.sina.sinakandian.util.Util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The subscriptions screen as More opens it. */
@RunWith(KandianTestRunner.class)
public class SubscriptionsTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a favorites_create request with the stored uid and gsid, queues it on the shared
	 * TaskController and waits until the listener records the code and result.
	 */
	private void subscribe(String epgId) throws Exception {
		LogInUser user = Util.getUser(mApp);
		// A one-element array lets the listener lambda set the value that the waitFor condition
		// reads.
		Object[] answer = new Object[1];
		RequestTask task = new RequestTask(ATask.REQ_TYPE_GET_SUBCRIBE, (code, t, result) -> answer[0] = code + " " + result, mApp);
		task.addParameter(RequestTask.PARAM_REQ_METHOD, "get");
		task.setParse(new InterMsgListDataParser());
		task.setUrl(Util.generateSubscribe("https://api.weibo.cn/2/kandian/favorites_create", epgId, user.getUid(), "1",
				ATask.REQ_TYPE_GET_SUBCRIBE) + "&" + Util.generateCommentURLAfter(Util.generateSfromUid(user.getUid(), "YOUR_APP_KEY"),
						user.getGsid()));
		TaskController.getInstance(mApp).pushTask(task);
		SimulatedDevice.waitFor(() -> answer[0] != null);
	}

	private SubcribeContentActivity open() throws Exception {
		SubcribeContentActivity screen = Robolectric.buildActivity(SubcribeContentActivity.class,
				new Intent(mApp, SubcribeContentActivity.class)).setup().get();
		// The first page has arrived once the loading view is hidden.
		SimulatedDevice.waitFor(() -> !screen.findViewById(R.id.subcribe_list_loading).isShown());
		return screen;
	}

	@Test
	public void tenAPageThenMoreAndATapOpensTheProgrammeWhoseUnsubscribingShowsOnReturn() throws Exception {
		SimulatedDevice.signIn("kandian", "123456");
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		for (int i = 1; i <= 12; i++) {
			// i = 1 to 10 gives today+0101 to today+0110 (channel 1, programmes 1 to 10); i = 11
			// and 12 give today+0201 and today+0202 (channel 2, programmes 1 and 2).
			subscribe(today + (i <= 10 ? String.format("01%02d", i) : String.format("02%02d", i - 10)));
		}
		SubcribeContentActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.subcribe_list);
		// The first page's ten subscriptions plus the load-more footer.
		assertEquals(11, list.getCount());
		String text = Screen.text(screen);
		assertTrue(text.contains("快乐大本营(重播)\n湖南卫视\n"));
		assertFalse(text.contains("您的订阅为空"));

		// Selects the footer row and lays the screen out again, before findViewById looks for its
		// button among the list's children.
		list.setSelection(10);
		Screen.text(screen);
		list.findViewById(R.id.load_more_btn).performClick();
		// The second page brings the remaining two subscriptions: 12 rows plus the footer.
		SimulatedDevice.waitFor(() -> list.getCount() == 13);
		// Index 11 is the first row of the second page, today+0201.
		assertEquals("早安浙江", ((EpgData) list.getItemAtPosition(11)).getTitle());

		IntentForResult tap = unsubscribeFirstRow(screen, list);
		assertEquals(EpgContentActivity.class.getName(), tap.intent.getComponent().getClassName());
		assertEquals("湖南卫视", tap.intent.getStringExtra("channelName"));
		assertEquals(today + "0101", ((EpgData) tap.intent.getSerializableExtra("transData")).getEpgId());
		// Unsubscribing today+0101 leaves eleven subscriptions. The reloaded first page shows ten
		// of them plus the footer, and today+0102 moves to the top.
		SimulatedDevice.waitFor(() -> list.getCount() == 11);
		assertEquals("湖南新闻联播(早间)", ((EpgData) list.getItemAtPosition(0)).getTitle());
	}

	/** Taps the first row, unsubscribes on the programme page that opens and comes back. */
	private static IntentForResult unsubscribeFirstRow(SubcribeContentActivity screen, ListView list)
			throws Exception {
		// Passes the adapter's own view for row 0, so the activity's item listener runs as it
		// would for a tap.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		IntentForResult tap = shadowOf(screen).getNextStartedActivityForResult();
		EpgContentActivity programme = Robolectric.buildActivity(EpgContentActivity.class, tap.intent).setup().get();
		ViewGroup right = (ViewGroup) programme.findViewById(R.id.fl_title_right);
		// Waits until the programme page has put the unsubscribe button into its right-hand title
		// area.
		SimulatedDevice.waitFor(() -> right.getChildAt(0) instanceof Button
				&& ((Button) right.getChildAt(0)).getText().toString().equals("取消订阅"));
		right.getChildAt(0).performClick();
		SimulatedDevice.waitFor(() -> "已取消订阅".equals(ShadowToast.getTextOfLatestToast()));
		programme.finish();
		// Hands a result back to the list screen, as when the programme page closes, so that the
		// list refreshes on return.
		shadowOf(screen).receiveResult(tap.intent, Activity.RESULT_CANCELED, null);
		return tap;
	}

	@Test
	public void unsubscribingTheOnlyProgrammeEmptiesTheListAndShowsTheHint() throws Exception {
		SimulatedDevice.signIn("xiaoming", "xm2011");
		subscribe(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "0101");
		SubcribeContentActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.subcribe_list);
		// One subscription gives one row plus the footer.
		assertEquals(2, list.getCount());
		unsubscribeFirstRow(screen, list);
		SimulatedDevice.waitFor(() -> Screen.text(screen).contains("您的订阅为空"));
		// With no subscriptions left the list is empty and the empty-subscription hint shows.
		assertEquals(0, list.getCount());
	}
}
