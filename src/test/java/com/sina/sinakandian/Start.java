package com.sina.sinakandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user does, on the simulated device with the server stand-in:
 * {@code mvn -q test -Dtest=Start [-Daccount=kandian -Dpassword=123456]}. It opens the launcher screen; given an
 * account, it types it and the password into the sign-in form, presses the button and opens what the app starts
 * next. It prints the texts on the screen and writes target/start.png.
 */
@RunWith(KandianTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static Activity open(Intent intent) throws Exception {
		// The class is taken from the intent's component, so this opens the launcher and whatever
		// it starts next.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void start() throws Exception {
		SimulatedDevice.setUp();
		Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		String account = System.getProperty("account");
		if (account != null) {
			final Activity login = screen;
			((EditText) login.findViewById(R.id.user_account)).setText(account);
			((EditText) login.findViewById(R.id.user_psw)).setText(System.getProperty("password", ""));
			login.findViewById(R.id.login_btn).performClick();
			// Either outcome ends the wait: a toast, which means the sign-in was refused, or a
			// started screen.
			SimulatedDevice.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
					|| ShadowToast.getTextOfLatestToast() != null);
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			} else {
				screen = open(shadowOf(login).getNextStartedActivity());
			}
		}
		// Only a tab screen waits. Its current tab must have an rl_loading view, or findViewById
		// gives null and the wait throws.
		if (screen instanceof TabActivity) {
			final Activity tab = ((TabActivity) screen).getCurrentActivity();
			SimulatedDevice.waitFor(() -> !tab.findViewById(R.id.rl_loading).isShown());
		}
		System.out.println("---- " + screen.getClass().getSimpleName() + " ----");
		System.out.print(Screen.text(screen));
		File png = new File("target/start.png");
		Screen.png(screen, png);
		System.out.println("---- picture: " + png.getAbsolutePath());
	}
}
