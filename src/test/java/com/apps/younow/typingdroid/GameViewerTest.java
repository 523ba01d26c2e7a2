/*
 * Drives the GameViewer activity through whole games: start() builds it and answers the
 * first-start dialog, plainWord() waits for a word cell with no effect, and type() submits that
 * word through the input field. The tests then check the score, cells that expire, Game Over, the
 * high score kept for each language, level clear and its bonus, the help page, and pausing.
 * Whether the first-start dialog appears depends on the "game_start" flag in the CONFIG
 * preferences, which carries over between starts in one test. ScoreUploadTest reuses start() and
 * the static helpers, so their behaviour must stay stable.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.apps.younow.typingdroid.helper.GameText;
import com.apps.younow.typingdroid.helper.GameView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameViewerTest extends AppTest {
	/**
	 * Set by start() and reassigned directly in leavingPausesAndResumeGoesOn, so a test can later
	 * pause or resume the same activity; each start replaces the previous one.
	 */
	ActivityController<GameViewer> controller;

	/** Starts the game as the app does and, on the first start, presses Continue. */
	GameViewer start() {
		// Read before the activity is built, because the dialog check below depends on the flag as
		// it was at launch; a missing key counts as a first start.
		boolean first = ctxt.getSharedPreferences("CONFIG", 0).getBoolean("game_start", true);
		controller = Robolectric.buildActivity(GameViewer.class).setup();
		if (first) {
			assertEquals(ctxt.getString(R.string.first_game_title), title(dialog()));
			// Continue is the positive button; the tests that wait for words rely on play having
			// started here.
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
		}
		return controller.get();
	}

	/** Waits for a word that sets off no effect and returns its cell. */
	static GameView plainWord(GameViewer game) {
		// Polls up to 100 times with 100 ms of idle time each, about 10 s in all. A timer above
		// 9000 picks a fresh word, so its points (timer / 200) are at least 45 (9001 / 200 = 45
		// with integer division).
		for (int t = 0; t < 100; t++) {
			for (GameView cell : game.m_atom)
				if (cell.isActive() && !cell.m_bSpecial && cell.m_nTimer > 9000) return cell;
			idle(100);
		}
		throw new AssertionError("no word came");
	}

	static void type(GameViewer game, String word) {
		// The word is followed by a space, as every test here submits it; setText replaces
		// whatever the field held before.
		game.m_vUserText.setText(word + " ");
	}

	/** Clears one word, then lets the others expire until Game Over. */
	static int playToGameOver(GameViewer game) {
		GameView cell = plainWord(game);
		// Taken from the timer before typing, so the expected points match the moment of the
		// clear; for example a timer of 9400 gives 47.
		int points = cell.m_nTimer / 200;
		type(game, cell.m_sOriText);
		assertEquals(points, game.m_nScore);
		// Allows up to 120 s of idle time for the words left on the board to expire; the loop
		// stops early once the Game Over dialog shows.
		for (int t = 0; t < 120 && !"Game Over".equals(title(dialog())); t++)
			idle(1000);
		assertEquals("Game Over", title(dialog()));
		return points;
	}

	@Test
	public void typedWordsScoreAndThirdDeadCellEndsTheGame() {
		GameViewer game = start();
		GameView cell = plainWord(game);
		int points = cell.m_nTimer / 200;
		type(game, cell.m_sOriText);
		assertFalse(cell.isActive());
		assertEquals("Score : " + points, ((TextView) game.findViewById(R.id.game_score)).getText().toString());

		int words = game.m_nWords;
		// A word that no cell holds must change neither the score nor the word count.
		type(game, "없는낱말");
		assertEquals(points, game.m_nScore);
		assertEquals(words, game.m_nWords);

		while (game.m_nDeads < 2) idle(100);
		assertNotEquals("Game Over", title(dialog()));
		while (game.m_nDeads < 3) idle(100);
		// The extra idle gives the Game Over dialog time to show after the third death.
		idle(100);
		assertEquals("Game Over", title(dialog()));
	}

	@Test
	public void gameOverKeepsTheHighScorePerLanguage() {
		int points = playToGameOver(start());
		// With no language set, the best score is stored under highscore0 in CONFIG.
		assertEquals(points, ctxt.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("highscore0", 0));

		GameViewer next = start();
		// The default language draws its words from the Korean list.
		assertTrue(Arrays.asList(GameText.KOR_TEXT).contains(plainWord(next).m_sOriText));
		next.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(next.MENU_SCORE));
		idle(10);
		assertEquals(ctxt.getString(R.string.game_highscore) + " : " + points, title(dialog()));

		// GAME_LANGUAGE "1" switches to the English list, whose high score is kept apart and so
		// starts at 0.
		PreferenceManager.getDefaultSharedPreferences(ctxt).edit().putString("GAME_LANGUAGE", "1").commit();
		GameViewer english = start();
		assertEquals(0, english.m_nHighScore);
		assertTrue(Arrays.asList(GameText.ENG_TEXT).contains(plainWord(english).m_sOriText));
	}

	@Test
	public void twentyFiveWordsClearTheLevel() {
		GameViewer game = start();
		// Every 300 ms, types each active word until a Level dialog appears; the inner check stops
		// typing once the dialog is up, so no word is scored after the level ends.
		while (!title(dialog()).startsWith("Level")) {
			idle(300);
			boolean typed = false;
			for (GameView cell : game.m_atom) {
				if (cell.isActive() && !title(dialog()).startsWith("Level")) {
					type(game, cell.m_sOriText);
					typed = true;
				}
			}
			// When no cell was active, "x" is typed instead.
			if (!typed) type(game, "x");
			assertNotEquals("Game Over", title(dialog()));
		}
		assertEquals("Level 1 Clear", title(dialog()));
		assertTrue(message(dialog()).contains("Level Bonus : 100"));
		// The score is read before Continue so that the check below proves the 100-point bonus is
		// added only when the dialog is closed.
		int score = game.m_nScore;
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(score + 100, game.m_nScore);
		assertEquals(2, game.m_nLevel);
		// After 3 s of level 2, at least one word must have been counted.
		idle(3000);
		assertTrue(game.m_nWords > 0);
	}

	@Test
	public void helpShowsTheRulesPage() throws Exception {
		Robolectric.buildActivity(GameViewer.class).setup();
		// The negative button of the first-start dialog opens the help.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ctxt.getString(R.string.help), title(dialog()));
		WebView page = (WebView) shadowOf(dialog()).getView();
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// Fails with an exception if the help.html asset is absent from the build.
		ctxt.getAssets().open("help.html").close();
	}

	@Test
	public void wordsLeftToExpireStillEndTheLevel() {
		GameViewer game = start();
		plainWord(game);
		// As when an effect has put more words on the board than the level still needs.
		game.m_nLevelCount = game.LEVEL_COUNT;
		for (int t = 0; t < 30 && !title(dialog()).startsWith("Level"); t++)
			idle(1000);
		assertEquals("Level 1 Clear", title(dialog()));
	}

	@Test
	public void leavingPausesAndResumeGoesOn() {
		controller = Robolectric.buildActivity(GameViewer.class).setup();
		GameViewer game = controller.get();
		// Back on the first-start dialog starts the game as Continue does.
		dialog().onBackPressed();
		GameView cell = plainWord(game);
		// While paused, a cell's timer must stay the same across 2 s of idle time.
		controller.pause();
		int timer = cell.m_nTimer;
		idle(2000);
		assertEquals(timer, cell.m_nTimer);

		controller.resume();
		// Resuming shows a pause dialog; play goes on only after its positive button.
		assertEquals(ctxt.getString(R.string.pause), title(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		idle(1000);
		assertTrue(cell.m_nTimer < timer);

		// Pressing back on the pause dialog must also resume play.
		controller.pause().resume();
		timer = cell.m_nTimer;
		dialog().onBackPressed();
		idle(1000);
		assertTrue(cell.m_nTimer < timer);
	}
}
