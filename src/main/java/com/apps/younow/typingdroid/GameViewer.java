/*
 * Runs a typing game on a 20-cell board driven by a Handler loop. A tick message every 100 ms
 * counts down each active word, and an add message places new random words from the chosen
 * language's list into idle cells. Submitted text is looked up in a word-to-cell map. A match
 * scores by the word's remaining timer and frees its cell, and a special word also fires a random
 * effect that reshapes the board. The tick, add and submit paths share the counters for words on
 * the board, words cleared this level and lives lost. Three expired ordinary words end the game,
 * and at that point the score can be saved per language and posted to a server on a background
 * thread whose reply returns through the same handler.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.younow.typingdroid.helper.GameText;
import com.apps.younow.typingdroid.helper.GameView;
import com.apps.younow.typingdroid.helper.KoreanHelper;
import com.apps.younow.typingdroid.helper.ScoreListView;
import com.apps.younow.typingdroid.helper.ServerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class GameViewer extends Activity {
	/**
	 * Board size; the effect code treats cells 0 to 19 as a grid five cells wide and four rows
	 * tall, using idx / 5 for the row and idx % 5 for the column.
	 */
	final int N_ATOMS = 20;
	final int INTERVAL = 100;
	final int MAX_DEADS = 3;
	final int LEVEL_COUNT = 25;
	/**
	 * Board cells; a cell's index is the value stored for its word in mMap.
	 */
	GameView m_atom[];
	EditText m_vUserText;
	TextView m_vScore;
	Random mRand;
	/**
	 * m_nWords counts words now on the board: it rises on each placement and falls in removeAtom.
	 * m_nLevelCount counts words scored this level. m_nPreScore holds the score before the latest
	 * addScore, for preventCheating.
	 */
	int m_nWords, m_nLevelCount, m_nLevel, m_nScore, m_nPreScore, m_nHighScore;
	/**
	 * m_nDeads counts lost lives, m_nStep is the speed handed to each new word, m_nMaxWords caps
	 * the words on the board at once, and m_nInterval is the delay in ms between add messages.
	 */
	int m_nDeads, m_nStep, m_nMaxWords, m_nInterval;
	/**
	 * m_bStop keeps a running handler message from rescheduling itself. m_bShowPause is cleared
	 * while another dialog owns the loop, so onResume does not stack a pause dialog on top of it.
	 */
	boolean m_bStop = false, m_bShowPause = true;
	
	/**
	 * Effect now in force, EFF_NONE when none; it is applied to active cells and handed to each
	 * newly placed word.
	 */
	int EFFECT;
	public static final int EFF_NONE = 0;
	public static final int EFF_SLOW = 101;
	public static final int EFF_HOLD = 102;
	public static final int EFF_FAST = 201;
	public static final int EFF_HIDE = 202;
	public static final int EFF_DARK = 203;
	public static final int EFF_BLOCK = 301;
	public static final int EFF_COVER = 302;
	public static final int EFF_MAX = 303;
	public static final int EFF_HALF = 304;
	public static int m_nReverse = 0;
	
	String TEXT[];
	
	/**
	 * Maps each word on the board to its cell. Placement skips words already present, so every
	 * word on the board is unique and a typed word finds its cell in one lookup.
	 */
	Map<String, Integer> mMap;

	SoundPool m_beeper;
	/**
	 * Sample ids returned by SoundPool.load and passed to playSound.
	 */
	int SOUND_REMOVE, SOUND_EFFECT, SOUND_END, SOUND_DEAD;
	boolean m_bSound;
	Toast mToast;
	
	MobileAdView adView;
	
	String m_sID;
	int VERSION;
	String m_sLanguage; // 0 : 한국어, 1 : English
	SharedPreferences m_pref;
	
	LayoutInflater m_inf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
        
        m_inf = this.getLayoutInflater();
        
        AdConfig.setClientId( "YOUR_AD_CLIENT_ID" ); // 필수 부여
        adView = (MobileAdView) findViewById(R.id.adview);
		
        // 버전 확인
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			VERSION = packageInfo.versionCode;
		} catch (Exception ex) {
		}
        
        // 설정
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The language code also selects the word list and the high-score key.
        m_sLanguage = prefs.getString("GAME_LANGUAGE", getString(R.string.default_lang));
        m_bSound = prefs.getBoolean("GAME_SOUND", true);
        
        m_pref = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// The high score is kept per language, under a key such as "highscore0".
		m_nHighScore = m_pref.getInt("highscore" + m_sLanguage, 0);
		
		if (m_sLanguage.equals("0"))
			TEXT = GameText.KOR_TEXT;
		else if (m_sLanguage.equals("1"))
			TEXT = GameText.ENG_TEXT;
	      
        // Seeded from uptime, so each game draws a different sequence of words and effects.
        mRand = new Random(SystemClock.elapsedRealtime());
        
        m_atom = new GameView[N_ATOMS];
        mMap  = new HashMap<String, Integer>();
        
		// Starting level values: speed 60, at most 3 words at once, one add message every 2000 ms.
		m_bShowPause = true;
        EFFECT = EFF_NONE;
        m_nReverse = 0;
        m_nWords = 0;
        m_nLevelCount = 0;
        m_nLevel = 1;
        m_nScore = 0;
        m_nPreScore = 0;
        m_nDeads = 0;
        m_nStep = 60;
        m_nMaxWords = 3;
        m_nInterval = 2000;

        // The 3rd argument to the SoundPool constructor is the sample-rate
        // converter quality (we use the default, 0)
        m_beeper = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // load returns an id at once while the sample loads in the background.
        SOUND_REMOVE = m_beeper.load(this, R.raw.remove, 1);
        SOUND_EFFECT = m_beeper.load(this, R.raw.effect, 1);
        SOUND_END = m_beeper.load(this, R.raw.end, 1);
        SOUND_DEAD = m_beeper.load(this, R.raw.dead, 1);
        
        // One reusable toast, so a new message replaces the one showing instead of queueing.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        m_vScore = (TextView) findViewById(R.id.game_score);
        m_vUserText = (EditText) findViewById(R.id.game_user);
        m_vScore.setText("Score : " + m_nScore);
        
        // Multi-line input lets Enter put a '\n' into the text, where the watcher below can see
        // it, instead of acting as an editor action.
        m_vUserText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
        		| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_vUserText.addTextChangedListener(new TextWatcher() {
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
        	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        	// Only the last character matters. A space appends a '\n', which re-enters this
        	// watcher with '\n' last and submits; so space and Enter both submit. trim strips the
        	// newline, and blank input is ignored.
        	public void afterTextChanged(Editable s){
            	int len = s.length();
        		if (len >= 1)
        		{
        			char lastChar = s.charAt(len - 1);
        			if (lastChar == ' ')
    				{
    					char newline = '\n';
    					m_vUserText.append( newline + "");    					
    				}
    				else if (lastChar == '\n') // Enter
    				{
    					String str = m_vUserText.getText().toString().trim();
    					if( str.length() == 0 ) return;
    					endWord(str);
    				}
        		}
        	}
		});
        
        for (int i = 0; i < N_ATOMS; i++) {
        	// Cells are looked up by resource name, game_atom0 through game_atom19, so the layout
        	// must define all twenty ids.
        	int resID = this.getResources().getIdentifier("game_atom" + i, "id", this.getPackageName());
        	m_atom[i] = (GameView) findViewById(resID);
        }
        
    	// Starts the tick and add loops.
    	startMsg();
        
        // On the first run the loop just started is stopped again and an intro dialog is shown.
        // Continue or cancel resumes play; Help opens showHelp, which resumes play from its own
        // button.
        boolean isFirst = m_pref.getBoolean("game_start", true);

		if( isFirst == true ) {
			m_bShowPause = false;
        	stopMsg();
			SharedPreferences.Editor edit = m_pref.edit();
			edit.putBoolean("game_start", false);
			edit.commit();
			new AlertDialog.Builder(this)
			.setTitle(R.string.first_game_title)
			.setMessage(R.string.first_game_msg)
			.setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showHelp();
				}
			})
			.setPositiveButton(R.string.cont, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_bShowPause = true;
					startMsg();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					m_bShowPause = true;
					startMsg();
				}
			})
			.show();
		}
	}
	
	private void endWord(String str)
	{
		// Selecting the submitted text lets the next keystroke replace it.
		m_vUserText.selectAll();
		Integer r = mMap.get(str);
		// In debug mode the typed text is ignored and the lowest-index active cell counts as
		// typed.
		if( TypingDroid.DEBUG_MODE ) {
			r = null;
			for (int i = 0; i < N_ATOMS; i++) {
				if (m_atom[i].isActive()) { r = i; break; }
			}
		}
		// Order matters here. addScore reads the cell's timer and removeAtom reads its word, both
		// before setFinish changes the cell. doEffect uses r as the origin of its area effects.
		if (r != null) {
    		addScore(r);
    		removeAtom(r);
    		m_atom[r].setFinish();
    		if (m_atom[r].m_bSpecial) doEffect(r);
    		if (m_atom[r].m_bSpecial)
    			playSound(SOUND_EFFECT);
    		else
    			playSound(SOUND_REMOVE);
    		m_vScore.setText("Score : " + m_nScore);
    	}
    	
        // A level ends once LEVEL_COUNT words have been cleared and none remain on the board. This
        // is checked after a submission and on a tick that leaves the board empty.
        if (m_nLevelCount >= LEVEL_COUNT && m_nWords <= 0) {
        	m_vUserText.setEnabled(false);
        	stopMsg();
			m_bShowPause = false;
			// The bonus is 100 per level: clearing level 3 shows 300 on top of the score.
			new AlertDialog.Builder(this)
            .setTitle("Level " + m_nLevel + " Clear")
            .setMessage("Score : " + m_nScore + "\nLevel Bonus : " + m_nLevel * 100
            		+ "\n------------------------\nTotal Score : " + (m_nScore + m_nLevel * 100))
            .setPositiveButton("Next Level", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	// Next-level tuning. Speed grows by 10% and is truncated to int (60, 66, 72,
                	// ...), capped at 1000. Max words is 3 + (level - 1) / 3, so level 4 allows 4.
                	// Interval drops 90 ms per level (level 2 waits 1910 ms) with a floor of 100
                	// ms, and it becomes 0 beyond level 30.
                	m_nReverse = 0;
                	m_nLevelCount = 0;
                	m_nScore += m_nLevel * 100;
                	m_nPreScore = m_nScore;
                	m_vScore.setText("Score : " + m_nScore);
                	m_nLevel++;
                	m_nStep *= 1.1f;
                	m_nMaxWords = 3 + (m_nLevel - 1) / 3;
                	m_nInterval -= 90;
                	if (m_nStep > 1000) m_nStep = 1000;
                	if (m_nInterval < 100) m_nInterval = 100;
                	if (m_nLevel > 30) m_nInterval = 0;
                	// Empties the board without scoring; dead cells stay dead, so lost lives carry
                	// into the next level.
                	clearBoards();
                	m_vUserText.setEnabled(true);
        			m_bShowPause = true;
                	startMsg();
                }
            })
            .setCancelable(false)
            .show();
        }
	}
	
	
	/**
	 * Chooses a random effect for the special word typed at cell idx. nextInt(10) < 4 picks the
	 * first group (40%) and the rest the second (60%). A second nextInt(100) then splits each
	 * group. First group: HALF 5, MAX 5, DARK 10, HIDE 20, PLUS2 25, FAST 35. Second group: LIFE
	 * 5, CLEAR 10, BOMB 15, HOLD 20, BLOCK 20, SLOW 30. So HALF comes up 40% × 5% = 2% of the
	 * time. The previous effect is cleared first.
	 */
	private void doEffect(int idx)
	{
		clearEffect();
		int rand = mRand.nextInt(10);
		// Duration handed to setEffectView: 7 by default, 5 in the first group, 4 for HALF and 8
		// for MAX.
		int elapseTime = 7;
		String sEffect;
		
		if (rand < 4) {
	        rand = mRand.nextInt(100);
	        elapseTime = 5;

	        if (rand < 5) {
				EFFECT = EFF_HALF;
				sEffect = "HALF";
				elapseTime = 4;
			}
			else if (rand < 10) {
				EFFECT = EFF_MAX;
				sEffect = "MAX";
				elapseTime = 8;
				
				int r, i;
				// MAX refills the origin's row and column. For idx 13 the row is 13 / 5 * 5 = 10,
				// giving cells 10 to 14, and the column loop visits 3, 8, 13 and 18. Each other
				// cell loses its active word without score; if it is not dead, it gets a fresh
				// unused word with EFF_HOLD. There are up to 10 draws to find an unused word, and
				// the cell is skipped if all 10 fail.
				r = idx / 5 * 5;
				for (i = r; i < r + 5; i++) {
					if (i == idx) continue;
					if (m_atom[i].isActive()) {
						removeAtom(i);
						m_atom[i].setFinish();
					}
					if (!m_atom[i].isDead()) {
						for (int loop = 0; loop < 10; loop++) {
							String str = TEXT[mRand.nextInt(TEXT.length)];
							if (mMap.get(str) == null) {
								m_atom[i].init(str, m_nStep, false, EFF_HOLD);
								mMap.put(str, i);
								m_nWords++;
								break;
							}
						}
					}
				}
				r = idx % 5;
				for (i = r; i <= r + 15; i += 5) {
					if (i == idx) continue;
					if (m_atom[i].isActive()) {
						removeAtom(i);
						m_atom[i].setFinish();
					}
					if (!m_atom[i].isDead()) {
						for (int loop = 0; loop < 10; loop++) {
							String str = TEXT[mRand.nextInt(TEXT.length)];
							if (mMap.get(str) == null) {
								m_atom[i].init(str, m_nStep, false, EFF_HOLD);
								mMap.put(str, i);
								m_nWords++;
								break;
							}
						}
					}
				}
			}
			else if (rand < 20) {
				EFFECT = EFF_DARK;
				sEffect = "DARK";
			}
			else if (rand < 40) {
				EFFECT = EFF_HIDE;
				sEffect = "HIDE";
			}
			else if (rand < 65) {
				EFFECT = EFF_NONE;
				sEffect = "PLUS2";
				
				// PLUS2 adds two ordinary words. Each takes up to 10 random tries to find an idle
				// cell and then up to 10 draws for an unused word; if either search fails, that
				// word is not placed.
				int r = 0;
				for (int k = 0; k < 2; k++) {
					int i;
					for (i = 0; i < 10; i++) {
						r = mRand.nextInt(N_ATOMS);
						if (m_atom[r].isIdle()) break;
					}
					if (m_atom[r].isIdle()) {
						for (i = 0; i < 10; i++) {
							String str = TEXT[mRand.nextInt(TEXT.length)];
							if (mMap.get(str) == null) {
								m_atom[r].init(str, m_nStep, false, EFFECT);
								mMap.put(str, r);
								m_nWords++;
								break;
							}
						}
					}
				}
			}
			else {
				EFFECT = EFF_FAST;
				sEffect = "FAST";
			}
		}
		else {
	        rand = mRand.nextInt(100);
	        
			if (rand < 5) {
				EFFECT = EFF_NONE;
				sEffect = "LIFE";
				// LIFE revives the lowest-index dead cell and gives back one life; it does nothing
				// if no cell is dead.
				for (int i = 0; i < N_ATOMS; i++) {
					if (m_atom[i].isDead()) {
						m_nDeads--;
						m_atom[i].setIdle();
						break;
					}
				}
			}
			else if (rand < 15) {
				EFFECT = EFF_NONE;
				sEffect = "CLEAR";
				// CLEAR scores every active word as if it had been typed, so it also counts toward
				// the level.
				for (int i = 0; i < N_ATOMS; i++) {
					if (m_atom[i].isActive()) {
						addScore(i);
						removeAtom(i);
						m_atom[i].setFinish();
					}
				}
    	        
				m_vScore.setText("Score : " + m_nScore);
			}
			else if (rand < 30) {
				EFFECT = EFF_NONE;
				sEffect = "BOMB";

				// BOMB hits the cross around idx: up (-5), left (-1), the origin itself (offset 0
				// at index 2), right (+1) and down (+5). Left is skipped in column 0 and right in
				// column 4 so the cross does not wrap into the next row, and indices outside 0 to
				// 19 are dropped. For idx 5 this hits 0, 5, 6 and 10. Active words in the cross
				// score, and dead cells in it give back a life.
				int[] cross = new int[5];
				cross[0] = -5; cross[1] = -1; cross[3] = 1; cross[4] = 5;
				for (int k = 0; k < 5; k++) {
					if ((k == 1) && ((idx % 5) == 0)) continue;
					if ((k == 3) && ((idx % 5) == 4)) continue;
					int i = idx + cross[k];
					if ((i < 0) || (i > 19)) continue;
					if (m_atom[i].isActive()) {
						addScore(i);
						removeAtom(i);
					}
					if (m_atom[i].isDead()) {
						m_nDeads--;
					}
					m_atom[i].setFinish();
				}
				
				m_vScore.setText("Score : " + m_nScore);
			}
			else if (rand < 50) {
				EFFECT = EFF_HOLD;
				sEffect = "HOLD";
			}
			else if (rand < 70) {
				EFFECT = EFF_BLOCK;
				sEffect = "BLOCK";
				// BLOCK covers the grid's border: the top row 0 to 4, the sides 5, 9, 10 and 14,
				// and the bottom row 15 to 19, all except the origin. Words there are removed
				// without score, and every non-dead cell is blocked.
				int nB[] = new int[14];
				nB[0]=0; nB[1]=1; nB[2]=2; nB[3]=3; nB[4]=4; nB[5]=5;
				nB[6]=9; nB[7]=10; nB[8]=14; nB[9]=15;
				nB[10]=16; nB[11]=17; nB[12]=18; nB[13]=19;
				for (int i = 0; i < nB.length; i++) {
					if (nB[i] == idx)
						continue;
					if (m_atom[nB[i]].isActive())
						removeAtom(nB[i]);
					if (!m_atom[nB[i]].isDead())
						m_atom[nB[i]].setBlock();
				}
			}
			else {
				EFFECT = EFF_SLOW;
				sEffect = "SLOW";
			}
		}
		
		// Any cell still showing an older effect label goes idle, and active words take on the new
		// effect. The origin then shows the label; the flag is false for effects such as PLUS2 or
		// CLEAR that act once and leave EFFECT at EFF_NONE.
		for (int i = 0; i < N_ATOMS; i++) {
			if (m_atom[i].isEffView())
				m_atom[i].setIdle();
			else if (m_atom[i].isActive())
				m_atom[i].setEffect(EFFECT);
		}
		m_atom[idx].setEffectView(sEffect, EFFECT != EFF_NONE, elapseTime);
	}
	
	/**
	 * Only drops the word from the map and the count; callers set the cell's new state themselves.
	 * It must run while the cell still holds its word.
	 */
	private void removeAtom(int index)
	{
		mMap.remove(m_atom[index].m_sOriText);
		m_nWords--;
	}
	
	/**
	 * Points equal the remaining timer / 200 in integer math: a timer of 3450 gives 17. The cheat
	 * check runs before the new points are added, so it measures the gain from the previous call.
	 * Every call counts one word toward the level, even when it scores 0.
	 */
	private void addScore(int index) {
		preventCheating();
		m_nPreScore = m_nScore;
		m_nScore += m_atom[index].m_nTimer / 200;
		m_nLevelCount++;
	}
	
	/**
	 * Returns false and shows a restart dialog when the last gain, score minus the score before
	 * it, is above 50. addScore ignores the result; the game-over path stops there.
	 */
	private boolean preventCheating() {
		if (m_nScore - m_nPreScore > 50) {
			stopMsg();
			new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage("Do not cheat!!!")
			.setNeutralButton(R.string.restart, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// CLEAR_TOP relaunches this activity, which starts a fresh game.
					Intent intent = new Intent(GameViewer.this, GameViewer.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			})
			.show();
			
			return false;
		}
		return true;
	}
	
	/**
	 * Removes every word without scoring and idles every cell that is not dead.
	 */
	private void clearBoards()
	{
    	clearEffect();
    	for (int i = 0; i < N_ATOMS; i++) {
    		if (m_atom[i].isActive())
    			removeAtom(i);
    		if (!m_atom[i].isDead())
    			m_atom[i].setIdle();
    	}
	}
	
	/**
	 * Does nothing when no effect is set, so it is cheap to call before each new effect.
	 */
	private void clearEffect()
	{
    	if (EFFECT != EFF_NONE) {
    		for (int i = 0; i < N_ATOMS; i++)
    			m_atom[i].clearEffect();
    		EFFECT = EFF_NONE;
    	}
	}
	
	/**
	 * Removing queued messages alone is not enough, because a message already being handled would
	 * requeue itself; m_bStop blocks that.
	 */
	private void stopMsg() {
		mHandler.removeMessages(MSG_ADD);
        mHandler.removeMessages(MSG_TICK);
        m_bStop = true;
	}
	
	/**
	 * Sends both messages at once; callers pair this with an earlier stopMsg so only one loop of
	 * each runs.
	 */
	private void startMsg() {
		m_bStop = false;
		mHandler.sendEmptyMessage(MSG_TICK);
        mHandler.sendEmptyMessage(MSG_ADD);
	}
	
    final int MSG_TICK = 1002;
    final int MSG_ADD = 1003;
    final int MSG_SHOW_SCORE = 2001;
    final int MSG_SHOW_SCORE_ONLY = 2002;
    final int MSG_SEND_RETRY = 2003;
    final int MSG_OLD_VER = 2004;
    final int MSG_INVALID = 2005;
	/**
	 * Set when an upload starts and cleared by its Cancel button, which stops further send
	 * attempts.
	 */
	boolean m_bSendServer = true;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            
            case MSG_ADD: {
                // Words allowed on the board are at most m_nMaxWords and no more than the level
                // still needs: with 23 of 25 cleared and a cap of 4, nMax is 2. Each add places at
                // most one word. It makes up to 5 tries for an idle cell and 10 for an unused
                // word, and one word in five is special.
                int nMax = LEVEL_COUNT - m_nLevelCount;
                if (nMax > m_nMaxWords) nMax = m_nMaxWords;
            	if (m_nWords < nMax) {
            		int r = 0, i;
            		for (i = 0; i < 5; i++) {
            			r = mRand.nextInt(N_ATOMS);
            			if (m_atom[r].isIdle()) break;
            		}
            		if (m_atom[r].isIdle()) {
    	        		for (i = 0; i < 10; i++) {
    	        			String str = TEXT[mRand.nextInt(TEXT.length)];
    	        			if (mMap.get(str) == null) {
    	        				boolean bSpecial = mRand.nextInt(5) == 0 ? true : false;
    	        				m_atom[r].init(str, m_nStep, bSpecial, EFFECT);
    	        				mMap.put(str, r);
    	        				m_nWords++;
    	        				break;
    	        			}
    	        		}
            		}
        		}
            	if (!m_bStop)
                    mHandler.sendEmptyMessageDelayed(MSG_ADD, m_nInterval);
                break;
            }
            // Effect-label cells count down and end the effect at zero. Active words count down
            // and expire at zero, which frees their map entry; expiry costs a life only for
            // ordinary words. Every cell is redrawn on each tick.
            case MSG_TICK:
                for (int i = 0; i < N_ATOMS; i++) {
                	if (m_atom[i].isEffView()) {
                    	if (m_atom[i].tick()<=0)
                        	clearEffect();
                    } else if (m_atom[i].isActive()) {
                		if (m_atom[i].tick()<=0) {
                    		removeAtom(i);
                        	if (!m_atom[i].m_bSpecial) {
                        		m_nDeads++;
                        		playSound(SOUND_DEAD);
                        	}
                		}
                    }
            		m_atom[i].invalidate();
                }
                // Game over: the loop stops, the pause dialog is suppressed, and the stored high
                // score is re-read and replaced only when beaten.
                if (m_nDeads >= MAX_DEADS) {
                	stopMsg();
        			m_bShowPause = false;
                	playSound(SOUND_END);
                	if (!preventCheating()) return;
                	m_nHighScore = m_pref.getInt("highscore" + m_sLanguage, 0);
                	if (m_nScore > m_nHighScore) {
                		m_nHighScore = m_nScore;
                		SharedPreferences.Editor edit = m_pref.edit();
                		edit.putInt("highscore" + m_sLanguage, m_nHighScore);
                		edit.commit();
                	}
                	// All three buttons stay disabled for 1500 ms, so keystrokes still in flight
                	// cannot press them. Upload is enabled only for a nonzero score.
                	final AlertDialog dialog = new AlertDialog.Builder(GameViewer.this)
                    .setTitle("Game Over")
			        .setMessage("High Score : " + m_nHighScore + "\n\nScore : " + m_nScore)
			        .setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	finish();
			            }
			        })
                    .setNeutralButton(R.string.restart, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
			            	Intent intent = new Intent(GameViewer.this, GameViewer.class);
			            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.game_upload, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {                        
				            // The upload path asks for an ID, prefilled with the saved one; the
				            // comment field is hidden.
				            View view = m_inf.inflate(R.layout.dialog_server_send, null);
					        final EditText vID = (EditText) view.findViewById(R.id.dialog_server_id);
					        
					        // 코멘트는 사용하지 않음
					        view.findViewById(R.id.dialog_server_cmt).setVisibility(View.GONE);
					        view.findViewById(R.id.dialog_server_cmt_title).setVisibility(View.GONE);
					        
				            String strID = m_pref.getString("USERID", "");
				            
                        	final AlertDialog idDlg = new AlertDialog.Builder(GameViewer.this)
                                .setTitle(R.string.long_submit_title)
                                .setView(view)
                    	        .setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                    	            public void onClick(DialogInterface dialog, int which) {
        			            		finish();
        			                }
        	                    })
                                .setNeutralButton(R.string.restart, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
    						        	Intent intent = new Intent(GameViewer.this, GameViewer.class);
    						        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    						        	startActivity(intent);
                                    }
        	                    })
                                .setNegativeButton(R.string.long_submit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {        				
                                    	m_sID = vID.getText().toString();
										SharedPreferences.Editor edit = m_pref.edit();
										edit.putString("USERID", m_sID);
										edit.commit();
				                        
		                                uploadRecord();
                                    }
        	                    })
							    .setCancelable(false)
                        	    .create();
                        	
                        	idDlg.show();
                        	final Button submitBtn = idDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                        	
                        	// Submit starts disabled. Because the saved ID is set after the
                        	// watcher is attached, it goes through the same check as typed input.
                        	submitBtn.setEnabled(false);
				            
                        	watchUserID(vID, submitBtn, mToast);

                        	vID.setText(strID);
                        }
	                })
				    .setCancelable(false)
	                .show();
	        
	        		final Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                	final Button negBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                	final Button neuBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
	                posBtn.setEnabled(false);
	                negBtn.setEnabled(false);
	                neuBtn.setEnabled(false);
	
	                mHandler.postDelayed(new Runnable() {
	                	public void run() {
	                		posBtn.setEnabled(true);
	                		neuBtn.setEnabled(true);
	                		if (m_nScore != 0)
	                			negBtn.setEnabled(true);
	                		negBtn.requestFocus();
	                	}
	                }, 1500);
                }
                // When the board empties mid-game, the pending add is dropped and one is sent at
                // once, so play does not wait out the interval.
                if (m_nWords == 0 && !m_bStop) {
                	// 글자 추가
                	mHandler.removeMessages(MSG_ADD);
                	mHandler.sendEmptyMessage(MSG_ADD);
                	// Words left to expire after the last needed one also end the level.
                	if (m_nLevelCount >= LEVEL_COUNT) endWord("");
                }
                // Each tick reschedules itself every 100 ms until stopped.
                if (!m_bStop)
                    mHandler.sendEmptyMessageDelayed(MSG_TICK, INTERVAL);
                break;
				
            // MSG_SHOW_SCORE follows a successful upload and carries the server reply; a rank is
            // shown only when that reply starts with '#'. MSG_SHOW_SCORE_ONLY comes from the menu,
            // pauses the game and offers Resume.
            case MSG_SHOW_SCORE_ONLY:
            case MSG_SHOW_SCORE:
                View view = m_inf.inflate(R.layout.score_viewer, null);
                final ListView vList = (ListView) view.findViewById(R.id.score_list);
                TextView vScore = (TextView) view.findViewById(R.id.score_score);
                TextView vRank = (TextView) view.findViewById(R.id.score_rank);
                new ScoreListView(GameViewer.this, vList, m_sLanguage);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(GameViewer.this)
                .setTitle(getString(R.string.game_highscore) + " : " + m_nHighScore)
                .setView(view)
                .setCancelable(false);
                
                if (msg.what == MSG_SHOW_SCORE) {
                	builder.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	finish();
                        }
                    })
					.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	Intent intent = new Intent(GameViewer.this, GameViewer.class);
					    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivity(intent);
					    }
					}).show();

                	vScore.setText("Your Score : " + m_nScore);
                	String sRank = (String)msg.obj;
                	if (sRank.indexOf('#') == 0) {
                		vRank.setText("Your Rank : " + sRank);
                		vRank.setVisibility(View.VISIBLE);
                	} else {
                		vRank.setVisibility(View.GONE);
                	}
                } else if (msg.what == MSG_SHOW_SCORE_ONLY) {
                	stopMsg();
                	builder.setNeutralButton(R.string.resume, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	m_bShowPause = true;
					    	startMsg();
					    }
					}).show();

                	vScore.setVisibility(View.GONE);
                	vRank.setVisibility(View.GONE);
                }
                break;
                
                
            // Retry runs the whole upload again, with its three attempts.
            case MSG_SEND_RETRY:
            	showRetry(GameViewer.this, new Runnable() {
            		public void run() {
            			uploadRecord();
            		}
            	});
            	break;	
            
            // Any server reply not handled elsewhere is shown as error text, with restart as the
            // only choice.
            case MSG_INVALID:
				new AlertDialog.Builder(GameViewer.this)
				.setTitle(R.string.error)
				.setMessage((String)msg.obj)
				.setCancelable(false)
				.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(GameViewer.this, GameViewer.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				})
				.show();
				break;
				
            case MSG_OLD_VER:
				showOldVersion(GameViewer.this);
            }
        }
    };


	/**
	 * Keeps submitBtn enabled only while vID holds an ID that the server takes. The game and the
	 * record texts share it.
	 */
	static void watchUserID(final EditText vID, final Button submitBtn, final Toast toast) {
		vID.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s){
				// Empty input disables submit at once. Otherwise submit is enabled, then disabled
				// again by any non-space character whose KoreanHelper.detect value falls outside 0
				// to 3, which also shows the toast, or by an ID made only of spaces.
				if (s.length() == 0) {
					submitBtn.setEnabled(false);
					return;
				}

				String strID = vID.getText().toString();
				submitBtn.setEnabled(true);

				// 한글 있는지 체크
				int nChar = 0;
				for (int i=0; i<strID.length(); i++) {
					char cc = strID.charAt(i);
					int type = KoreanHelper.detect(cc);
					if (cc != ' ') nChar++;
					if (type < 0 || type > 3) {
						if (cc != ' ') {
							toast.setText("Please use only english in ID.");
							toast.show();
							submitBtn.setEnabled(false);
						}
					}
				}

				// 공백이라면..
				if (nChar == 0) {
					submitBtn.setEnabled(false);
				}
			}
		});
	}

	/** Offers to send again when the server did not answer; Stop ends the screen. */
	static void showRetry(final Activity atvt, final Runnable retry) {
		// Cancel is off, so the player must pick Retry or Stop.
		new AlertDialog.Builder(atvt)
		.setTitle(R.string.retry)
		.setMessage(R.string.retry_msg)
		.setCancelable(false)
		.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				retry.run();
			}
		})
		.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				atvt.finish();
			}
		})
		.show();
	}

	/** Tells that the server no longer takes this version and offers the market. */
	static void showOldVersion(final Activity atvt) {
		new AlertDialog.Builder(atvt)
		.setTitle(R.string.oldver)
		.setMessage(R.string.oldver_msg)
		.setCancelable(false)
		.setPositiveButton(R.string.oldver, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 마켓으로 이동
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=com.apps.younow.typingdroid"));
				atvt.startActivity(intent);
			}
		})
		.show();
	}

	private void Toasting(String msg) {
		mToast.setText(msg);
		mToast.show();
	}

	private void playSound(int sound) {
		// Full volume on both channels, priority 0, no loop, normal rate; the GAME_SOUND
		// preference mutes it.
		if (m_bSound)
			m_beeper.play(sound, 1, 1, 0, 0, 1);
	}

    final int MENU_HELP = 1001;
    final int MENU_SCORE = 1002;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_HELP, 0, R.string.help).setIcon(R.drawable.menu_help);
		menu.add(0, MENU_SCORE, 0, R.string.game_highscore).setIcon(R.drawable.menu_score);
        return true;
    }

	private void showHelp() {
		// Stops the loop while help is open. Resume restarts it, and links open inside the WebView
		// because the client loads them and returns true.
		m_bShowPause = false;
		stopMsg();
		WebView webView = new WebView(GameViewer.this);
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
		webView.loadUrl(getString(R.string.help_url));
		new AlertDialog.Builder(GameViewer.this)
				.setTitle(R.string.help)
				.setView(webView)
				.setCancelable(false)
				.setNeutralButton(R.string.resume, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	m_bShowPause = true;
				    	startMsg();
				    }
				})
				.show();
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_HELP:
            showHelp();
            break;
            
        case MENU_SCORE:
        	// Cleared before the handler shows the dialog, so a pause and resume behind it does
        	// not stack a pause dialog.
        	m_bShowPause = false;
        	mHandler.sendEmptyMessage(MSG_SHOW_SCORE_ONLY);
        	break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    public void onStop() {
        // The ad view is disabled and its listener detached while the screen is stopped; onResume
        // restores both.
        if (adView != null)
        {
        	adView.setAdListener(null);
            adView.setEnabled(false);
        }
    	super.onStop();
    }
    
    protected void onDestroy() {
    	m_beeper.release();
    	super.onDestroy();
    }
    
    boolean m_isPause = false;
    /**
     * Marks that a real pause happened, so the first onResume after onCreate shows no pause
     * dialog.
     */
    protected void onPause() {
    	m_isPause = true;
        stopMsg();
        super.onPause();
    }
    
    protected void onResume() {
    	// The pause dialog appears only after a real pause and only when no other dialog owns the
    	// loop. Both Resume and cancel restart the loop.
    	if( m_bShowPause && m_isPause) {
    		new AlertDialog.Builder(this)
    			.setTitle(R.string.pause)
    			.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
						startMsg();
    				}
    			})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
						startMsg();
    				}
    			})
    			.show();
    	}
    	m_isPause = false;
    	
    	if (adView != null) {
	    	// The ad view is enabled once an ad downloads; a failed download keeps it enabled only
	    	// if it already holds an ad.
	    	adView.setAdListener(new AdHttpListener() {
	    		public void didDownloadAd_AdListener() {
		    		if( adView.isEnabled() == false ) {
		    			adView.setEnabled(true);
		    		}
	    		}
	    		public void failedDownloadAd_AdListener(int arg0, String arg1) {
	    			if( adView == null || ( adView != null && adView.hasAd() == false ) ) {
	    				adView.setEnabled( false );
	    			} else {
	    				adView.setEnabled( true );
	    			}
	    		}
	    	});
	    	adView.setEnabled(true);
    	}
        super.onResume();
    }
    
    /**
     * Shows a sending dialog, then posts on a background thread. It makes up to three attempts
     * while the reply is "error" and Cancel has not been pressed. A reply of "old" leads to the
     * old-version dialog, and "error" to the retry dialog. "success", or a reply starting with
     * '#', leads to the score list. Anything else is shown as an error.
     */
    private void uploadRecord() {
		m_bSendServer = true;
    	LinearLayout layout = (LinearLayout)m_inf.inflate(R.layout.dialog_server_sending, null);
		final AlertDialog sendDlg = new AlertDialog.Builder(GameViewer.this)
					.setTitle(R.string.long_submit_title)
					.setView(layout)
					.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	m_bSendServer = false;
					    }
					})
					.show();
		// IME and device details are read on the UI thread before the thread starts and are sent
		// along with the score.
		final String[] sImeMethod = getImeMethod(this);
		final String sDevice = Build.MODEL;
		
		(new Thread() {
			public void run() {
				String ret = "error";
				for (int i = 0; ret.equals("error") && m_bSendServer && i <= 2; i++) {
					ret = ServerHelper.postScore(VERSION, sDevice, sImeMethod, m_sID, m_sLanguage, m_nScore);
				}
				
				if (ret.equals("old")) {
					sendDlg.dismiss();
					mHandler.sendEmptyMessageDelayed(MSG_OLD_VER, 50);
				} else if (ret.equals("error")) {
					sendDlg.dismiss();
					mHandler.sendEmptyMessageDelayed(MSG_SEND_RETRY, 50);
				} else if (ret.equals("success") || ret.indexOf('#') == 0){
					sendDlg.dismiss();
					Message msg = Message.obtain();
					msg.what = MSG_SHOW_SCORE;
					msg.obj = ret;
					mHandler.sendMessage(msg);
				} else {
					sendDlg.dismiss();
					Message msg = Message.obtain();
					msg.what = MSG_INVALID;
					msg.obj = ret;
					mHandler.sendMessageDelayed(msg, 50);
				}
			}
		}).start();
	}
	

	/**
	 * Returns a label and package pair for the first running service, in getRunningServices order,
	 * whose package matches an enabled input method. Both entries stay null when nothing matches.
	 * label[0] becomes "H/W" whenever a hardware keyboard is exposed, overriding the match.
	 */
	public static String[] getImeMethod(Context ctxt) {
		String[] label = new String[2];
	    ActivityManager am = (ActivityManager) ctxt.getSystemService(ACTIVITY_SERVICE);
        List<RunningServiceInfo> runservice = am.getRunningServices(Integer.MAX_VALUE);
        
        InputMethodManager imm = (InputMethodManager) ctxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledImes = imm.getEnabledInputMethodList();
        
        boolean isImeFound = false;
        
        for (int i = 0; i < runservice.size(); i++) {
            for (InputMethodInfo imi : enabledImes) {
                if (imi.getPackageName().equals(runservice.get(i).service.getPackageName())) {
                	isImeFound = true;
                    label[0] = imi.loadLabel(ctxt.getPackageManager())+"";
                    label[1] = imi.getPackageName();
                    break;
                }
            }
            if (isImeFound) { break; }
        }

        // 하드웨어 키보드 사용시
        Configuration config = ctxt.getResources().getConfiguration();
        boolean hardKeyboard = (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
        if (hardKeyboard) {
        	label[0] = "H/W";
        }
        
        return label;
	}
}
