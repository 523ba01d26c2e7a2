package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TypingDroidTest {
	@Test
	public void start() {
		TypingDroid main = Robolectric.buildActivity(TypingDroid.class).setup().get();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
	}
}
