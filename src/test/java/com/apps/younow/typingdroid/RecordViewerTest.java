/*
 * Posts records straight to the score server through ServerHelper, then opens the RecordViewer
 * board and waits for the rows it shows. Each rows() string lists title, device and time in the
 * order displayed, which makes the board's sorting and filters visible. The tests cover a title
 * filter, grouping by device, the top-five view and the hardware-keyboard menu. With no server
 * started, the board shows an error toast and no rows.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.apps.younow.typingdroid.helper.DataModel;
import com.apps.younow.typingdroid.helper.ServerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class RecordViewerTest extends AppTest {

	static void post(String title, String device, String keyboard, long ms, int language) throws Exception {
		String date = "20261216120000";
		// The keyboard goes in as the first element of the input-method pair. Every record uses
		// the same fixed date, mode 1 and the user "tester".
		String ret = ServerHelper.post(20, date, device, new String[] { keyboard, "com.example" }, 1, title, ms,
				"tester", "", language);
		// A reply starting with "#" is a rank; anything else fails with that reply as the message.
		assertTrue(ret, ret.startsWith("#"));
	}

	/** The rows' titles, devices and times, in the order shown. */
	static String rows(RecordViewer board) {
		ListView list = (ListView) board.findViewById(R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DataModel m = (DataModel) list.getAdapter().getItem(i);
			rows.append(m.m_sTypingTitle + "/" + m.m_sDevice + "/" + m.m_nTypingTime + ";");
		}
		return rows.toString();
	}

	static void waitForRows(RecordViewer board, String expected) throws InterruptedException {
		waitFor(() -> rows(board).equals(expected));
	}

	@Test
	public void boardListsFiltersAndGroupsTheRecords() throws Exception {
		startServer(1);
		post("Genius", "Phone A", "Soft", 30000, 1);
		post("Genius", "Phone B", "H/W", 20000, 1);
		post("Alphabet", "Phone A", "Soft", 25000, 1);
		RecordViewer board = Robolectric.buildActivity(RecordViewer.class).setup().get();
		// Fastest first across all titles: 20000, 25000, then 30000.
		waitForRows(board, "Genius/Phone B/20000;Alphabet/Phone A/25000;Genius/Phone A/30000;");
		Spinner titles = (Spinner) board.findViewById(R.id.record_title_selector);
		assertEquals(3, titles.getCount());

		board.findViewById(R.id.btn_view_search).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.record_search_top).getVisibility());
		// Index 2 selects Genius, as the filtered rows below show.
		titles.setSelection(2);
		board.findViewById(R.id.btn_search).performClick();
		waitForRows(board, "Genius/Phone B/20000;Genius/Phone A/30000;");

		titles.setSelection(0);
		board.findViewById(R.id.btn_view_group_device).performClick();
		// Grouping by device keeps each device's best: Phone B's 20000, then Phone A's 25000,
		// which beats its own Genius run of 30000.
		waitForRows(board, "Genius/Phone B/20000;Alphabet/Phone A/25000;");

		board.findViewById(R.id.btn_view_top5).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.view_record_top5).getVisibility());
		// The top-five view groups the rows by title, with each title's rows fastest first.
		waitForRows(board, "Alphabet/Phone A/25000;Genius/Phone B/20000;Genius/Phone A/30000;");

		board.findViewById(R.id.btn_view_group_device).performClick();
		board.onOptionsItemSelected(new RoboMenuItem(board.MENU_HW));
		waitForRows(board, "Alphabet/Phone A/25000;");
	}

	@Test
	public void unreachableServerGivesAnEmptyBoard() throws Exception {
		RecordViewer board = Robolectric.buildActivity(RecordViewer.class).setup().get();
		// Nothing listens on the server's port here, so the load fails with the err_conn toast.
		waitFor(() -> ctxt.getString(R.string.err_conn).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", rows(board));
	}
}
