package com.sina.sinakandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, on the simulated device with the server stand-in:
 * {@code mvn -q test -Dtest=Start [-Daccount=kandian -Dpassword=123456]}. It opens the launcher screen; given an
 * account, it types it and the password into the sign-in form, presses the button and opens what the app starts
 * next. It prints the texts on the screen and writes target/start.png.
 */
@RunWith(KandianTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SimulatedDevice.setUp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		String account = System.getProperty("account");
		if (account != null) {
			((EditText) screen.findViewById(R.id.user_account)).setText(account);
			((EditText) screen.findViewById(R.id.user_psw)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.login_btn).performClick();
			final Activity login = screen;
			SimulatedDevice.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || shadowOf(
					android.os.Looper.getMainLooper()).isIdle() && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				Thread.sleep(3000);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			} else {
				System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		}
		System.out.println("---- " + screen.getClass().getSimpleName() + " ----");
		System.out.print(Screen.text(screen));
		File png = new File("target/start.png");
		Screen.png(screen, png);
		System.out.println("---- picture: " + png.getAbsolutePath());
	}
}
