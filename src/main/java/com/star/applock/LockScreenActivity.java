/*
 * Shows a numeric keypad lock screen over a blocked app and builds the typed code digit by digit.
 * Once the code reaches the length of the one stored in AppLockerPreference, it compares the two.
 * On a match it broadcasts ACTION_APPLICATION_PASSED, limited to this app's package and carrying
 * the blocked package name from the launching intent, then closes. On a mismatch it clears the
 * entry and shows a toast. When the blocked package is this app itself, a link opens a dialog that
 * checks a security answer and shows the stored code in an alert.
 */
package com.star.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LockScreenActivity extends Activity implements OnClickListener {
	/**
	 * Action and extra key of the broadcast that test_passed sends when the code matches.
	 */
	public static final String ACTION_APPLICATION_PASSED = "com.star.applock.applicationpassedtest";
	public static final String EXTRA_PACKAGE_NAME = "com.star.applock.extra.package.name";
	/**
	 * Intent extra keys; onCreate and test_passed both read the BlockedPackageName extra from the
	 * launching intent.
	 */
	public static final String BlockedPackageName = "locked package name";
	public static final String BlockedActivityName = "locked activity name";
	private WebView webviewActionView;
	private TextView textViewForgetPWD;
	private TextView password_field;
	private AppLockerPreference appLockerPreference;
	private ImageView number_button_0, number_button_1, number_button_2,
			number_button_3, number_button_4, number_button_5,
			number_button_6, number_button_7, number_button_8,
			number_button_9, ivBack, ivClear;
	/**
	 * Digit for each key, in the same order as the img array in onCreate, so index i stays tied to
	 * number_button_i.
	 */
	private int[] numbers = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	public Boolean Passed = false;
	/**
	 * Digits typed so far; the clear key empties it, and so does a wrong full-length entry.
	 */
	public String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen);

		webviewActionView = findViewById(R.id.webviewActionView);
		webviewActionView.setBackgroundColor(Color.TRANSPARENT);
		webviewActionView
				.loadUrl("http://ads.example/ads/home.php?p=com.star.applock");

		appLockerPreference = new AppLockerPreference(getApplicationContext());

		textViewForgetPWD = findViewById(R.id.textViewForgetPWD);
		// The launching intent must carry this extra, because a null from getStringExtra would
		// throw here. The recovery link appears only when the locked package is this app.
		if (getIntent().getStringExtra(BlockedPackageName)
				.equals(this.getPackageName())) {
			textViewForgetPWD.setVisibility(View.VISIBLE);
		} else
			textViewForgetPWD.setVisibility(View.GONE);

		password_field = findViewById(R.id.password_field);

		number_button_1 = findViewById(R.id.number_button_1);
		number_button_2 = findViewById(R.id.number_button_2);
		number_button_3 = findViewById(R.id.number_button_3);
		number_button_4 = findViewById(R.id.number_button_4);
		number_button_5 = findViewById(R.id.number_button_5);
		number_button_6 = findViewById(R.id.number_button_6);
		number_button_7 = findViewById(R.id.number_button_7);
		number_button_8 = findViewById(R.id.number_button_8);
		number_button_9 = findViewById(R.id.number_button_9);
		number_button_0 = findViewById(R.id.number_button_0);
		ivClear = findViewById(R.id.ivclear);
		ivBack = findViewById(R.id.ivback);

		number_button_0.setOnClickListener(this);
		number_button_1.setOnClickListener(this);
		number_button_2.setOnClickListener(this);
		number_button_3.setOnClickListener(this);
		number_button_4.setOnClickListener(this);
		number_button_5.setOnClickListener(this);
		number_button_6.setOnClickListener(this);
		number_button_7.setOnClickListener(this);
		number_button_8.setOnClickListener(this);
		number_button_9.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// The order must match numbers, since the loop below sets img[i]'s tag from numbers[i].
		ImageView img[] = { number_button_0, number_button_1, number_button_2,
				number_button_3, number_button_4, number_button_5,
				number_button_6, number_button_7, number_button_8,
				number_button_9 };

		// Give each key its digit image and a tag holding the digit it enters
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] == 0) {
				img[i].setImageResource(R.drawable.image_0);
				img[i].setTag("0");
			} else if (numbers[i] == 1) {
				img[i].setImageResource(R.drawable.image_1);
				img[i].setTag("1");
			} else if (numbers[i] == 2) {
				img[i].setImageResource(R.drawable.image_2);
				img[i].setTag("2");
			} else if (numbers[i] == 3) {
				img[i].setImageResource(R.drawable.image_3);
				img[i].setTag("3");
			} else if (numbers[i] == 4) {
				img[i].setImageResource(R.drawable.image_4);
				img[i].setTag("4");
			} else if (numbers[i] == 5) {
				img[i].setImageResource(R.drawable.image_5);
				img[i].setTag("5");
			}else if (numbers[i] == 6) {
				img[i].setImageResource(R.drawable.image_6);
				img[i].setTag("6");
			}else if (numbers[i] == 7) {
				img[i].setImageResource(R.drawable.image_7);
				img[i].setTag("7");
			}else if (numbers[i] == 8) {
				img[i].setImageResource(R.drawable.image_8);
				img[i].setTag("8");
			}else if (numbers[i] == 9) {
				img[i].setImageResource(R.drawable.image_9);
				img[i].setTag("9");
			}
		}
		textViewForgetPWD.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				LayoutInflater myLInflater = (LayoutInflater) LockScreenActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View mylayout = myLInflater.inflate(
						R.layout.dialog_getpwd_custom, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						LockScreenActivity.this);
				final AlertDialog myDialog = alertDialogBuilder.create();
				myDialog.setTitle("Recover Password");
				myDialog.setView(mylayout, 0, 0, 0, 0);
				myDialog.show();

				final EditText editTextANS = mylayout
						.findViewById(R.id.editTextANS);
				final Button ok = mylayout
						.findViewById(R.id.button_ok);

				editTextANS.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// OK is enabled only while the answer has at least two characters, so "a"
						// keeps it disabled and "ab" enables it.
						if (editTextANS.getText().toString().length() >= 2) {
							ok.setEnabled(true);
						} else {
							ok.setEnabled(false);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String ans = editTextANS.getText().toString();
						// An empty answer skips the check. Every path then reaches the cancel call
						// below, so the recovery dialog always closes.
						if (!ans.equals("")) {
							myDialog.dismiss();
							// The typed answer goes to getSecQue. On true, the stored code itself
							// is put into the alert text.
							if (appLockerPreference.getSecQue(ans)) {
								showAlert("Password",
										"Your password is "
												+ appLockerPreference
														.getPassword());
							} else {
								showAlert("Password",
										"Your answer is not match, please try again.");
							}

						}
						myDialog.cancel();
					}
				});

				// Cancel the Dialog box
				Button cancel = mylayout
						.findViewById(R.id.button_Cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each digit key parses its own tag back to an int, so the digit entered comes from the
		// tag set in onCreate, not from the view id.
		switch (v.getId()) {
		case R.id.number_button_7:
			onNumClick(Integer.parseInt(number_button_7.getTag().toString()));
			break;
		case R.id.number_button_8:
			onNumClick(Integer.parseInt(number_button_8.getTag().toString()));
			break;
		case R.id.number_button_9:
			onNumClick(Integer.parseInt(number_button_9.getTag().toString()));
			break;
		case R.id.number_button_4:
			onNumClick(Integer.parseInt(number_button_4.getTag().toString()));
			break;
		case R.id.number_button_5:
			onNumClick(Integer.parseInt(number_button_5.getTag().toString()));
			break;
		case R.id.number_button_6:
			onNumClick(Integer.parseInt(number_button_6.getTag().toString()));
			break;
		case R.id.number_button_1:
			onNumClick(Integer.parseInt(number_button_1.getTag().toString()));
			break;
		case R.id.number_button_2:
			onNumClick(Integer.parseInt(number_button_2.getTag().toString()));
			break;
		case R.id.number_button_3:
			onNumClick(Integer.parseInt(number_button_3.getTag().toString()));
			break;
		case R.id.ivback:
			onNumBackClick();
			break;
		case R.id.number_button_0:
			onNumClick(Integer.parseInt(number_button_0.getTag().toString()));
			break;
		case R.id.ivclear:
			onNumClearClick();
			break;
		default:
			break;
		}
	}

	public void onNumClearClick() {
		password = "";
		password_field.setText(password);
	}

	public void onNumBackClick() {
		// Removes the last digit, so "123" becomes "12". When nothing is typed, the press is
		// ignored.
		int len = password.length();
		if (len > 0) {
			password = password.substring(0, len - 1);
			password_field.setText(password);
		}
	}

	public void onNumClick(int number) {
		// Appending an int to a String adds its decimal digit, so "12" plus 3 gives "123".
		password += number;
		password_field.setText(password);

		// The check runs only when the length equals the stored code's length exactly. With a
		// 4-digit code it runs on the fourth press, and a wrong entry is cleared, so the typed
		// length never passes it. If the stored code were empty, length would be at least 1 after
		// appending and the check would never run.
		if (password.length() == passwordlength()) {
			if (verifyPassword()) {
				Passed = true;
				test_passed();
			} else {
				Passed = true;
				password = "";
				password_field.setText("");
				Toast.makeText(getApplicationContext(),
						"Incorrect password, Please try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void test_passed() {
		// setPackage restricts delivery to receivers in this app. The extra tells them which
		// package was unlocked.
		sendBroadcast(new Intent().setAction(ACTION_APPLICATION_PASSED)
				.setPackage(getPackageName())
				.putExtra(EXTRA_PACKAGE_NAME,
						getIntent().getStringExtra(BlockedPackageName)));
		// Finishing removes the lock screen and uncovers the app that was blocked.
		finish();
	}

	public boolean verifyPassword() {
		if (password == null)
			return false;
		// Equality is exact string comparison, so leading zeros count: "0123" does not match
		// "123".
		return password.equals(AppLockerPreference.getInstance(this)
				.getPassword());
	}

	public int passwordlength() {
		// Reads the stored code again on every key press, so a code changed elsewhere applies to
		// the next press.
		return AppLockerPreference.getInstance(this).getPassword().length();
	}

	@Override
	public void onBackPressed() {
		// Back launches the home screen and finishes, so leaving the lock screen never uncovers
		// the locked app and sends no passed broadcast.
		Intent startMain = new Intent();
		startMain.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
		this.finish();
	}

	public void showAlert(String title, String message) {

		// Builds a simple alert whose only button, labelled Ok, dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}

		});
		// builder.show() creates and shows its own dialog, so the dialog returned by create()
		// above is never shown.
		builder.create();
		builder.show();
	}
}
