/*
 * Settings screen that builds its preference list from the R.layout.option resource when created.
 */
package com.apps.younow.typingdroid.helper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.apps.younow.typingdroid.R;

/**
 * Settings activity
 */

public class OptionViewer extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.option);
	}

}
