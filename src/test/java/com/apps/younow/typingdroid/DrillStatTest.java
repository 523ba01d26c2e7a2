/*
 * Tests the path from the drill to the stat table to StatViewer. drillTwoSentences types two
 * sentences and checks the speed shown and the single stat row they build. The StatViewer tests
 * read that row, or rows seeded directly, and check the list, the speed texts and the chart.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.apps.younow.typingdroid.graph.DailyGraph;
import com.apps.younow.typingdroid.helper.DBHelper;
import com.apps.younow.typingdroid.helper.KoreanHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DrillStatTest extends AppTest {

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Types what is given: the first key, then after ms the rest and Enter. */
	static void type(TypingShortViewer drill, String typed, long ms) {
		// The first character starts the clock; idle then moves the main looper's clock, which
		// elapsedRealtime follows under Robolectric.
		drill.m_vUser.setText(typed.substring(0, 1));
		idle(ms);
		drill.m_vUser.setText(typed + "\n");
	}

	void drillTwoSentences() {
		TypingShortViewer drill = Robolectric.buildActivity(TypingShortViewer.class).setup().get();
		String first = drill.m_sText;
		// Enter alone must keep the same sentence and clear the input.
		drill.m_vUser.setText("\n");
		assertEquals(first, drill.m_sText);
		assertEquals("", drill.m_vUser.getText().toString());

		type(drill, first, 3000);
		int speed = Integer.parseInt(text(drill.findViewById(R.id.text_speed)).replace(ctxt.getString(R.string.spd_unit), ""));
		// With 3000 ms the speed is count / 3 * 60, i.e. 20 times the count, within 5.
		assertEquals(KoreanHelper.getRealCount(first) * 20, speed, 5);
		// One extra character makes the input differ from the sentence, so misstype becomes 1.
		String second = drill.m_sText + "오";
		type(drill, second, 2000);

		SQLiteDatabase db = new DBHelper(ctxt).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT totaltext, misstype, totaltime, totalchar, ime_type, language FROM stat", null);
		// Both sentences share the day, language and keyboard, so they fold into one row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		assertEquals(1, c.getInt(1));
		// 3000 ms plus 2000 ms.
		assertEquals(5000, c.getInt(2), 50);
		assertEquals(KoreanHelper.getRealCount(first) + KoreanHelper.getRealCount(second), c.getInt(3));
		// The keyboard label comes from the InputMethodInfo registered in AppTest.
		assertEquals("Test keyboard", c.getString(4));
		assertEquals(0, c.getInt(5));
		c.close();
		db.close();
	}

	@Test
	public void drillAddsToTodaysStatRow() {
		drillTwoSentences();
	}

	@Test
	public void statisticsShowTheDrilledDays() {
		drillTwoSentences();
		StatViewer stat = Robolectric.buildActivity(StatViewer.class).setup().get();
		assertEquals(1, stat.getListAdapter().getCount());
		String unit = ctxt.getString(R.string.spd_unit);
		assertTrue(text(stat.findViewById(R.id.stat_today_accuracy)).endsWith(unit));
		assertTrue(text(stat.findViewById(R.id.stat_average_accuracy)).endsWith(unit));
		assertTrue(((FrameLayout) stat.findViewById(R.id.chart)).getChildAt(0) instanceof DailyGraph);
		assertEquals(View.GONE, stat.findViewById(R.id.chart_message).getVisibility());
	}

	@Test
	public void statisticsChartTheLatestDaysAndTodaysGain() {
		SQLiteDatabase db = new DBHelper(ctxt).getWritableDatabase();
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		for (int day = 1; day <= 15; day++)
			db.execSQL("INSERT INTO stat VALUES(null, ?, 10, 0, 60000, 500, 'k', 'p', 0)", new Object[]{"202001" + (day + 10)});
		db.execSQL("INSERT INTO stat VALUES(null, ?, 10, 0, 60000, 700, 'k', 'p', 0)", new Object[]{today});
		db.close();

		StatViewer stat = Robolectric.buildActivity(StatViewer.class).setup().get();
		// Sixteen rows exist, yet today is item 14, the fifteenth, so the list holds the latest
		// fifteen days.
		Cursor last = (Cursor) stat.getListAdapter().getItem(14);
		assertEquals(today, last.getString(last.getColumnIndex("dates")));
		String[] days = ReflectionHelpers.getField(((FrameLayout) stat.findViewById(R.id.chart)).getChildAt(0), "horlabels");
		// Chart labels drop the year and keep MMdd.
		assertEquals(today.substring(4), days[14]);
		// The average is 8200 chars in 16 minutes, 512 a minute; 700 is 36.7% above it.
		assertTrue(text(stat.findViewById(R.id.stat_today_accuracy)).endsWith("\u25B236.7%"));
	}

	@Test
	public void statisticsWithoutDataSaySo() {
		StatViewer stat = Robolectric.buildActivity(StatViewer.class).setup().get();
		// With an empty table, the list has no rows and the chart message is shown.
		assertEquals(0, stat.getListAdapter().getCount());
		assertEquals(View.VISIBLE, stat.findViewById(R.id.chart_message).getVisibility());
	}
}
