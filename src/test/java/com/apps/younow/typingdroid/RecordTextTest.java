/*
 * Tests the list of record texts and the viewer that times a typed text, with best times kept in
 * the BEST_TIME preferences. rows() prints each list entry as its title, best time and today's
 * time in seconds. typeText() opens one entry and types its first character, then lets the given
 * milliseconds pass before typing the rest, so that delay becomes the measured time. The
 * RECORD_LANG0 preference decides which texts the list includes.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class RecordTextTest extends AppTest {

	/** The texts' titles with best and today's times, as the list shows them. */
	static String rows(RecordTextSelector list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			TextModel m = (TextModel) list.getListAdapter().getItem(i);
			// Times are stored in milliseconds: 12345 prints as 12.345, and an untyped text shows
			// 100.0 (100000 ms).
			rows.append(m.m_strTitle + " " + m.m_lTime / 1000.0 + " " + m.m_lTodayTime / 1000.0 + ";");
		}
		return rows.toString();
	}

	/** Opens a text from the list and types it, with typed in place of the text when given. */
	static TypingRecordViewer typeText(RecordTextSelector list, int position, String typed, long ms) {
		// The clicked view is null; only the position and id identify the entry.
		list.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		TypingRecordViewer viewer = Robolectric.buildActivity(TypingRecordViewer.class, intent).setup().get();
		String text = typed != null ? typed : viewer.m_sText;
		// The first character starts the clock, and the full text after idle(ms) stops it; for
		// example, 20000 ms is reported as 20.0.
		viewer.m_vUser.setText(text.substring(0, 1));
		idle(ms);
		viewer.m_vUser.setText(text);
		return viewer;
	}

	@Test
	public void listShowsEnabledTextsAndClearResetsThem() {
		// Gives Genius a best time of 12.345 s and turns off the Korean texts, so only the three
		// English texts are listed.
		getBest().edit().putLong("Genius", 12345).commit();
		PreferenceManager.getDefaultSharedPreferences(ctxt).edit().putBoolean("RECORD_LANG0", false).commit();
		RecordTextSelector list = Robolectric.buildActivity(RecordTextSelector.class).setup().get();
		assertEquals("Genius 12.345 100.0;Alphabet 100.0 100.0;Let it be 100.0 100.0;", rows(list));

		list.onOptionsItemSelected(new RoboMenuItem(list.MENU_CLEAR));
		// Confirming the clear sets every time back to 100.0 and removes the stored key.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Genius 100.0 100.0;Alphabet 100.0 100.0;Let it be 100.0 100.0;", rows(list));
		assertFalse(getBest().contains("Genius"));
	}

	android.content.SharedPreferences getBest() {
		return ctxt.getSharedPreferences("BEST_TIME", 0);
	}

	@Test
	public void typedRecordsKeepTheBestTime() {
		ActivityController<RecordTextSelector> controller = Robolectric.buildActivity(RecordTextSelector.class).setup();
		RecordTextSelector list = controller.get();
		// Position 2 is the Genius text, as the row checked below shows.
		TypingRecordViewer viewer = typeText(list, 2, null, 20000);
		String result = message(dialog());
		assertTrue(result, result.startsWith(ctxt.getString(R.string.long_result_record) + " : 20.0\n"));
		assertTrue(result, result.contains(ctxt.getString(R.string.long_result_today_new)));
		assertEquals(View.GONE, viewer.findViewById(R.id.today_text_help).getVisibility());
		// Pausing and resuming the list reloads it, so the new 20.0 s best appears.
		controller.pause().resume();
		assertTrue(rows(list).contains("Genius 20.0 20.0;"));

		// A slower 30 s run keeps 20.0 as the top record.
		typeText(list, 2, null, 30000);
		assertTrue(message(dialog()).contains(ctxt.getString(R.string.long_result_top_record) + " : 20.0\n"));
		// "oen" in place of "one" counts as 2 typos. That run is faster but must neither offer the
		// negative (upload) button nor replace the best time.
		typeText(list, 2, "Genius is oen percent inspiration and ninety-nine percent perspiration.", 10000);
		assertTrue(message(dialog()).contains(ctxt.getString(R.string.long_typos) + " : 2\n"));
		assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		controller.pause().resume();
		assertTrue(rows(list).contains("Genius 20.0 20.0;"));
	}

	@Test
	public void typedRecordIsPostedWithItsRank() throws Exception {
		startServer(1);
		RecordTextSelector list = Robolectric.buildActivity(RecordTextSelector.class).setup().get();
		// Entry 0 is typed in 40 s, so the server must receive the title 애국가 and a typing_time of
		// 40000.
		typeText(list, 0, null, 40000);
		// Opens the upload dialog; the ID is entered there and sent with the positive button.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		EditText id = (EditText) shadowOf(dialog()).getView().findViewById(R.id.dialog_server_id);
		id.setText("tester");
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals("Your Rank : #1"));
		assertEquals("애국가", server.records.get(0).get("typing_title"));
		assertEquals("40000", server.records.get(0).get("typing_time"));
	}
}
