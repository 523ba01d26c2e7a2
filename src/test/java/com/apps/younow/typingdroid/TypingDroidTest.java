/*
 * Tests the main TypingDroid screen. The update notice depends on the "version" number kept in
 * CONFIG. Each button must start its screen, and the today's-sentence button picks its language
 * from the RECORD_LANG0 and RECORD_LANG1 preferences. The options screen must set the word list
 * the game reads. The backup and restore menu must copy the database out to external storage and
 * back again. Started activities are read one at a time from the Robolectric shadow, so each click
 * is checked right after it is made.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.apps.younow.typingdroid.helper.DBHelper;
import com.apps.younow.typingdroid.helper.GameText;
import com.apps.younow.typingdroid.helper.OptionViewer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TypingDroidTest extends AppTest {

	TypingDroid start() {
		return Robolectric.buildActivity(TypingDroid.class).setup().get();
	}

	@Test
	public void updateNoticeShowsOnFirstStartAndAfterAVersionRise() {
		start();
		assertEquals(ctxt.getString(R.string.update_title), title(dialog()));

		// Clears the last shown dialog, so a null below means the second start showed no notice.
		ShadowAlertDialog.reset();
		start();
		assertNull(dialog());

		// A stored version of 1 must bring the notice back on the next start.
		ctxt.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putInt("version", 1).commit();
		start();
		assertEquals(ctxt.getString(R.string.update_title), title(dialog()));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		TypingDroid main = start();
		// ids and screens are parallel arrays: the i-th button must start the i-th activity, and
		// both game buttons open GameViewer.
		int[] ids = { R.id.start_game, R.id.btn_game, R.id.btn_short_sentence, R.id.btn_record_sentence,
				R.id.btn_view_record, R.id.btn_user_stat };
		Class<?>[] screens = { GameViewer.class, GameViewer.class, TypingShortViewer.class, RecordTextSelector.class,
				RecordViewer.class, StatViewer.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void todayButtonFollowsTheRecordLanguages() {
		TypingDroid main = start();
		main.findViewById(R.id.btn_today_sentence).performClick();
		// With neither language preference set, the button first shows a dialog, and its positive
		// button leads to language 1.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertToday(main, 1);

		setLanguages(true, false);
		main.findViewById(R.id.btn_today_sentence).performClick();
		// Korean only gives language 0, English only gives 1, and neither gives a toast with no
		// activity started.
		assertToday(main, 0);

		setLanguages(false, true);
		main.findViewById(R.id.btn_today_sentence).performClick();
		assertToday(main, 1);

		setLanguages(false, false);
		main.findViewById(R.id.btn_today_sentence).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(ctxt.getString(R.string.select_today_lang), ShadowToast.getTextOfLatestToast());
	}

	void setLanguages(boolean lang0, boolean lang1) {
		PreferenceManager.getDefaultSharedPreferences(ctxt).edit().putBoolean("RECORD_LANG0", lang0)
				.putBoolean("RECORD_LANG1", lang1).commit();
	}

	void assertToday(TypingDroid main, int language) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TodaySentence.class.getName(), intent.getComponent().getClassName());
		assertEquals(language, intent.getIntExtra("language", -1));
	}

	@Test
	public void optionsChangeWhatTheGameReads() {
		TypingDroid main = start();
		shadowOf(main).clickMenuItem(main.MENU_OPTION);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionViewer.class.getName(), intent.getComponent().getClassName());

		OptionViewer options = Robolectric.buildActivity(OptionViewer.class, intent).setup().get();
		for (String key : new String[] { "LANGUAGE", "GAME_SOUND", "RECORD_LANG0", "RECORD_LANG1" })
			assertNotNull(key, options.findPreference(key));
		((ListPreference) options.findPreference("GAME_LANGUAGE")).setValue("1");

		GameViewer game = Robolectric.buildActivity(GameViewer.class).setup().get();
		assertSame(GameText.ENG_TEXT, game.TEXT);
	}

	@Test
	public void backupAndRestoreTheDatabase() throws Exception {
		SQLiteDatabase db = new DBHelper(ctxt).getWritableDatabase();
		db.execSQL("INSERT INTO stat(dates, totaltext, language) VALUES('20260101', 7, 0)");
		db.close();
		// The link makes this path under the data directory resolve to the database file DBHelper
		// wrote, and the backup is compared against that path.
		File live = new File(Environment.getDataDirectory(), "data/" + ctxt.getPackageName() + "/databases/TypingDroid.db");
		live.getParentFile().mkdirs();
		live.delete();
		Files.createSymbolicLink(live.toPath(), ctxt.getDatabasePath("TypingDroid.db").toPath());
		// The backup is expected at TypingDroid/TypingDroid.db in external storage.
		File backup = new File(Environment.getExternalStorageDirectory(), "TypingDroid/TypingDroid.db");
		TypingDroid main = start();

		// In the data dialog, positive means backup and negative means restore.
		data(main, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Backup Success!!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(live.toPath()), Files.readAllBytes(backup.toPath()));

		// Empties the table after the backup, so the 7 read back afterwards can only have come
		// from the restore.
		db = new DBHelper(ctxt).getWritableDatabase();
		db.execSQL("DELETE FROM stat");
		db.close();
		data(main, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Restore Success!!", ShadowToast.getTextOfLatestToast());
		db = new DBHelper(ctxt).getReadableDatabase();
		assertEquals(7, android.database.DatabaseUtils.longForQuery(db, "SELECT totaltext FROM stat", null));
		db.close();

		// Without the backup file, restore must report that there is no backup.
		backup.delete();
		data(main, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("No Backup data!!", ShadowToast.getTextOfLatestToast());
	}

	void data(TypingDroid main, int button) {
		shadowOf(main).clickMenuItem(main.MENU_DATA);
		click(dialog(), button);
	}
}
