/*
 * Reaches Game Over with GameViewerTest's helpers and presses Upload. It then checks which IDs
 * enable Submit, and checks the rank and list the server returns. Other tests check the high-score
 * menu's list for the current language, the retry dialog when no server is running, and the
 * old-version dialog from a server that refuses the client's version.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.younow.typingdroid.helper.DataModel;
import com.apps.younow.typingdroid.helper.ServerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ScoreUploadTest extends AppTest {

	/** Plays a game to Game Over and presses Upload; returns the game. */
	GameViewer gameOverThenUpload() {
		// A fresh GameViewerTest has no context of its own, and start() reads the preferences
		// through it, so it is handed this test's ctxt.
		GameViewerTest play = new GameViewerTest();
		play.ctxt = ctxt;
		GameViewer game = play.start();
		GameViewerTest.playToGameOver(game);
		// Idles before pressing, so the button below is clicked on the Game Over dialog.
		idle(1500);
		// On the Game Over dialog the negative button is Upload.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		return game;
	}

	/** Types the ID into the upload dialog and tells whether Submit is on. */
	static boolean submitOnFor(String id) {
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.dialog_server_id)).setText(id);
		// In the upload dialog, Submit is the negative button.
		return dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled();
	}

	@Test
	public void uploadShowsTheRankAndTheList() throws Exception {
		startServer(1);
		GameViewer game = gameOverThenUpload();
		// An empty ID, a blank one and one with Hangul in it must each keep Submit off.
		assertFalse(submitOnFor(""));
		assertFalse(submitOnFor("   "));
		assertFalse(submitOnFor("한글id"));
		assertTrue(submitOnFor("tester"));
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// The accepted ID is saved under USERID in CONFIG.
		assertEquals("tester", ctxt.getSharedPreferences("CONFIG", 0).getString("USERID", ""));

		waitFor(() -> shadowOf(dialog()).getView() != null && shadowOf(dialog()).getView().findViewById(R.id.score_list) != null);
		View view = shadowOf(dialog()).getView();
		assertEquals("Your Rank : #1", ((TextView) view.findViewById(R.id.score_rank)).getText().toString());
		ListView list = (ListView) view.findViewById(R.id.score_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		DataModel row = (DataModel) list.getAdapter().getItem(0);
		assertEquals("tester", row.m_sUserID);
		// The game score is carried in the row's typing-time field.
		assertEquals(game.m_nScore, row.m_nTypingTime);
	}

	@Test
	public void highScoreMenuListsTheLanguageBestFirst() throws Exception {
		startServer(1);
		String[] keyboard = GameViewer.getImeMethod(ctxt);
		// Each post ranks #1: 30 beats 10 in language 0, and the English score is ranked only
		// against language 1.
		assertEquals("#1", ServerHelper.postScore(20, Build.MODEL, keyboard, "low", "0", 10));
		assertEquals("#1", ServerHelper.postScore(20, Build.MODEL, keyboard, "high", "0", 30));
		assertEquals("#1", ServerHelper.postScore(20, Build.MODEL, keyboard, "english", "1", 50));

		GameViewer game = Robolectric.buildActivity(GameViewer.class).setup().get();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		game.onOptionsItemSelected(new RoboMenuItem(game.MENU_SCORE));
		idle(10);
		ListView list = (ListView) shadowOf(dialog()).getView().findViewById(R.id.score_list);
		// Only the two language-0 scores are listed, with the higher one first and the other
		// ranked 2.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("high", ((DataModel) list.getAdapter().getItem(0)).m_sUserID);
		assertEquals("2", ((DataModel) list.getAdapter().getItem(1)).m_sRank);
	}

	@Test
	public void unreachableServerOffersRetryAndOldVersionIsTold() throws Exception {
		// With no server started, the upload must end in the retry dialog.
		gameOverThenUpload();
		submitOnFor("tester");
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> title(dialog()).equals(ctxt.getString(R.string.retry)));

		// Retrying against a server started with 99 must bring up the old-version dialog.
		startServer(99);
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> title(dialog()).equals(ctxt.getString(R.string.oldver)));
	}
}
