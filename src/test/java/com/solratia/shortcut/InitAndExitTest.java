/*
 * Checks, under Robolectric, what the game's init call leaves behind and what its exit request
 * does. Each test starts the game through startGame, which runs initSSWAD and settles the
 * background work. It then reads the stored game id, the pinned home-screen shortcuts or the next
 * started activity. On exit, exitSSW starts the shortcut activity with quitActivity set rather
 * than finishing the game. That screen's buttons either send the game a CLEAR_TOP intent that
 * finishes it or open the game list.
 */
package com.solratia.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.renmevex.sswgame.MainActivity;
import com.renmevex.sswgame.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The game's init, its exit request and the exit screen. */
public class InitAndExitTest extends WebApiTest {
	/**
	 * Reads the id that init saved in the "ssw_shortcut" preferences, or null if no id was ever
	 * stored.
	 */
	private String storedGameId() {
		return app.getSharedPreferences("ssw_shortcut", 0).getString("ssw_shortcut_game_id", null);
	}

	@Test
	public void initStoresTheGameIdAndPinsOneShortcutForViewType2() {
		ActivityController<MainActivity> game = startGame("20001");
		assertEquals("20001", storedGameId());
		assertEquals(1, pinned().size());
		assertEquals("我的游戏", pinned().get(0).getShortLabel());
		assertEquals(SswShortcutActivity.class.getName(), pinned().get(0).getIntent().getComponent().getClassName());

		// A second init with the same id must not pin a duplicate shortcut; settle runs its
		// background work before the count is checked again.
		game.get().initSSWAD("20001", "我的游戏");
		settle();
		assertEquals(1, pinned().size());
	}

	@Test
	public void initPinsNoShortcutForAnotherViewTypeAnUnknownIdOrNoAnswer() {
		// All three inits share one app, so the final assertions cover each of them. Neither
		// 20003, nor 30000, nor 20001 with the server stopped pins anything, yet the last id is
		// still stored without an answer.
		startGame("20003");
		startGame("30000");
		api.stop();
		startGame("20001");
		assertEquals("20001", storedGameId());
		assertEquals(0, pinned().size());
	}

	/**
	 * The exit request is read from Robolectric's record of started activities, not from the
	 * game's own state.
	 */
	private Intent requestExit(MainActivity game) {
		game.exitSSW();
		return nextStartedActivity();
	}

	@Test
	public void exitRequestWithViewType2OpensTheExitScreen() {
		ActivityController<MainActivity> game = startGame("20001");
		Intent exit = requestExit(game.get());
		assertEquals(SswShortcutActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("quitActivity", false));
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void exitScreenClosesTheGameOrOpensTheGameList() {
		ActivityController<MainActivity> game = startGame("20001");
		Intent exitIntent = requestExit(game.get());
		// The exit screen is built with the exact intent that the game sent.
		SswShortcutActivity exit = open(SswShortcutActivity.class, exitIntent).get();
		assertEquals(View.GONE, exit.findViewById(R.id.ssw_more_spc).getVisibility());
		assertEquals(View.VISIBLE, exit.findViewById(R.id.ssw_go_market_spc).getVisibility());

		exit.findViewById(R.id.ssw_btn_exit).performClick();
		Intent back = nextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.isFinishing());
		// Robolectric does not deliver the CLEAR_TOP intent by itself, so newIntent hands it to
		// the running game, which must then finish.
		game.newIntent(back);
		assertTrue(game.get().isFinishing());

		// The first exit screen has already finished, so the same exit intent opens a second one
		// to test the other button.
		SswShortcutActivity again = open(SswShortcutActivity.class, exitIntent).get();
		again.findViewById(R.id.ssw_btn_go_market).performClick();
		assertEquals(SswGameListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
