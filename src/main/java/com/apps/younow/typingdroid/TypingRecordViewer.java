/*
 * Runs one timed typing of a fixed text and reports the result. onCreate attaches a TextWatcher
 * that starts the clock at the first character and calls endTyping once the text is done.
 * loadText, which a subclass may replace, supplies the text through showText, and showText resets
 * the run with restart. endTyping counts typos and shows the result; a clean run updates the
 * stored bests and offers askUserID, which leads to uploadRecord. The MSG_TIMER ticks and the
 * upload thread both report to mHandler on the main thread, and m_lStart, m_lTime and m_bEnd are
 * shared by the watcher, the handler and endTyping.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.younow.typingdroid.helper.KoreanHelper;
import com.apps.younow.typingdroid.helper.ServerHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Types one record text against the clock. The clock starts at the first key and the run ends
 * once the whole text is typed. A run without typos may set the best and today's time, kept in
 * milliseconds in BEST_TIME under the title and in BEST_TODAY under the title plus yyyyMMdd, and
 * may be posted to the server.
 */
public class TypingRecordViewer extends Activity {
	TextView m_vText;
	TextView m_vTimer;
	TextView m_vHelp;
	EditText m_vUser;
	ScrollView m_vScroll;
	Toast mToast;

	String m_sTitle;
	String m_sText;
	int m_nLanguage;
	/**
	 * Package versionCode sent with each post; it stays 0 if the lookup fails.
	 */
	int VERSION;
	/** 0 until the first key of a run. */
	long m_lStart;
	/**
	 * Elapsed milliseconds of the last finished run; endTyping writes it and the upload thread
	 * reads it.
	 */
	long m_lTime;
	/**
	 * Set by endTyping so later edits are ignored until restart clears it.
	 */
	boolean m_bEnd;
	/**
	 * The cancel button clears this flag; the upload loop checks it before each try.
	 */
	boolean m_bSendServer;
	String m_sID, m_sCmt;

	SharedPreferences m_prefBest;
	SharedPreferences m_prefToday;

	/**
	 * The what codes mHandler switches on.
	 */
	final int MSG_TIMER = 1;
	final int MSG_RESULT = 2;
	final int MSG_SEND_RETRY = 3;
	final int MSG_OLD_VER = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typing_long_viewer);

		m_vText = (TextView) findViewById(R.id.typing_text);
		m_vTimer = (TextView) findViewById(R.id.timer_text);
		m_vHelp = (TextView) findViewById(R.id.today_text_help);
		m_vUser = (EditText) findViewById(R.id.typing_user);
		m_vScroll = (ScrollView) findViewById(R.id.typing_scroll);
		m_vHelp.setVisibility(View.GONE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		try {
			VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}
		m_prefBest = getSharedPreferences("BEST_TIME", MODE_PRIVATE);
		m_prefToday = getSharedPreferences("BEST_TODAY", MODE_PRIVATE);
		// Without the extra, the language is 0.
		m_nLanguage = getIntent().getIntExtra("language", 0);

		m_vUser.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				// Skips input after the end, input before any text is loaded (TodaySentence loads
				// it later), and the empty text that restart sets.
				if (m_bEnd || m_sText == null || s.length() == 0) return;
				if (m_lStart == 0) {
					m_lStart = SystemClock.elapsedRealtime();
					mHandler.sendEmptyMessage(MSG_TIMER);
				}
				// The whole text is typed once the input reaches its length with its last
				// character, or passes it.
				int len = s.length(), total = m_sText.length();
				// For the text "abc": "abd" has the full length but the wrong last character, so
				// typing goes on; "abcd" is longer than the text, so the run ends.
				if (len > total || (len == total && s.charAt(len - 1) == m_sText.charAt(total - 1)))
					endTyping(s.toString());
			}
		});
		((Button) findViewById(R.id.btn_restart)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restart();
			}
		});

		loadText();
	}

	/** Takes the text from the intent; TodaySentence fetches it instead. */
	protected void loadText() {
		m_sTitle = getIntent().getStringExtra("title");
		// The extra key is read as written here; the caller must use the same spelling.
		showText(getIntent().getStringExtra("sentense"));
	}

	protected void showText(String text) {
		m_sText = text;
		m_vText.setText(text);
		restart();
	}

	private void restart() {
		// The timer message is removed so the display stays at 0.0 until the next first key.
		mHandler.removeMessages(MSG_TIMER);
		m_lStart = 0;
		m_bEnd = false;
		m_vTimer.setText("0.0");
		m_vUser.setText("");
		m_vUser.setEnabled(true);
		m_vScroll.scrollTo(0, 0);
	}

	private void endTyping(String typed) {
		m_bEnd = true;
		m_lTime = SystemClock.elapsedRealtime() - m_lStart;
		mHandler.removeMessages(MSG_TIMER);
		m_vTimer.setText(m_lTime / 1000.0 + "");
		m_vUser.setEnabled(false);

		// Typos are the length difference plus the mismatches over the shared length; e.g. text
		// "hello" and typed "helo" give 1 for length plus 1 at index 3 ('o' against 'l'), so 2.
		int nTypos = Math.abs(typed.length() - m_sText.length());
		for (int i = 0; i < Math.min(typed.length(), m_sText.length()); i++) {
			if (typed.charAt(i) != m_sText.charAt(i)) nTypos++;
		}
		// Speed is KoreanHelper's count per minute, e.g. 100 counted characters in 50000 ms give
		// 100 / 50 * 60 = 120.
		int nSpeed = (int) (KoreanHelper.getRealCount(m_sText) / (m_lTime / 1000.0f) * 60);
		String msg = getString(R.string.long_result_record) + " : " + m_lTime / 1000.0 + "\n"
				+ getString(R.string.long_result_speed) + " : " + nSpeed + getString(R.string.spd_unit) + "\n";

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.result)
				.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						restart();
					}
				})
				.setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		// A run with typos neither touches the stored bests nor offers a submit button.
		if (nTypos > 0) {
			msg += getString(R.string.long_typos) + " : " + nTypos + "\n" + getString(R.string.long_error_msg)
					+ "\n" + getString(R.string.long_result_no_upload);
		} else {
			// Today's key is the title followed by the current day as yyyyMMdd, so each day starts
			// with no stored time.
			String sToday = m_sTitle + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
			// Long.MAX_VALUE as the default makes the first clean run for a title or day always a
			// new best.
			long lBest = m_prefBest.getLong(m_sTitle, Long.MAX_VALUE);
			long lToday = m_prefToday.getLong(sToday, Long.MAX_VALUE);
			if (m_lTime < lBest) {
				lBest = m_lTime;
				m_prefBest.edit().putLong(m_sTitle, lBest).commit();
			}
			msg += getString(R.string.long_result_top_record) + " : " + lBest / 1000.0 + "\n"
					+ getString(R.string.long_result_today_record) + " : ";
			if (m_lTime < lToday) {
				m_prefToday.edit().putLong(sToday, m_lTime).commit();
				msg += m_lTime / 1000.0 + "\n" + getString(R.string.long_result_today_new);
			} else {
				msg += lToday / 1000.0;
			}
			builder.setNegativeButton(R.string.long_submit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					askUserID();
				}
			});
		}
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setMessage(msg).setCancelable(false).show();
	}

	/** Asks for the ID, checked and saved as USERID as the game does, and a comment. */
	private void askUserID() {
		View view = getLayoutInflater().inflate(R.layout.dialog_server_send, null);
		final EditText vID = (EditText) view.findViewById(R.id.dialog_server_id);
		final EditText vCmt = (EditText) view.findViewById(R.id.dialog_server_cmt);
		final SharedPreferences pref = getSharedPreferences("CONFIG", MODE_PRIVATE);

		AlertDialog idDlg = new AlertDialog.Builder(this)
				.setTitle(R.string.long_submit_title)
				.setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.long_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_sID = vID.getText().toString();
						m_sCmt = vCmt.getText().toString();
						pref.edit().putString("USERID", m_sID).commit();
						uploadRecord();
					}
				})
				.show();
		// The submit button starts disabled and goes to GameViewer.watchUserID along with the ID
		// field.
		Button submitBtn = idDlg.getButton(DialogInterface.BUTTON_POSITIVE);
		submitBtn.setEnabled(false);
		GameViewer.watchUserID(vID, submitBtn, mToast);
		// The stored ID is filled in after watchUserID, so any listener that call adds also sees
		// this change.
		vID.setText(pref.getString("USERID", ""));
	}

	/**
	 * Posts the record on a worker thread, up to 3 tries while the answer is "error", and reports
	 * back through mHandler.
	 */
	private void uploadRecord() {
		// Set for each upload; the cancel button in the sending dialog clears it.
		m_bSendServer = true;
		View layout = getLayoutInflater().inflate(R.layout.dialog_server_sending, null);
		final AlertDialog sendDlg = new AlertDialog.Builder(this)
				.setTitle(R.string.long_submit_title)
				.setView(layout)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_bSendServer = false;
					}
				})
				.show();
		final String[] sImeMethod = GameViewer.getImeMethod(this);
		SimpleDateFormat ds = new SimpleDateFormat("yyyyMMddHHmmss");
		// Timestamp taken in GMT as yyyyMMddHHmmss.
		ds.setTimeZone(TimeZone.getTimeZone("GMT"));
		final String sDateTime = ds.format(new Date());
		// The current orientation is posted as the record's mode, which RecordViewer shows as
		// Portrait or Landscape.
		final int nMode = getResources().getConfiguration().orientation;

		(new Thread() {
			public void run() {
				String ret = "error";
				// At most 3 posts (i = 0, 1, 2); the loop stops on any answer but "error" or once
				// cancelled. A cancel before the first try leaves "error", which leads to
				// MSG_SEND_RETRY.
				for (int i = 0; ret.equals("error") && m_bSendServer && i <= 2; i++) {
					ret = ServerHelper.post(VERSION, sDateTime, Build.MODEL, sImeMethod, nMode, m_sTitle, m_lTime,
							m_sID, m_sCmt, m_nLanguage);
				}
				sendDlg.dismiss();
				// "old" means the server rejects this version, "error" offers a retry, and
				// anything else is shown as the result.
				int what = ret.equals("old") ? MSG_OLD_VER : ret.equals("error") ? MSG_SEND_RETRY : MSG_RESULT;
				mHandler.sendMessage(mHandler.obtainMessage(what, ret));
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER:
				// Tenths of a second by integer division, e.g. 12345 ms gives 123, shown as
				// "12.3"; the message reposts itself every 100 ms until removed.
				m_vTimer.setText((SystemClock.elapsedRealtime() - m_lStart) / 100 / 10.0 + "");
				mHandler.sendEmptyMessageDelayed(MSG_TIMER, 100);
				break;

			case MSG_RESULT:
				// A '#'-prefixed answer is the rank; any other text is the server's message.
				String ret = (String) msg.obj;
				boolean isRank = ret.indexOf('#') == 0;
				new AlertDialog.Builder(TypingRecordViewer.this)
						.setTitle(isRank ? R.string.result : R.string.error)
						.setMessage(isRank ? "Your Rank : " + ret : ret)
						.setPositiveButton(R.string.ok, null)
						.show();
				break;

			case MSG_SEND_RETRY:
				// The retry posts again with the same ID, comment and time.
				GameViewer.showRetry(TypingRecordViewer.this, new Runnable() {
					public void run() {
						uploadRecord();
					}
				});
				break;

			case MSG_OLD_VER:
				GameViewer.showOldVersion(TypingRecordViewer.this);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the self-reposting timer so it does not outlive the activity.
		mHandler.removeMessages(MSG_TIMER);
		super.onDestroy();
	}

	void Toasting(String msg) {
		mToast.setText(msg);
		mToast.show();
	}
}
