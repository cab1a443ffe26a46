package com.renmevex.sswgame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.solratia.shortcut.WebApiTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, run by the README's start command only (it is not one of the tests): with the web
 * API stand-in up, launches the manifest's launcher activity as Android does, makes the Unity game's
 * start-up call, lets the background work finish and prints what came out.
 */
public class Start extends WebApiTest {
	@Test
	public void start() throws Exception {
		// The activity is taken from the manifest's launcher entry rather than named here, so this
		// follows any change to the manifest.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launched = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		((MainActivity) launched).initSSWAD(System.getProperty("game.id", "20001"), System.getProperty("game.name", "我的游戏"));
		// Lets the background work finish before anything is printed.
		settle();
		System.out.println("launched: " + launched.getClass().getName());
		// Shows whether the start-up call stored the game id.
		System.out.println("game id stored: " + app.getSharedPreferences("ssw_shortcut", 0).getString("ssw_shortcut_game_id", null));
		for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
			System.out.println("shortcut pinned: " + shortcut.getShortLabel() + " -> " + shortcut.getIntent().getComponent().getClassName());
		}
	}
}
