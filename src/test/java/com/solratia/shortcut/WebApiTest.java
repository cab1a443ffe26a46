package com.solratia.shortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;

import com.renmevex.sswgame.MainActivity;
import com.solratia.shortcut.service.SswShortCutService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webapi.ApiServer;

/** Runs the app against the web API stand-in, with the background work run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebApiTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final PausedExecutorService tasks = new PausedExecutorService();
	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		// AsyncTasks now queue on the paused executor, so no background work runs until settle()
		// is called.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The map is static, so without this a download from an earlier test in the same JVM would
		// carry over.
		SswShortCutService.downLoad_position_map.clear(); // a new process starts with no downloads
		// Reads the http.proxyPort and api.catalogue system properties, so both must be set for
		// every test.
		api = ApiServer.start();
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Runs the queued background work and what it posts to the UI thread, until none is left. */
	protected void settle() {
		// The looper idles at least once even when no task is queued, and UI work that queues new
		// tasks is run in turn.
		do {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.hasQueuedTasks());
	}

	/** The game's start: Android launches the game activity, then the game makes its init call. */
	protected ActivityController<MainActivity> startGame(String gameId) {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		game.get().initSSWAD(gameId, "我的游戏");
		settle();
		return game;
	}

	protected List<ShortcutInfo> pinned() {
		return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
	}

	/** Opens an activity with the intent that the app or the launcher sends. */
	protected <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
		settle();
		return screen;
	}

	/** The game's init with this id, then the shortcut screen as its home-screen shortcut opens it. */
	protected SswShortcutActivity openFromShortcut(String gameId) {
		startGame(gameId);
		// Takes the first pinned shortcut, so it fails unless the init pinned one.
		return open(SswShortcutActivity.class, pinned().get(0).getIntent()).get();
	}

	/** Android creates the service that the app started, with the intent it was started with. */
	protected Intent createStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Robolectric only records startService, so the service is created and started by hand
		// here: flags 0, start id 1.
		Robolectric.buildService(SswShortCutService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	protected Intent nextStartedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void install(String packname) throws Exception {
		ComponentName main = new ComponentName(packname, packname + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER activity lets the package manager give a launch intent for this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** An apk already in the download folder. */
	protected static File downloaded(String packname) throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "ads/" + packname + ".apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
		return apk;
	}
}
