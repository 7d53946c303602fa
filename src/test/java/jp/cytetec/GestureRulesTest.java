/*
 * Tests the gesture screen: which button a touch hits, how a jump over a button fills it in, the
 * four-button minimum, two-entry registration, how cancel steps back, the clear after three
 * misses, and the AES round trip. A button counts as selected when its ImageView shows that
 * button's "_on" drawable, which image reads back as the drawable's resource id through
 * Robolectric's shadow.
 */
package jp.cytetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.security.GeneralSecurityException;

import Common.AES;

import jp.or.evnedor.android.nod.R;

import org.junit.Test;

/** The gesture grid's hit test and its rules for registering and checking a pattern. */
public class GestureRulesTest extends AppTestSupport {

	private static int image(GestureActivity gesture, int id) {
		// The shadow keeps the resource id a drawable was created from, so the shown image can be
		// compared with R.drawable values.
		return shadowOf(((ImageView)gesture.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean selected(GestureActivity gesture, int button) {
		int id = gesture.getResources().getIdentifier("gesturebtn" + button, "id", gesture.getPackageName());
		int on = gesture.getResources().getIdentifier("gesture_btn" + button + "_on", "drawable", gesture.getPackageName());
		return image(gesture, id) == on;
	}

	@Test
	public void eachButtonIsHitAtItsCentreAndNotBetween() {
		GestureActivity gesture = firstTimeGesture();
		int[] at = new int[2];
		gesture.findViewById(R.id.gesturebtn0).getLocationInWindow(at);
		// A down 2 px left of button 0 and 50 px below its top hits no button, so nothing is
		// selected.
		gesture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] - 2, at[1] + 50, 0));
		for (int button = 0; button < 9; button++) {
			assertEquals(false, selected(gesture, button));
		}
		// The check before each move shows that no earlier move or fill-in selected the button;
		// the check after shows the move onto its centre did.
		int[] snake = { 0, 1, 2, 5, 4, 3, 6, 7, 8 };
		for (int button : snake) {
			assertEquals(false, selected(gesture, button));
			touch(gesture, MotionEvent.ACTION_MOVE, button);
			assertEquals(true, selected(gesture, button));
		}
	}

	@Test
	public void aSkippedMiddleButtonIsFilledIn() throws Exception {
		GestureActivity gesture = firstTimeGesture();
		touch(gesture, MotionEvent.ACTION_DOWN, 0);
		touch(gesture, MotionEvent.ACTION_MOVE, 2);
		// Moving from 0 straight to 2 selects 1 as well; the jump from 2 to 6 fills in 4 the same
		// way.
		assertEquals(true, selected(gesture, 1));
		touch(gesture, MotionEvent.ACTION_MOVE, 6);
		touch(gesture, MotionEvent.ACTION_UP, 6);
		assertEquals(true, selected(gesture, 4));
		// 0, 1, 2, 4, 6 was taken: the same five drawn in full register
		click(gesture, R.id.okBtn);
		draw(gesture, 0, 1, 2, 4, 6);
		click(gesture, R.id.okBtn);
		waitForDialog(R.string.gestureRegistMessage);
	}

	@Test
	public void fewerThanFourButtonsAreRefused() throws Exception {
		GestureActivity gesture = firstTimeGesture();
		draw(gesture, 0, 1, 2);
		// After the three-button dialog is closed the selection is gone, and OK stays on the first
		// step, as the unchanged register title shows.
		press(waitForDialog(R.string.gestureInputMissMessage_under4Point), DialogInterface.BUTTON_POSITIVE);
		assertEquals(false, selected(gesture, 0));
		click(gesture, R.id.okBtn);
		assertEquals(R.drawable.gesture_register_title, image(gesture, R.id.gesture_register_title));
	}

	@Test
	public void aDifferentSecondPatternStartsOver() throws Exception {
		GestureActivity gesture = firstTimeGesture();
		draw(gesture, 0, 1, 2, 5);
		click(gesture, R.id.okBtn);
		// The title image is the only sign of the step: the register title for the first entry,
		// the re-input title for the confirmation.
		assertEquals(R.drawable.gesture_reinput_title, image(gesture, R.id.gesture_register_title));
		draw(gesture, 0, 3, 6, 7);
		click(gesture, R.id.okBtn);
		press(waitForDialog(R.string.GestureErrorMessage), DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.gesture_register_title, image(gesture, R.id.gesture_register_title));
		// Nothing is saved when the two entries differ.
		assertEquals("", prefs().getString(GestureActivity.SAVED_DATA_NAME, ""));
	}

	@Test
	public void cancelGoesBackOneStep() {
		GestureActivity gesture = firstTimeGesture();
		draw(gesture, 0, 1, 2, 5);
		click(gesture, R.id.okBtn);
		click(gesture, R.id.cancelBtn);
		assertEquals(R.drawable.gesture_register_title, image(gesture, R.id.gesture_register_title));
		// The first cancel only goes back from confirmation to the first entry and starts no
		// screen; the second leaves for the explanation with the member ID.
		assertNull(shadowOf(gesture).getNextStartedActivity());
		click(gesture, R.id.cancelBtn);
		Intent explanation = shadowOf(gesture).getNextStartedActivity();
		assertEquals(ExplanationActivity.class.getName(), explanation.getComponent().getClassName());
		assertEquals("member01", explanation.getStringExtra(LoginActivity.INTENT_EXTRA_USERID));
	}

	@Test
	public void theThirdMissClearsTheSavedGesture() throws Exception {
		GestureActivity gesture = withSavedGesture(0, 1, 2, 5);
		// Misses 1 and 2 get the plain error; the third draw of the wrong pattern gets the clear
		// message instead.
		for (int miss = 1; miss < 3; miss++) {
			draw(gesture, 3, 4, 5, 8);
			press(waitForDialog(R.string.GestureErrorMessage), DialogInterface.BUTTON_POSITIVE);
		}
		draw(gesture, 3, 4, 5, 8);
		press(waitForDialog(R.string.GestureClearMessage), DialogInterface.BUTTON_POSITIVE);
		// The default is null yet "" is expected: the saved data is overwritten with an empty
		// string, not removed.
		assertEquals("", prefs().getString(GestureActivity.SAVED_DATA_NAME, null));
		assertEquals(LoginActivity.class.getName(), shadowOf(gesture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aesDecryptsOnlyWithTheSameKey() throws Exception {
		// 32 ASCII characters give a 32-byte key, so AES-256 is used.
		String key = "0125aaaaaaaaaaaaaaaaaaaaaaaaaaaa";
		String[] sealed = AES.myEncrypt(key, "member01,pass0001,parity");
		// The IV comes from SecureRandom on every call, so two encryptions of the same text give
		// different IVs.
		assertNotEquals(sealed[0], AES.myEncrypt(key, "member01,pass0001,parity")[0]);
		assertEquals("member01,pass0001,parity", AES.myDecrypt(key, sealed[0], sealed[1]));
		// The wrong key differs only in its last character; decryption either fails its padding
		// check with a GeneralSecurityException or yields other text, and both pass.
		try {
			assertNotEquals("member01,pass0001,parity", AES.myDecrypt("0125aaaaaaaaaaaaaaaaaaaaaaaaaaab", sealed[0], sealed[1]));
		} catch (GeneralSecurityException expected) {
		}
	}
}
