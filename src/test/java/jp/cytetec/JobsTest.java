/*
 * Tests each job from the user's side against the shipped portal files: the splash notice and then
 * login, a login that opens the browser with the session cookies kept in default preferences, the
 * reminder and registration pages, the info and count screens, both ways out of the explanation,
 * and gesture registration, login and clearing. Screens are built one at a time with Robolectric,
 * and a started screen is checked by the intent it sent rather than by running it, except where
 * the next screen's behaviour is part of the check.
 */
package jp.cytetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import jp.or.evnedor.android.nod.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** One test for each job of the app, as a user meets it. */
public class JobsTest extends AppTestSupport {

	private Intent throughSplash() throws InterruptedException {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// The text is the shipped notice feed's, so changing that file breaks every test that goes
		// through here; after OK the splash opens its next screen.
		press(waitForDialog("本日 2:00〜5:00 はメンテナンスのため、サービスを一時停止いたします。"), DialogInterface.BUTTON_POSITIVE);
		return waitForStarted();
	}

	@Test
	public void startShowsTheNoticeThenLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), throughSplash().getComponent().getClassName());
	}

	@Test
	public void loginOpensTheBrowserWithTheSession() throws Exception {
		logIn("member01", "pass0001");
		Intent browser = waitForStarted();
		SharedPreferences sp = prefs();
		assertNotNull(sp.getString("sessionid", null));
		assertNotNull(sp.getString("login_ticket", null));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser address carries three of the cookies the login stored, each kept in the
		// preferences under its cookie name.
		assertEquals("https://www.video-portal.example/share/restore/?sid=" + sp.getString("sessionid", null)
				+ "&pal=" + sp.getString("portal_autologin", null) + "&rem=" + sp.getString("portal_siteRememberMeService", null),
				browser.getDataString());

		// a refused login leaves the last session's cookies as they were
		String sessionid = sp.getString("sessionid", null);
		logIn("member01", "wrong");
		waitForDialog(R.string.loginErrorMessage);
		assertEquals(sessionid, sp.getString("sessionid", null));
	}

	@Test
	public void forgottenPasswordOpensThePhoneReminder() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.missPasswordBtn);
		assertEquals("http://www.video-portal.example/share/smp/#/share/smp/remind.html", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void registerOpensTheRegistrationPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.registerBtn);
		assertEquals("https://www.video-portal.example/regist/entry/index.html", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void infoButtonsOpenTheCounts() {
		// Each screen is built without extras, so the info button is checked without a member.
		for (Class<? extends Activity> screen : new Class[]{ LoginActivity.class, ExplanationActivity.class, GestureActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			click(activity, R.id.infoBtn);
			assertEquals(CountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void countsShowTheFeedsNumbers() throws Exception {
		CountActivity count = Robolectric.buildActivity(CountActivity.class).setup().get();
		TextView catchUp = count.findViewById(R.id.movieCount0);
		waitFor(() -> catchUp.getText().length() > 0);
		// The numbers are those in the shipped count feed.
		assertEquals("1234本", catchUp.getText().toString());
		assertEquals("5678本", ((TextView)count.findViewById(R.id.movieCount1)).getText().toString());
		click(count, R.id.closeBtn);
		assertTrue(count.isFinishing());
	}

	@Test
	public void explanationGoesOnToGestureOrBackToLogin() {
		Intent fromLogin = new Intent(app, ExplanationActivity.class)
				.putExtra(LoginActivity.INTENT_EXTRA_USERID, "member01").putExtra(LoginActivity.INTENT_EXTRA_PASSWORD, "pass0001");
		ExplanationActivity ok = Robolectric.buildActivity(ExplanationActivity.class, fromLogin).setup().get();
		click(ok, R.id.okBtn);
		Intent gesture = shadowOf(ok).getNextStartedActivity();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		assertEquals("pass0001", gesture.getStringExtra(LoginActivity.INTENT_EXTRA_PASSWORD));

		ExplanationActivity cancel = Robolectric.buildActivity(ExplanationActivity.class, fromLogin).setup().get();
		click(cancel, R.id.cancelBtn);
		Intent back = shadowOf(cancel).getNextStartedActivity();
		// The cancel intent is run through a real LoginActivity to show that it refills the member
		// ID field.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("member01", ((EditText)login.findViewById(R.id.memberId)).getText().toString());
	}

	@Test
	public void registeringAGestureSavesTheLoginAndLogsIn() throws Exception {
		registerGesture(0, 1, 2, 5);
		SharedPreferences sp = prefs();
		// The parity is 32 characters long, and the saved login data does not hold the member ID
		// as plain text.
		assertEquals(32, sp.getString(GestureActivity.SAVED_PARITY_NAME, "").length());
		assertFalse(sp.getString(GestureActivity.SAVED_DATA_NAME, "").contains("member01"));
		// Only pressing OK on the registered dialog starts the login, which opens a different
		// restore page from a plain login.
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForStarted().getDataString().startsWith("https://www.ondemand.example/share/restore/?sid=" + sp.getString("sessionid", "-")));

		// a multi-login answer to that login: it is sent again with the member's ID and password
		memberId = "member02";
		memberPassword = "pass0002";
		registerGesture(0, 1, 2, 5);
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForStarted().getDataString().startsWith("https://www.ondemand.example/share/restore/?sid=" + sp.getString("sessionid", "-")));
	}

	@Test
	public void theSavedGestureLogsIn() throws Exception {
		registerGesture(6, 4, 2, 5, 8);
		shownDialog().dismiss();
		Intent next = throughSplash();
		// After a registration the splash goes to the gesture screen flagged as not the first
		// time; the test builds that screen from the same intent.
		assertTrue(next.getBooleanExtra(GestureActivity.INTETN_EXTRA_NOT_FIRST, false));
		GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, next).setup().get();
		// For a saved gesture no OK press is needed: drawing the pattern alone logs in.
		draw(gesture, 6, 4, 2, 5, 8);
		assertTrue(waitForStarted().getDataString().startsWith("https://www.ondemand.example/share/restore/?sid=" + prefs().getString("sessionid", "-")));
	}

	@Test
	public void clearingTheGestureAsksFirst() throws Exception {
		GestureActivity gesture = withSavedGesture(0, 3, 6, 7);
		String saved = prefs().getString(GestureActivity.SAVED_DATA_NAME, "");
		click(gesture, R.id.gesture_clear_btn);
		// The negative button keeps the data and opens nothing; the positive one empties the
		// parity to "" rather than removing it, and returns to login.
		press(waitForDialog(R.string.GestureClearConfirmMessage), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(saved, prefs().getString(GestureActivity.SAVED_DATA_NAME, ""));
		assertEquals(null, shadowOf(gesture).getNextStartedActivity());

		click(gesture, R.id.gesture_clear_btn);
		press(waitForDialog(R.string.GestureClearConfirmMessage), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", prefs().getString(GestureActivity.SAVED_PARITY_NAME, null));
		assertEquals(LoginActivity.class.getName(), shadowOf(gesture).getNextStartedActivity().getComponent().getClassName());
	}
}
