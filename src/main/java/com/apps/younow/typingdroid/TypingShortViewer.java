/*
 * Drills random short sentences and adds each result to the stat table. nextSentence draws a
 * sentence for the LANGUAGE preference and resets the input and clock. A TextWatcher starts the
 * clock at the first character and, on a trailing newline, passes the trimmed input to
 * endSentence. endSentence shows the speed, updates or inserts today's stat row, then calls
 * nextSentence. The database opens in onCreate and closes in onDestroy.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apps.younow.typingdroid.helper.DBHelper;
import com.apps.younow.typingdroid.helper.KoreanHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Short-sentence drill. Each sentence is timed from its first key to Enter, and its figures are
 * added to today's row of the stat table for the language and keyboard, which StatViewer reads.
 */
public class TypingShortViewer extends Activity {
	TextView m_vText;
	TextView m_vTimer;
	TextView m_vSpeed;
	EditText m_vUser;
	ProgressBar m_vProgress;

	private DBHelper m_dbHelper;
	private SQLiteDatabase m_db;
	String m_sLanguage;
	String m_sText;
	/**
	 * Element 0 is stored as ime_type and element 1 as ime_package.
	 */
	String[] m_sImeMethod;
	/** 0 until the first key of a sentence. */
	long m_lStart;

	final int MSG_TIMER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typing_short_viewer);

		m_vText = (TextView) findViewById(R.id.typing_text);
		m_vTimer = (TextView) findViewById(R.id.timer_text);
		m_vSpeed = (TextView) findViewById(R.id.text_speed);
		m_vUser = (EditText) findViewById(R.id.typing_user);
		m_vProgress = (ProgressBar) findViewById(R.id.progress_speed);

		m_sLanguage = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("LANGUAGE", getString(R.string.default_lang));
		m_dbHelper = new DBHelper(this);
		m_db = m_dbHelper.getWritableDatabase();
		m_sImeMethod = GameViewer.getImeMethod(this);

		// Multi-line input lets Enter put a '\n' into the text, which the watcher looks for.
		m_vUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		m_vUser.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				int len = s.length();
				if (len == 0) return;
				if (m_lStart == 0) {
					m_lStart = SystemClock.elapsedRealtime();
					mHandler.sendEmptyMessage(MSG_TIMER);
				}
				// Only the last character is checked, so a newline that is not at the end ends
				// nothing.
				if (s.charAt(len - 1) == '\n') { // Enter
					// Trimming drops the newline and surrounding spaces before the comparison with
					// the sentence.
					String str = s.toString().trim();
					// Enter on an empty input ends nothing.
					if (str.length() == 0) {
						mHandler.removeMessages(MSG_TIMER);
						m_lStart = 0;
						s.clear();
						return;
					}
					endSentence(str);
				}
			}
		});

		nextSentence();
	}

	private void nextSentence() {
		Cursor c = m_db.rawQuery("SELECT sentense FROM shorttext WHERE language=? ORDER BY RANDOM() LIMIT 1",
				new String[] { m_sLanguage });
		// With no sentence stored for the language, the text is empty.
		m_sText = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		m_vText.setText(m_sText);
		mHandler.removeMessages(MSG_TIMER);
		m_lStart = 0;
		// This empty text also reaches the watcher, which returns on length 0.
		m_vUser.setText("");
	}

	/**
	 * Shows the speed, as StatViewer counts it, and adds the sentence to today's row for this
	 * language and keyboard: one text, a typo when the input differs from the sentence, the time
	 * in milliseconds and the keystrokes.
	 */
	private void endSentence(String typed) {
		long lTime = SystemClock.elapsedRealtime() - m_lStart;
		int nChars = KoreanHelper.getRealCount(typed);
		// e.g. 60 counted characters in 3000 ms give 60 / 3 * 60 = 1200.
		int nSpeed = (int) (nChars / (lTime / 1000.0f) * 60);
		m_vSpeed.setText(nSpeed + getString(R.string.spd_unit));
		m_vProgress.setProgress(nSpeed);

		String sDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		// Values in the order of the UPDATE's placeholders; the INSERT's seven placeholders take
		// the same order.
		Object[] args = { typed.equals(m_sText) ? 0 : 1, lTime, nChars, sDate, m_sLanguage, m_sImeMethod[0],
				m_sImeMethod[1] };
		SQLiteStatement update = m_db.compileStatement("UPDATE stat SET totaltext=totaltext+1, "
				+ "misstype=misstype+?, totaltime=totaltime+?, totalchar=totalchar+? "
				+ "WHERE dates=? AND language=? AND ime_type IS ? AND ime_package IS ?");
		for (int i = 0; i < args.length; i++)
			DatabaseUtils.bindObjectToProgram(update, i + 1, args[i]);
		// When no row matched, this is the day's first sentence for the language and keyboard, so
		// a new row starts with totaltext 1.
		if (update.executeUpdateDelete() == 0) {
			m_db.execSQL("INSERT INTO stat(totaltext, misstype, totaltime, totalchar, dates, language, ime_type, "
					+ "ime_package) VALUES(1, ?, ?, ?, ?, ?, ?, ?)", args);
		}
		update.close();

		nextSentence();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The only message is the timer tick: tenths of a second, reposted every 100 ms until
			// removed.
			m_vTimer.setText((SystemClock.elapsedRealtime() - m_lStart) / 100 / 10.0 + "");
			mHandler.sendEmptyMessageDelayed(MSG_TIMER, 100);
		}
	};

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(MSG_TIMER);
		m_dbHelper.close();
		super.onDestroy();
	}
}
