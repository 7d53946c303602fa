/*
 * The app's start: Android is the app's host, here Robolectric. Starts the stand-in portal,
 * launches the launcher activity as the package manager gives it, prints the notice and the
 * screen that opens next. Run by the README's start command.
 */
package jp.cytetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalStub;

/**
 * Runs as a JUnit test so that Robolectric can host the app; the method prints rather than
 * asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		PortalStub portal = PortalStub.shipped().start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The class comes from the launch intent's component, so whichever activity the
			// manifest marks as launcher is started.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			Intent next = null;
			// Up to 500 rounds of a 10 ms sleep and a 10 ms looper idle, about 5 s in all; each
			// round prints a showing dialog's message and presses OK, which closes it so it isn't
			// printed twice.
			for (int i = 0; i < 500 && next == null; i++) {
				AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
				if (notice != null && notice.isShowing()) {
					System.out.println(((TextView)notice.findViewById(android.R.id.message)).getText());
					notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				next = shadowOf(splash).getNextStartedActivity();
			}
			// The regex strips everything up to the last dot, so only the simple class name, such
			// as LoginActivity, is printed.
			System.out.println(next == null ? "no screen opened" : next.getComponent().getClassName().replaceAll(".*\\.", ""));
		} finally {
			// Stopping in finally frees port 80 even when the launch throws.
			portal.stop();
		}
	}
}
