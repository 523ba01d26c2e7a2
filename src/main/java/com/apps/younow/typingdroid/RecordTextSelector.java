/*
 * Lists the typing texts whose language is enabled, with best and today's times read from two
 * private preference stores, and opens TypingRecordViewer for a tapped entry. onCreate reads which
 * languages are shown, builds a yyyyMMdd date key, fills the list and attaches the adapter;
 * onResume refills the same list from the stores each time the screen returns. Best times are
 * keyed by title, today's times by title plus the date key. The clear option wipes both stores and
 * resets the shown rows.
 */
package com.apps.younow.typingdroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RecordTextSelector extends ListActivity {
	private RecordAdapter m_adapter;
	private ArrayList<TextModel> m_list;
	/**
	 * Index i here pairs with row i of SENTENSE_ID, so both arrays must stay the same length and
	 * order.
	 */
	final String[] TITLE = { "애국가", "곰세마리", "Genius", "Alphabet", "Let it be" };
	final int MENU_CLEAR = 0;
	/**
	 * Each row holds a string resource id for the text and a language index into m_bShowLang,
	 * which must be below LANG_TYPE.
	 */
	final int[][] SENTENSE_ID = {
			{ R.string.record_kr_text1, 0 },
			{ R.string.record_kr_text2, 0 },
			{ R.string.record_en_text1, 1 },
			{ R.string.record_en_text2, 1 },
			{ R.string.record_en_text3, 1 },
	};
	final int LANG_TYPE = 2;

	SharedPreferences m_prefBest;
	SharedPreferences m_prefToday;
	String m_sDateTime;
	private boolean[] m_bShowLang;

	@Override
	protected void onResume() {
		m_list.clear();
		for(int i=0; i<TITLE.length; i++) {
			if(!m_bShowLang[SENTENSE_ID[i][1]]) continue;
			// 100000 is the value returned when no record exists; onCreate compares against it to
			// detect a missing today record.
			long lBestTime = m_prefBest.getLong(TITLE[i], 100000);
			long lTodayTime = m_prefToday.getLong(TITLE[i]+m_sDateTime, 100000);
			m_list.add(new TextModel(TITLE[i], getString(SENTENSE_ID[i][0]), lBestTime, lTodayTime, SENTENSE_ID[i][1]));
		}
		// The adapter holds this same list object, so refilling it in place and notifying is
		// enough to redraw.
		m_adapter.notifyDataSetChanged();

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_selector);

		m_bShowLang = new boolean[LANG_TYPE];
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(RecordTextSelector.this);
		int i=0;
		
		for(i=0; i<LANG_TYPE; i++) {
			// Default visibility comes from string resources record_default_lang0 and
			// record_default_lang1; Boolean.parseBoolean gives false for any text other than
			// "true", ignoring case.
			String strDef = "record_default_lang" + i;
			int nId = this.getResources()
					.getIdentifier(strDef, "string", this.getPackageName());
			boolean bDefault = Boolean.parseBoolean(getString(nId));
			// A saved RECORD_LANG setting overrides the resource default.
			m_bShowLang[i] = getPrefs.getBoolean("RECORD_LANG"+i, bDefault);			
		}
		
		m_list = new ArrayList<TextModel>();
		m_prefBest = this.getSharedPreferences("BEST_TIME", MODE_PRIVATE);
		m_prefToday = this.getSharedPreferences("BEST_TODAY", MODE_PRIVATE);
		Calendar gmt = Calendar.getInstance();
		SimpleDateFormat ds = new SimpleDateFormat("yyyyMMdd");
		// The eight-digit day stamp is appended to titles as today's key, so a new day reads no
		// today record.
		m_sDateTime = ds.format(gmt.getTime());

		// Today's records from earlier days are discarded when none exists for today
		boolean isTodayFirst = true;
		for(i=0; i<TITLE.length; i++) {
			if(!m_bShowLang[SENTENSE_ID[i][1]]) continue;
			long lBestTime = m_prefBest.getLong(TITLE[i], 100000);
			long lTodayTime = m_prefToday.getLong(TITLE[i]+m_sDateTime, 100000);
			m_list.add(new TextModel(TITLE[i], getString(SENTENSE_ID[i][0]), lBestTime, lTodayTime, SENTENSE_ID[i][1]));
			if(lTodayTime != 100000)
				isTodayFirst = false;
		}
		if(isTodayFirst) m_prefToday.edit().clear().commit();
		
		m_adapter = new RecordAdapter(this, m_list);
		setListAdapter(m_adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes m_list directly because the adapter shows that list in the same order.
		TextModel model = m_list.get(position);
		String sTitle = model.m_strTitle;
		String sSentense = model.m_strSentense;
		int nLanguage = model.m_nLanguage;
		
		Intent intent = new Intent(RecordTextSelector.this, TypingRecordViewer.class);
		intent.putExtra("title", sTitle);
		intent.putExtra("sentense", sSentense);
		intent.putExtra("language", nLanguage);
		startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_CLEAR, 0, R.string.option_record_clear)
				.setIcon(R.drawable.menu_record_clear);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR:
			new AlertDialog.Builder(
					RecordTextSelector.this)
					.setTitle(R.string.dialog_record_clear_title)
					.setMessage(R.string.dialog_record_clear_message)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_prefBest.edit().clear().commit();
									m_prefToday.edit().clear().commit();
									
									// k walks m_list in step with the filtered titles; this holds
									// only because m_list contains exactly the visible titles in
									// TITLE order.
									int k=0;
									for(int i=0; i<TITLE.length; i++) {
										if(!m_bShowLang[SENTENSE_ID[i][1]]) continue;
										m_list.get(k).m_lTime = 100000;
										m_list.get(k).m_lTodayTime = 100000;
										k++;
									}
									m_adapter.notifyDataSetChanged();
								}
							}).show();
			break;
		}
		// The super result is returned even when the clear item was handled.
		return super.onOptionsItemSelected(item);
	}
}
