/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance that reads the
 * stored PIN and compares a given answer with the stored security answer.
 */
package com.star.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppLockerPreference {
	private static AppLockerPreference instance;
	private SharedPreferences preferences;

	public AppLockerPreference(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AppLockerPreference getInstance(Context context) {
		if (instance == null) {
			instance = new AppLockerPreference(context.getApplicationContext());
		}
		return instance;
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	/**
	 * A missing stored answer never matches, even when the argument is null.
	 */
	public boolean getSecQue(String answer) {
		String stored = preferences.getString("security_answer", null);
		return stored != null && stored.equals(answer);
	}
}
