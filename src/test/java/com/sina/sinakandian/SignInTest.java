/*
 * Signs in through the LoginActivity form against the KandianServer started by
 * SimulatedDevice.setUp. A wrong password gives an error toast and stores no uid, and the right
 * one starts MainTabActivity and stores the answered uid. Empty fields or a lost network are
 * reported before any request, and an account passed in the intent is filled in.
 */
package com.sina.sinakandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sina.sinakandian.data.LogInUser;
import com.sina.sinakandian.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in through the launcher's form against the stand-in. */
@RunWith(KandianTestRunner.class)
public class SignInTest {

	/**
	 * The launcher screen built in setUp; the logout test replaces it with one built from an
	 * explicit intent.
	 */
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		SimulatedDevice.setUp();
		// Confirms the manifest's launcher is LoginActivity, then builds it with that same intent,
		// so the test opens what the phone would start.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		mLogin = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// The form must show before typing; with a stored user the launcher moves to the tabs
		// instead, as ScreensTest checks.
		assertTrue(mLogin.findViewById(R.id.login_btn).isShown());
	}

	private void type(String account, String password) {
		((EditText) mLogin.findViewById(R.id.user_account)).setText(account);
		((EditText) mLogin.findViewById(R.id.user_psw)).setText(password);
		mLogin.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Robolectric's record of the latest toast text, or null when none has been shown.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneOpensTheTabs() throws Exception {
		type("kandian", "654321");
		// The login request runs on a worker, so its toast only appears once the main looper runs;
		// waitFor idles the looper until then.
		SimulatedDevice.waitFor(() -> toast() != null);
		assertEquals(mLogin.getString(R.string.account_or_password_error), toast());
		// A refused login leaves the stored user without a uid.
		assertNull(Util.getUser(mLogin).getUid());

		type("kandian", "123456");
		SimulatedDevice.waitFor(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
		LogInUser user = Util.getUser(RuntimeEnvironment.getApplication());
		assertEquals("1001", user.getUid());
		assertEquals("kandian", user.getUserName());
	}

	@Test
	public void emptyFieldsAndNoNetworkAreToldBeforeAnyRequest() {
		type("kandian", "");
		// No waitFor is needed here: the empty-field and offline checks show their toast during
		// the click itself.
		assertEquals(mLogin.getString(R.string.login_input_null), toast());
		SimulatedDevice.goOffline();
		type("kandian", "123456");
		assertEquals(mLogin.getString(R.string.network_error_no_connection), toast());
	}

	@Test
	public void afterLogoutTheFormShowsWithTheAccountFilledInAndSigningInClearsTheOldTabs() throws Exception {
		// Stores a session first; a form built from an intent carrying the account extra still
		// shows, filled in, and starts nothing on its own.
		SimulatedDevice.signIn("kandian", "123456");
		mLogin = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("account", "kandian"))
				.setup().get();
		assertEquals("kandian", ((EditText) mLogin.findViewById(R.id.user_account)).getText().toString());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
		type("kandian", "123456");
		SimulatedDevice.waitFor(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		// The tabs intent carries FLAG_ACTIVITY_CLEAR_TOP, so an older MainTabActivity on the
		// stack is cleared.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
