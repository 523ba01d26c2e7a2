/*
 * Runs the main menu screen. On start it shows an update notice once for each new version code and
 * records DEBUG_MODE. Its buttons open the game, short-sentence, record, stat and today-sentence
 * screens. Before opening the today screen, onClick asks which language to use, or picks it from
 * the record-language preferences. The options menu opens settings, or copies the TypingDroid.db
 * database file between the app's databases folder and a TypingDroid folder on external storage,
 * reporting each result through one shared toast.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.younow.typingdroid.helper.OptionViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class TypingDroid extends Activity implements View.OnClickListener {
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	final int MENU_DATA = 1;
	final int MENU_OPTION = 2;
	Button m_btnGame;
	ImageView m_vGameStart;
	Button m_btnShort;
	Button m_btnRecord;
	Button m_btnView;
	Button m_btnUserStat;
	Button m_btnToday;
	/**
	 * A single toast reused by Toasting, so a new message replaces the text of the one shown
	 * before.
	 */
	Toast mToast;
	
	/**
	 * Set in onCreate from the package's debuggable flag; static, so other classes can read it
	 * without this activity.
	 */
	public static boolean DEBUG_MODE = false;
	
	SharedPreferences m_pref;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// A private "CONFIG" store kept apart from the default preferences that hold the language
		// settings.
		m_pref = getSharedPreferences("CONFIG", MODE_PRIVATE);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			// Defaults to 0, so a fresh install counts as older than any real version code and
			// sees the notice.
			int pref_version_code = m_pref.getInt("version", 0);
			DEBUG_MODE = (pm.getApplicationInfo(getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
			
			// The new code is saved right after the dialog is shown, so the notice appears once
			// per upgrade.
			if(pref_version_code < versionCode) {
				ScrollView view = new ScrollView(this);
				TextView msg = new TextView(this);
				msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				msg.setTextColor(Color.WHITE);
				msg.setText(R.string.update);
				view.addView(msg);
				(new AlertDialog.Builder(this))
						.setTitle(R.string.update_title)
						.setView(view)
						.setPositiveButton(R.string.ok, null)
						.show();
				SharedPreferences.Editor editor = m_pref.edit();
				editor.putInt("version", versionCode);
				editor.commit();
			}
		} catch(Exception e){}
		
		m_vGameStart = (ImageView)findViewById(R.id.start_game);
		m_btnShort = (Button)findViewById(R.id.btn_short_sentence);
		m_btnRecord = (Button)findViewById(R.id.btn_record_sentence);
		m_btnView = (Button)findViewById(R.id.btn_view_record);
		m_btnUserStat = (Button)findViewById(R.id.btn_user_stat);
		m_btnGame = (Button)findViewById(R.id.btn_game);
		m_btnToday = (Button)findViewById(R.id.btn_today_sentence);
		
		m_vGameStart.setOnClickListener(this);
		m_btnShort.setOnClickListener(this);
		m_btnRecord.setOnClickListener(this);
		m_btnView.setOnClickListener(this);
		m_btnUserStat.setOnClickListener(this);
		m_btnGame.setOnClickListener(this);
		m_btnToday.setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = null;
		// The start image and the game button open the same screen.
		if(v == m_vGameStart || v == m_btnGame) {
			intent = new Intent(this, GameViewer.class);
		}
		else if (v == m_btnShort) {
			intent = new Intent(this, TypingShortViewer.class);
		}
		else if (v == m_btnRecord) {
			intent = new Intent(this, RecordTextSelector.class);
		}
		else if (v == m_btnView) {
			intent = new Intent(this, RecordViewer.class);
		}
		else if (v == m_btnUserStat) {
			intent = new Intent(this, StatViewer.class);
		}
		else if (v == m_btnToday) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        	final Intent todayIntent = new Intent(this, TodaySentence.class);
        	
        	// Two languages, indexed 0 and 1, matching the record_default_langN and RECORD_LANGN
        	// keys.
        	final int languageCount = 2;
        	boolean[] bShowLang = new boolean[languageCount];
        	for (int i=0; i<languageCount; i++) {
        		// The default for each flag comes from a string resource such as
        		// record_default_lang0, parsed as "true" or "false".
        		int id = getResources().getIdentifier("record_default_lang" + i, "string", getPackageName());
        		boolean bDefaultLang = Boolean.parseBoolean(getString(id));
        		bShowLang[i] = pref.getBoolean("RECORD_LANG" + i, bDefaultLang);
        	}
        	
        	// With both languages enabled, the user chooses: the negative button sends language 0
        	// and the positive button sends language 1.
        	if (bShowLang[0] && bShowLang[1]) {
		        (new AlertDialog.Builder(this))
		        	.setTitle(R.string.today_text_language)
		        	.setMessage(R.string.today_text_language_summary)
		        	.setNegativeButton(R.string.record_lang0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							todayIntent.putExtra("language", 0);
		        			startActivity(todayIntent);
						}
		        	})
		        	.setPositiveButton(R.string.record_lang1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							todayIntent.putExtra("language", 1);
		        			startActivity(todayIntent);
						}
		        	})
		        	.show();
        		// Returns so the choices below do not start a second activity while the dialog is
        		// open.
        		return;
        	}
        	if (bShowLang[0]) {
	        	todayIntent.putExtra("language", 0);
				startActivity(todayIntent);
				return;
        	}
        	else if (bShowLang[1]) {
	        	todayIntent.putExtra("language", 1);
				startActivity(todayIntent);
				return;
        	}
        	// Reached only when neither language is enabled, so nothing is started.
        	Toasting(getString(R.string.select_today_lang));
		}
		
		// Null for the today path and for any unmatched view, so nothing more is started.
		if(intent != null) {
			startActivity(intent);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_DATA, 0, R.string.option_main_data).setIcon(R.drawable.menu_main_data);
		menu.add(0, MENU_OPTION, 0, R.string.option_main_option).setIcon(R.drawable.menu_main_option);
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case MENU_DATA:
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.option_main_data);
				b.setMessage(R.string.data_message);
				b.setNegativeButton(R.string.restore, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doRestore();
							}
						});
				b.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doBackup();
							}
						});
				b.show();
				break;
			case MENU_OPTION:
				Intent intent = new Intent(this, OptionViewer.class);
				startActivity(intent);
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Overwrites the live database file with the backup on external storage; mkdirs makes sure the
	 * TypingDroid folder exists before the write check.
	 */
	private void doRestore() {
		File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TypingDroid");
		sd.mkdirs();
		File data = Environment.getDataDirectory();

		if (sd.canWrite()) {
			// Joined under Environment.getDataDirectory(), which gives the app's private databases
			// path.
			String currentDBPath = "/data/" + getPackageName() + "/databases/TypingDroid.db";
			String backupDBPath = "TypingDroid.db";
			File backupDB = new File(sd, backupDBPath);
			File currentDB = new File(data, currentDBPath);

			if(backupDB.exists()) {
				// Both channels are opened in the resource header, so each is closed whether or
				// not the copy throws.
				try (FileChannel src = new FileInputStream(backupDB).getChannel();
					FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
					// A single transferFrom for the whole source size; the streams are closed on
					// every path.
					dst.transferFrom(src, 0, src.size());
					Toasting("Restore Success!!");
				} catch (Exception e) {
					Toasting("Error!!");
				}
			} else {
				Toasting("No Backup data!!");
			}
		}
	}
	
	/**
	 * The reverse of doRestore: copies the live database file into the TypingDroid folder on
	 * external storage, replacing any earlier backup.
	 */
	private void doBackup() {
		File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TypingDroid");
		sd.mkdirs();
		File data = Environment.getDataDirectory();

		if (sd.canWrite()) {
			String currentDBPath = "/data/" + getPackageName() + "/databases/TypingDroid.db";
			String backupDBPath = "TypingDroid.db";
			File currentDB = new File(data, currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			if (currentDB.exists()) {
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
					Toasting("Backup Success!!");
				} catch (Exception e) {
					Toasting("Error!!");
				}
			}
		} else {
			// Shown only when the external folder cannot be written; a missing source database
			// gives no message.
			Toasting("SD Card Error!!");
		}
	}
	
	/**
	 * Replaces the shared toast's text and shows it again.
	 */
	private void Toasting(String msg) {
		mToast.setText(msg);
		mToast.show();
	}
}
