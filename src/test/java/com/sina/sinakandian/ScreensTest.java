/*
 * Checks that a stored user lets LoginActivity pass straight to MainTabActivity, then clicks each
 * tab button and checks which activity and view it shows. SimulatedDevice.setUp runs before each
 * test, so the server and the phone state are fresh. signIn writes the user directly with
 * Util.saveUser, so no request is made.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A stored user skips the form; the tab host opens its five tabs by the checked button's index. */
@RunWith(KandianTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		// Restarts KandianServer and releases the workers of the earlier test, so that test's
		// state does not carry over.
		SimulatedDevice.setUp();
	}

	/**
	 * setup() runs create, start and resume, so the views exist before they are checked.
	 */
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

	/**
	 * On failure it names the resource entry of the first view not shown; isShown is false if any
	 * ancestor is hidden as well.
	 */
	private static void shows(Activity screen, int... ids) {
		for (int id : ids) {
			assertTrue(screen.getResources().getResourceEntryName(id), screen.findViewById(id).isShown());
		}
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
		// Indexed by button number minus one: buttons 1 to 4 map to these entries, and button 0,
		// the recent-look tab, is checked last. Hot play and the programme list both use the
		// program_list view id.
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
}
