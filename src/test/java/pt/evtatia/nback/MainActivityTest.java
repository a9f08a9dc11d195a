/*
 * Drives MainActivity through Robolectric as a player would: clicks go through performClick, and
 * the paused main looper is advanced by each game's tick time so the game's delayed work runs.
 * play and start set which game is running and begin recording it. tick and record read the lit
 * cell, and in dual mode its colour, into shown. matches compares the last entry with the one N
 * back, and playUntil and startUntilFirstMatch use that to tap or withhold taps. The dual and n
 * fields must match the menu setting before play is called, since they pick the view ids, the tick
 * length and the comparisons.
 */
package pt.evtatia.nback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job through MainActivity as the app joins it. The games draw their cells at random, so the
 * tests read the lit cell (and its colour) off the grid and tap as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * CELL and COLOUR index the two slots of each shown entry and of the array matches returns;
	 * DEFAULT is the background colour lit treats as an unlit cell.
	 */
	private static final int CELL = 0, COLOUR = 1, DEFAULT = 0xff2196f3;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * dual and n are set only by play and then kept across retries, so a retried game must be the
	 * same mode and N.
	 */
	private boolean dual;
	private int n;
	/** Cell (0 to 8) and colour of every tick shown in the running game. */
	private final List<int[]> shown = new ArrayList<>();

	@Before
	public void launch() {
		// setup runs create, start and resume, and idle(0) then runs what those posted so the menu
		// is filled in before any test reads it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(0);
	}

	@Test
	public void launchShowsTheMenuAndKeepsTheScreenOn() {
		assertMenu("Simple", "N = 1", "BEST SCORE: 0");
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void modeArrowsToggleSimpleAndDualWithTheirBestScore() {
		// The score is written before startMenu so the menu reloads it; the Dual arrow then shows
		// 4 for N = 1.
		activity.getSharedPreferences("BestScores", Context.MODE_PRIVATE).edit().putInt("bestscore_dual_1", 4).commit();
		activity.startMenu();
		idle(0);
		click(R.id.menu_nbackmode_next);
		assertMenu("Dual", "N = 1", "BEST SCORE: 4");
		click(R.id.menu_nbackmode_previous);
		assertMenu("Simple", "N = 1", "BEST SCORE: 0");
	}

	@Test
	public void levelArrowsWrapBetweenOneAndTenWithTheirBestScore() {
		activity.getSharedPreferences("BestScores", Context.MODE_PRIVATE).edit().putInt("bestscore_single_10", 7).commit();
		activity.startMenu();
		idle(0);
		// Previous from N = 1 wraps to 10, and next from 10 wraps back to 1.
		click(R.id.menu_nbacknumber_previous);
		assertMenu("Simple", "N = 10", "BEST SCORE: 7");
		click(R.id.menu_nbacknumber_next);
		assertMenu("Simple", "N = 1", "BEST SCORE: 0");
	}

	@Test
	public void playStartsTheChosenGame() {
		click(R.id.menu_nbacknumber_next);
		click(R.id.menu_play);
		assertEquals("Simple 2-back", text(R.id.fragment_nback_startgame_gametype));
		// Going back to the menu keeps N = 2, so only the mode changes before the second Play.
		activity.startMenu();
		idle(0);
		click(R.id.menu_nbackmode_next);
		click(R.id.menu_play);
		assertEquals("Dual 2-back", text(R.id.fragment_dualnback_startgame_gametype));
	}

	@Test
	public void simpleGameScoresAMatchOnceAndEndsOnAWrongTap() {
		play(false, 1);
		tap(CELL);
		assertNull("a tap before N + 1 cells does nothing", gameOver());
		playUntil(CELL, true);
		int score = score();
		// The second tap on the same tick must not score again, so the score rises by exactly one.
		tap(CELL);
		tap(CELL);
		assertEquals(score + 1, score());
		playUntil(CELL, false);
		score = score();
		tap(CELL);
		// This is the first game with an empty store, so the best score equals the score.
		assertGameOver("Simple 1-Back", "Score: " + score, "Best Score: " + score);
		assertEquals(score, activity.getSharedPreferences("BestScores", Context.MODE_PRIVATE).getInt("bestscore_single_1", 0));
		click(R.id.fragment_gameover_menubutton);
		assertNull(gameOver());
		assertMenu("Simple", "N = 1", "BEST SCORE: " + score);
	}

	@Test
	public void anUntappedMatchEndsTheGameAtTheNextTick() {
		play(false, 1);
		playUntil(CELL, true);
		int score = score();
		tick();
		assertEquals("Score: " + score, text(R.id.fragment_gameover_score));
		click(R.id.fragment_gameover_retrybutton);
		start();
		startUntilFirstMatch(CELL);
		tick();
		assertNotNull("the first match left untapped ends the game", gameOver());
	}

	@Test
	public void dualGameScoresCellAndColourMatchesOnceAndEndsOnAnUntappedColour() {
		click(R.id.menu_nbackmode_next);
		play(true, 1);
		playUntil(COLOUR, true);
		int score = score();
		tap(COLOUR);
		tap(COLOUR);
		assertEquals(score + 1, score());
		playUntil(CELL, true);
		score = score();
		tap(CELL);
		tap(CELL);
		assertEquals(score + 1, score());
		playUntil(COLOUR, true);
		score = score();
		tick();
		assertGameOver("Dual 1-Back", "Score: " + score, "Best Score: " + score);
		for (int kind = CELL; kind <= COLOUR; kind++) {
			click(R.id.fragment_gameover_retrybutton);
			start();
			startUntilFirstMatch(kind);
			tick();
			assertNotNull("the first match left untapped ends the game", gameOver());
		}
	}

	@Test
	public void menuAfterADualThreeBackGameShowsWhatPlayStarts() {
		// With two modes, previous from Simple lands on Dual just as next would.
		click(R.id.menu_nbackmode_previous);
		click(R.id.menu_nbacknumber_next);
		click(R.id.menu_nbacknumber_next);
		play(true, 3);
		playUntil(COLOUR, true);
		tap(COLOUR);
		playUntil(CELL, false);
		int score = score();
		tap(CELL);
		assertEquals(score, activity.getSharedPreferences("BestScores", Context.MODE_PRIVATE).getInt("bestscore_dual_3", 0));
		click(R.id.fragment_gameover_menubutton);
		assertMenu("Dual", "N = 3", "BEST SCORE: " + score);
		click(R.id.menu_play);
		assertEquals("Dual 3-back", text(R.id.fragment_dualnback_startgame_gametype));
	}

	@Test
	public void retryStartsTheSameGameAndEveryThirdGameOverShowsTheInterstitial() {
		play(false, 1);
		for (int game = 1; game <= 3; game++) {
			assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
			playUntil(CELL, false);
			tap(CELL);
			assertNotNull(gameOver());
			click(R.id.fragment_gameover_retrybutton);
			assertNull(gameOver());
			// Retry goes back to the start screen of the same game, not straight into play, so
			// start is pressed again.
			assertEquals("Simple 1-back", text(R.id.fragment_nback_startgame_gametype));
			start();
		}
		// After the first and second game over nothing is logged under the tag; after the third
		// there is one line.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void rateOpensTheStorePage() {
		ArrayList<View> rate = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(rate, "Rate", View.FIND_VIEWS_WITH_TEXT);
		rate.get(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=pt.evtatia.memorynback", intent.getDataString());
	}

	@Test
	public void aPausedGameTicksNoMore() {
		play(false, 1);
		controller.pause();
		// 1750 ms is one simple tick, so an unpaused game would have lit a cell by now.
		idle(1750);
		assertEquals("no cell is lit at the next tick's time", -1, lit());
		controller.resume();
		activity.startMenu();
		idle(0);
		click(R.id.menu_nbackmode_next);
		play(true, 1);
		controller.pause();
		idle(2000);
		assertEquals("no cell is lit at the next tick's time", -1, lit());
	}

	/** Presses Play and Start; dual and n say which game the menu is set to. */
	private void play(boolean dual, int n) {
		this.dual = dual;
		this.n = n;
		click(R.id.menu_play);
		start();
	}

	private void start() {
		shown.clear();
		// record right after the click reads the cell the game lit at start, so shown begins with
		// the first cell.
		click(dual ? R.id.fragment_dualnback_startgame_startbutton : R.id.fragment_nback_startgame_startbutton);
		record();
	}

	/**
	 * Ends and starts games again until the first cell that can match, the (N + 1)th, is a match
	 * of the kind asked for; that one is left untapped and a match of the other kind is tapped.
	 */
	private void startUntilFirstMatch(int kind) {
		while (true) {
			// With N = 1 this ticks until two cells are shown, the first point where matches can
			// report a match.
			while (shown.size() <= n) {
				tick();
			}
			boolean[] m = matches();
			if (m[kind]) {
				if (m[1 - kind]) {
					tap(1 - kind);
				}
				return;
			}
			// The kind was not a match here, so this tap is wrong and ends the game, which makes
			// the retry button available.
			tap(kind);
			click(R.id.fragment_gameover_retrybutton);
			start();
		}
	}

	/**
	 * Ticks on, tapping every match, until the lit cell is (match) or is not (!match) a match of
	 * the kind asked for after more than N + 1 cells; that one is left untapped.
	 */
	private void playUntil(int kind, boolean match) {
		while (true) {
			tick();
			boolean[] m = matches();
			// More than N + 1 cells skips the first cell that can match; startUntilFirstMatch
			// covers that one. With N = 1 the third cell is the earliest that can stop the loop.
			if (shown.size() > n + 1 && m[kind] == match) {
				if (m[1 - kind]) {
					tap(1 - kind);
				}
				return;
			}
			// Every match not stopping the loop is tapped, or an untapped match would end the game
			// at the next tick.
			for (int k = CELL; k <= COLOUR; k++) {
				if (m[k]) {
					tap(k);
				}
			}
		}
	}

	private boolean[] matches() {
		boolean[] m = new boolean[2];
		int last = shown.size() - 1;
		// In simple mode only CELL is compared, so m[COLOUR] stays false and the COLOUR slot of 0
		// is never read.
		for (int k = CELL; dual ? k <= COLOUR : k == CELL; k++) {
			// last >= n needs N + 1 entries; with N = 1 and two shown, entry 1 is compared with
			// entry 0.
			m[k] = last >= n && shown.get(last)[k] == shown.get(last - n)[k];
		}
		return m;
	}

	private void tick() {
		idle(dual ? 2000 : 1750);
		record();
	}

	private void record() {
		int cell = lit();
		assertTrue("a cell is lit", cell >= 0);
		// Simple games store colour 0, as they have no colour to match.
		shown.add(new int[] {cell, dual ? colour(cell) : 0});
	}

	/** The cell not in the default colour, or -1. */
	private int lit() {
		for (int cell = 0; cell < 9; cell++) {
			if (colour(cell) != DEFAULT) {
				return cell;
			}
		}
		return -1;
	}

	private int colour(int cell) {
		ViewGroup grid = (ViewGroup) activity.findViewById(dual ? R.id.fragment_dualnback_grid : R.id.fragment_nback_grid);
		// The grid holds three rows of three; cell 5 is row 5 / 3 = 1, column 5 % 3 = 2.
		View view = ((ViewGroup) grid.getChildAt(cell / 3)).getChildAt(cell % 3);
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private void tap(int kind) {
		// In simple mode a CELL tap clicks fragment_nback_colorbutton, the only match button that
		// screen has.
		click(kind == COLOUR ? R.id.fragment_dualnback_colorbutton
				: dual ? R.id.fragment_dualnback_cellbutton : R.id.fragment_nback_colorbutton);
	}

	private int score() {
		return Integer.parseInt(text(dual ? R.id.fragment_dualnback_score : R.id.fragment_nback_score));
	}

	private View gameOver() {
		return activity.findViewById(R.id.fragment_gameover_gametype);
	}

	private void assertGameOver(String title, String score, String bestScore) {
		assertEquals(title, text(R.id.fragment_gameover_gametype));
		assertEquals(score, text(R.id.fragment_gameover_score));
		assertEquals(bestScore, text(R.id.fragment_gameover_bestscore));
	}

	private void assertMenu(String mode, String level, String bestScore) {
		assertEquals(mode, text(R.id.menu_nbackmode));
		assertEquals(level, text(R.id.menu_nbacknumber));
		assertEquals(bestScore, text(R.id.best_score));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void idle(long millis) {
		// idleFor moves the looper clock on and runs the tasks due within that span; idle(0) runs
		// only tasks already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
