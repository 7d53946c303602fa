/*
 * Tests the app against changed portal answers: serveOnly leaves the portal with a single feed, so
 * every other path gets 404; portal.stop makes requests fail outright; Robolectric's connectivity
 * shadow takes the network away; and the accounts file gives wrong-password and multi-login cases.
 * Each test then checks the dialog or screen that follows.
 */
package jp.cytetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import jp.or.evnedor.android.nod.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The feeds, the login's answers, and what the screens do when the portal or the network fails. */
public class PortalRulesTest extends AppTestSupport {

	@Test
	public void aNoticeWithoutTextGoesOnAfterHalfASecond() throws Exception {
		serveOnly(NOTICE, "<?xml version=\"1.0\"?><notice><text></text></notice>");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// With no text no dialog appears; the delayed move to the next screen runs while waitFor
		// idles the main looper.
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertNull(shownDialog());

		// A saved parity, here the text "parity", sends the splash to the gesture screen instead,
		// flagged as not the first time.
		prefs().edit().putString(GestureActivity.SAVED_PARITY_NAME, "parity").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent gesture = waitForStarted();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		assertTrue(gesture.getBooleanExtra(GestureActivity.INTETN_EXTRA_NOT_FIRST, false));
	}

	@Test
	public void countsAreTakenOnlyInsideTheirSections() throws Exception {
		// Only CatchUp's Package and ArchivesMonthFix's Program count: the top-level 1 and 4,
		// CatchUp's Program 2 and ArchivesMonthFix's Package 5 are passed over, giving 30 and 60.
		serveOnly(COUNT, "<count><Package>1</Package><CatchUp><Program>2</Program><Package>30</Package></CatchUp>"
				+ "<Program>4</Program><ArchivesMonthFix><Package>5</Package><Program>60</Program></ArchivesMonthFix></count>");
		CountActivity count = Robolectric.buildActivity(CountActivity.class).setup().get();
		TextView archives = count.findViewById(R.id.movieCount1);
		// Waits until the archive count is shown before reading both counts.
		waitFor(() -> archives.getText().length() > 0);
		assertEquals("30本", ((TextView)count.findViewById(R.id.movieCount0)).getText().toString());
		assertEquals("60本", archives.getText().toString());
	}

	@Test
	public void noNetworkShowsTheNetworkError() throws Exception {
		// With no active network both the splash and the login show the network error.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		press(waitForDialog(R.string.NetworkErrorMessage), DialogInterface.BUTTON_POSITIVE);
		logIn("member01", "pass0001");
		waitForDialog(R.string.NetworkErrorMessage);
	}

	@Test
	public void aMissingFeedOrADownPortalShowsTheServerError() throws Exception {
		serveOnly(NOTICE, "<notice/>");
		// Only the notice exists, so the count feed answers 404 and the server error shows.
		Robolectric.buildActivity(CountActivity.class).setup();
		press(waitForDialog(R.string.ServerErrorMessage), DialogInterface.BUTTON_POSITIVE);
		// With the server stopped the connection is refused, and the splash and login report that
		// as a server error too.
		portal.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		press(waitForDialog(R.string.ServerErrorMessage), DialogInterface.BUTTON_POSITIVE);
		logIn("member01", "pass0001");
		waitForDialog(R.string.ServerErrorMessage);
	}

	@Test
	public void aWrongPasswordShowsTheLoginError() throws Exception {
		logIn("member01", "wrong");
		waitForDialog(R.string.loginErrorMessage);
		// A refused login opens no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aMultiLoginAnswerLogsInAgain() throws Exception {
		logIn("member02", "pass0002");
		// The first answer for member02 carries multiLoginErrorCode and no session; the browser
		// still opens, so the app logged in again.
		assertTrue(waitForStarted().getDataString().startsWith("https://www.video-portal.example/share/restore/?sid="));
	}

	@Test
	public void theGestureBoxHandsTheLoginToTheExplanation() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Checking the box before login sends the member ID and password to the explanation
		// instead of the browser.
		click(login, R.id.useGestureCheckBox);
		((TextView)login.findViewById(R.id.memberId)).setText("member01");
		((TextView)login.findViewById(R.id.memberPass)).setText("pass0001");
		click(login, R.id.loginBtn);
		Intent explanation = waitForStarted();
		assertEquals(ExplanationActivity.class.getName(), explanation.getComponent().getClassName());
		assertEquals("member01", explanation.getStringExtra(LoginActivity.INTENT_EXTRA_USERID));
		assertEquals("pass0001", explanation.getStringExtra(LoginActivity.INTENT_EXTRA_PASSWORD));
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletGetsTheTabletReminder() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.missPasswordBtn);
		assertEquals("http://www.video-portal.example/share/tab/remind.html", shadowOf(login).getNextStartedActivity().getDataString());
	}
}
