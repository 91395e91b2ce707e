package com.sina.sinakandian;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes never start a tab's activity, and its ViewAnimator shadow shows
 * a page past the last. These empty ones let the framework's own code run, as on a phone. They are registered
 * for every test in robolectric.properties.
 */
public final class RealShadows {

	/**
	 * These bodies are empty, and each extends the superclass's shadow, so only the tab classes'
	 * own code becomes real.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ViewAnimator.class)
	public static class ViewAnimatorShadow extends ShadowViewGroup {
	}

	/** Starting a tab's activity asks this class, which fails under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false, minSdk = 34)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary activity start.
			return false;
		}
	}

	private RealShadows() {
	}
}
