/*
 * Drives LockScreenActivity under Robolectric. Each test seeds the default preferences with the
 * PIN and a security answer, launches the activity for a given locked package, clicks keypad or
 * dialog views, and checks the field text, toasts, broadcasts, dialogs and started intents that
 * result. The forgot-password tests launch for this app's own package, because only then is the
 * recovery link shown.
 */
package com.star.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
	// the shared AppLockerPreference keeps the first test's preferences, so every test stores this PIN
	private static final String PIN = "1234";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The values are written with commit so they are stored before the activity is created and
	 * reads them, and passing null for answer leaves the security answer unset.
	 */
	private LockScreenActivity start(String lockedPackage, String answer) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("password", PIN)
				.putString("security_answer", answer).commit();
		Intent intent = new Intent(app, LockScreenActivity.class)
				.putExtra(LockScreenActivity.BlockedPackageName, lockedPackage);
		return Robolectric.buildActivity(LockScreenActivity.class, intent)
				.setup().get();
	}

	/**
	 * Clicks each view in the given order, so a list of ids reproduces typing on the keypad.
	 */
	private void press(LockScreenActivity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	private String field(LockScreenActivity activity) {
		return ((TextView) activity.findViewById(R.id.password_field))
				.getText().toString();
	}

	@Test
	public void rightPinBroadcastsPassAndFinishes() {
		LockScreenActivity activity = start("com.other.app", "blue");
		press(activity, R.id.number_button_1, R.id.number_button_2,
				R.id.number_button_3);
		// Three digits stay in the field and nothing is sent, because the check only runs once the
		// fourth digit arrives.
		assertEquals("123", field(activity));
		press(activity, R.id.number_button_4);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(LockScreenActivity.ACTION_APPLICATION_PASSED,
				sent.get(0).getAction());
		// The pass broadcast is limited to this app's own package and names the unlocked package
		// in its extra.
		assertEquals(app.getPackageName(), sent.get(0).getPackage());
		assertEquals("com.other.app",
				sent.get(0).getStringExtra(LockScreenActivity.EXTRA_PACKAGE_NAME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPinClearsFieldAndToasts() {
		LockScreenActivity activity = start("com.other.app", "blue");
		press(activity, R.id.number_button_5, R.id.number_button_6,
				R.id.number_button_7, R.id.number_button_8,
				R.id.number_button_9, R.id.number_button_0);
		// The first four digits, 5678, fail and clear the field, so only the later 9 and 0 remain,
		// giving 90.
		assertEquals("90", field(activity));
		assertEquals("Incorrect password, Please try again",
				ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backDropsLastDigitAndClearEmptiesField() {
		LockScreenActivity activity = start("com.other.app", "blue");
		// Back removes one digit at a time and leaves an empty field empty, while clear wipes
		// everything.
		press(activity, R.id.number_button_1, R.id.number_button_2,
				R.id.ivback);
		assertEquals("1", field(activity));
		press(activity, R.id.ivback, R.id.ivback);
		assertEquals("", field(activity));
		press(activity, R.id.number_button_3, R.id.ivclear);
		assertEquals("", field(activity));
	}

	/**
	 * Asserts that the recovery link is visible, opens the dialog and types the answer without
	 * confirming, so callers can also check the OK button's state.
	 */
	private AlertDialog openRecover(LockScreenActivity activity, String answer) {
		View link = activity.findViewById(R.id.textViewForgetPWD);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Recover Password", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.editTextANS)).setText(answer);
		return dialog;
	}

	/**
	 * Confirms the typed answer and returns the message of the alert that the recovery dialog then
	 * shows.
	 */
	private String answerAlert(LockScreenActivity activity, String answer) {
		openRecover(activity, answer).findViewById(R.id.button_ok).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.toString();
	}

	@Test
	public void rightAnswerShowsPassword() {
		LockScreenActivity activity = start(app.getPackageName(), "blue");
		assertEquals("Your password is " + PIN, answerAlert(activity, "blue"));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog button dismisses through a posted message, so the main looper must run before
		// isShowing reflects the dismissal.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	@Test
	public void wrongOrUnsetAnswerIsRefused() {
		String refused = "Your answer is not match, please try again.";
		assertEquals(refused, answerAlert(start(app.getPackageName(), "blue"), "red"));
		// A missing stored answer is refused with the same message as a wrong one.
		assertEquals(refused, answerAlert(start(app.getPackageName(), null), "red"));
	}

	@Test
	public void okNeedsTwoCharactersAndCancelCloses() {
		// One character leaves OK disabled, and two characters enable it.
		AlertDialog dialog = openRecover(start(app.getPackageName(), "blue"), "b");
		View ok = dialog.findViewById(R.id.button_ok);
		assertFalse(ok.isEnabled());
		((EditText) dialog.findViewById(R.id.editTextANS)).setText("bl");
		assertTrue(ok.isEnabled());
		dialog.findViewById(R.id.button_Cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forgotLinkHiddenForAnotherApp() {
		// For a package other than this app, the recovery link is hidden.
		LockScreenActivity activity = start("com.other.app", "blue");
		assertEquals(View.GONE,
				activity.findViewById(R.id.textViewForgetPWD).getVisibility());
	}

	@Test
	public void backPressedGoesHome() {
		LockScreenActivity activity = start("com.other.app", "blue");
		// Back launches the home screen and finishes the lock screen.
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adBannerLoadsAdPage() {
		WebView banner = (WebView) start("com.other.app", "blue")
				.findViewById(R.id.webviewActionView);
		// The banner web view loads an ad page whose query carries this app's package name.
		assertEquals("http://ads.example/ads/home.php?p=com.star.applock",
				shadowOf(banner).getLastLoadedUrl());
	}
}
