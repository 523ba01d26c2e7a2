/*
 * Opens TodaySentence for one language, and waits for the sentence fetched from the server and its
 * success toast. It then types the sentence with an 8 s gap between the first character and the
 * rest, and posts the result with the ID "tester". The expected sentence is picked the same way
 * the test server picks it: the UTC epoch day modulo the number of sentences. With no server, the
 * screen must close after an error toast.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

public class TodaySentenceTest extends AppTest {

	TodaySentence start(int language) {
		Intent intent = new Intent(ctxt, TodaySentence.class).putExtra("language", language);
		return Robolectric.buildActivity(TodaySentence.class, intent).setup().get();
	}

	@Test
	public void todaysSentenceIsTypedAndPosted() throws Exception {
		startServer(1);
		TodaySentence today = start(1);
		String[] sentences = ScoreServer.TODAY[1];
		// For example, epoch day 20000 gives 20000 % 3 = 2, which picks the third English
		// sentence.
		String sentence = sentences[(int) (LocalDate.now(ZoneOffset.UTC).toEpochDay() % sentences.length)];
		waitFor(() -> sentence.equals(today.m_vText.getText().toString()));
		assertEquals(ctxt.getString(R.string.today_text_get_ok), ShadowToast.getTextOfLatestToast());

		today.m_vUser.setText(sentence.substring(0, 1));
		idle(8000);
		today.m_vUser.setText(sentence);
		// The 8000 ms of idle time between the first character and the full sentence is reported
		// as 8.0.
		assertTrue(message(dialog()).startsWith(ctxt.getString(R.string.long_result_record) + " : 8.0\n"));
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.dialog_server_id)).setText("tester");
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals("Your Rank : #1"));
		// For language 1, the record is posted under the title "English".
		assertEquals("English", server.records.get(0).get("typing_title"));
	}

	@Test
	public void unreachableServerEndsTheScreen() throws Exception {
		TodaySentence today = start(0);
		waitFor(() -> today.isFinishing());
		assertEquals(ctxt.getString(R.string.err_get_text), ShadowToast.getTextOfLatestToast());
	}
}
