/*
 * Base for the Robolectric tests: before each test it lets only manifest screens start, registers
 * a browser for web addresses and starts PortalStub, and after each test it stops the portal. The
 * helpers act as a user would: filling and submitting the login, drawing on the gesture grid,
 * pressing dialog buttons, and after each action they run the main looper so handlers and posted
 * work finish. waitFor lets the app's background network work proceed by sleeping real time
 * between looper runs, and the dialog and started-screen waits are built on it. Tests may change
 * memberId and memberPassword before calling the gesture helpers.
 */
package jp.cytetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.or.evnedor.android.nod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalStub;

/** Runs the stand-in portal for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	static final String NOTICE = "material/disp/screen/panel/img/A001_adviseProgram/aplic/notice.xml";
	static final String COUNT = "share/xml/count.xml";

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;
	protected PortalStub portal;
	/** The member that Login hands to a first-time gesture screen. */
	protected String memberId = "member01", memberPassword = "pass0001";

	@Before
	public void startPortal() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a screen that the manifest lacks can't be started; a browser takes the web addresses
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		// shipped() serves the files under stubs/www and checks logins against stubs/accounts.txt,
		// on port 80 of 127.0.0.1.
		portal = PortalStub.shipped().start();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** The portal serves this one feed file and nothing else. */
	protected void serveOnly(String path, String xml) throws Exception {
		// The old server is stopped first because the new one binds the same port 80. Every other
		// path then answers 404, while logins still check the shipped accounts file.
		portal.stop();
		Path feeds = folder.getRoot().toPath();
		Files.createDirectories(feeds.resolve(path).getParent());
		Files.writeString(feeds.resolve(path), xml);
		portal = new PortalStub(feeds, Paths.get("stubs", "accounts.txt")).start();
	}

	/**
	 * Tries the condition at most 1001 times: once at once, then after each of up to 1000 rounds
	 * of a 5 ms real sleep, which lets background threads such as HTTP calls progress, and a 10 ms
	 * main looper idle, which runs posted and delayed main-thread work. It gives up after about 5
	 * s of real time and 10 s of looper time and fails the test.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean done = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !done; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			done = condition.getAsBoolean();
		}
		assertTrue(done);
	}

	protected static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog too, so a spinner shown during a request is not taken
		// for the answer; a dialog no longer showing also gives null.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	protected static String message(AlertDialog dialog) {
		return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected AlertDialog waitForDialog(int messageId) throws InterruptedException {
		return waitForDialog(app.getString(messageId));
	}

	protected static AlertDialog waitForDialog(String text) throws InterruptedException {
		// The whole message must match, so a dialog with other text keeps the wait going until it
		// times out.
		waitFor(() -> shownDialog() != null && message(shownDialog()).equals(text));
		return shownDialog();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent waitForStarted() throws InterruptedException {
		// A one-element array because the lambda can't assign a local; getNextStartedActivity
		// removes the intent it returns, so each call yields the next started screen.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected LoginActivity logIn(String id, String password) {
		// setup() takes the activity through create, start and resume so its views exist; the
		// login is clicked and the method returns without waiting for the answer.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView)login.findViewById(R.id.memberId)).setText(id);
		((TextView)login.findViewById(R.id.memberPass)).setText(password);
		click(login, R.id.loginBtn);
		return login;
	}

	/** Draws a pattern on the gesture grid: down on the first button, through the others, up on the last. */
	protected static void draw(Activity activity, int... buttons) {
		// For 0, 1, 2, 5 this sends DOWN on 0, MOVE on 1, 2 and 5, then UP on 5; an empty pattern
		// fails on the last index.
		for (int i = 0; i < buttons.length; i++) {
			touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, buttons[i]);
		}
		touch(activity, MotionEvent.ACTION_UP, buttons[buttons.length - 1]);
	}

	protected static void touch(Activity activity, int action, int button) {
		// Buttons are found by resource name, gesturebtn0, gesturebtn1 and so on, and touched at
		// their centre as found by getLocationInWindow and the view's size.
		View btn = activity.findViewById(activity.getResources().getIdentifier("gesturebtn" + button, "id", activity.getPackageName()));
		int[] at = new int[2];
		btn.getLocationInWindow(at);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + btn.getWidth() / 2f, at[1] + btn.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The gesture screen as the explanation opens it for the member. */
	protected GestureActivity firstTimeGesture() {
		// The member fields are read here, so a test that changes them before the call gets a
		// screen for the new member.
		Intent intent = new Intent(app, GestureActivity.class)
				.putExtra(LoginActivity.INTENT_EXTRA_USERID, memberId)
				.putExtra(LoginActivity.INTENT_EXTRA_PASSWORD, memberPassword);
		return Robolectric.buildActivity(GestureActivity.class, intent).setup().get();
	}

	/** First-time registration of a pattern for the member, up to the "registered" dialog. */
	protected GestureActivity registerGesture(int... pattern) throws InterruptedException {
		GestureActivity gesture = firstTimeGesture();
		// Two rounds of draw and OK: the first enters the pattern, the second confirms it; the
		// registered dialog is left showing for the caller.
		draw(gesture, pattern);
		click(gesture, R.id.okBtn);
		draw(gesture, pattern);
		click(gesture, R.id.okBtn);
		waitForDialog(R.string.gestureRegistMessage);
		return gesture;
	}

	/** A pattern registered, then the gesture screen opened as it opens for a saved gesture. */
	protected GestureActivity withSavedGesture(int... pattern) throws InterruptedException {
		registerGesture(pattern);
		// Dismissing, rather than pressing the positive button, closes the dialog without running
		// that button's listener.
		shownDialog().dismiss();
		Intent registered = new Intent(app, GestureActivity.class).putExtra(GestureActivity.INTETN_EXTRA_NOT_FIRST, true);
		return Robolectric.buildActivity(GestureActivity.class, registered).setup().get();
	}
}
