/*
 * Checks the screen that the pinned shortcut opens. It pages the games the server lists for a game
 * id into grids, and it shows the same list from its cache once the server stops. A tap on a game
 * launches, installs or downloads that game. The helpers dig each page's GridView out of the
 * ViewPager's fragments and read the App items bound to it. Each test opens the screen through
 * openFromShortcut, so the init and its shortcut always come first.
 */
package com.solratia.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renmevex.sswgame.R;
import com.solratia.ad.bean.App;
import com.solratia.shortcut.util.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The shortcut screen and a tap on one of its games. */
public class ShortcutScreenTest extends WebApiTest {
	/**
	 * The names for game 20001 across all pages, in order: ten games, eight on the first page and
	 * the other two after it.
	 */
	private static final List<String> GAMES_OF_20001 = Arrays.asList(
			"消除1", "消除2", "消除3", "消除4", "跑酷1", "跑酷2", "跑酷3", "象棋1", "象棋2", "消除5");

	/**
	 * The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form. A page
	 * the pager has not created yet has no fragment, and the lookup then throws.
	 */
	private static GridView page(SswShortcutActivity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		return (GridView) ((ViewGroup) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView()).getChildAt(0);
	}

	private static List<String> shownGames(SswShortcutActivity screen) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount(); p++) {
			GridView page = page(screen, p);
			for (int i = 0; i < page.getCount(); i++) {
				names.add(((App) page.getItemAtPosition(i)).getGame_name());
			}
		}
		return names;
	}

	private static void tap(GridView page, int position) {
		// The item's own view is passed along with its position, and the position also serves as
		// the row id.
		page.performItemClick(page.getChildAt(position), position, position);
	}

	@Test
	public void shortcutScreenShowsTheGamesOfItsGameIdFromTheServerOrTheCache() {
		SswShortcutActivity screen = openFromShortcut("20001");
		// The screen hands its game id to the service it starts; createStartedService takes that
		// intent and creates the service with it.
		assertEquals("20001", createStartedService().getStringExtra("game_id"));
		assertEquals("1", SswShortcutActivity.download_type);
		assertEquals(GAMES_OF_20001, shownGames(screen));
		assertEquals(8, page(screen, 0).getCount());
		assertEquals("消除1", ((TextView) page(screen, 0).getChildAt(0).findViewById(R.id.item_app_name)).getText());

		// The reopened screen can only show the same ten games if the first open cached the list.
		api.stop();
		SswShortcutActivity offline = open(SswShortcutActivity.class, screen.getIntent()).get();
		assertEquals(GAMES_OF_20001, shownGames(offline));
		offline.findViewById(R.id.ssw_shortcut_more).performClick();
		assertEquals(SswGameListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutScreenShowsNoGamesWhenTheServerIsDownWithoutACache() {
		startGame("20001");
		// Only the init ran before the server stopped, so the shortcut screen never received a
		// list to cache and its pager gets no adapter.
		api.stop();
		SswShortcutActivity screen = open(SswShortcutActivity.class, pinned().get(0).getIntent()).get();
		assertNull(((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter());
	}

	@Test
	public void tappingAGameLaunchesItInstallsItsApkOrDownloadsIt() throws Exception {
		SswShortcutActivity screen = openFromShortcut("20001");
		createStartedService();
		GridView page = page(screen, 0);

		install("com.example.game101");
		tap(page, 0);
		assertEquals("com.example.game101", nextStartedActivity().getComponent().getPackageName());

		File apk = downloaded("com.example.game102");
		tap(page, 1);
		Intent installer = nextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// The third game is neither installed nor downloaded, so no activity starts and one
		// download is queued. Its URL is built from the game id, the MD5 of user_id and the game's
		// gb_id. Its destination is "<package>.apk" in the same ads folder.
		tap(page, 2);
		assertNull(nextStartedActivity());
		assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
		DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
		assertEquals("https://api.gamebox.example/api/get_gb_download_url/game_id/20001/user_oid/"
				+ MD5.md5(SswShortcutActivity.user_id) + "/gb_id/103", shadowOf(request).getUri().toString());
		assertEquals(Uri.fromFile(new File(apk.getParentFile(), "com.example.game103.apk")), shadowOf(request).getDestination());
		assertEquals("消除3", shadowOf(request).getTitle());
	}

	@Test
	public void withAnotherDownloadTypeATapOpensTheDownloadUrlInTheBrowser() {
		SswShortcutActivity screen = openFromShortcut("20002");
		assertEquals("0", SswShortcutActivity.download_type);
		tap(page(screen, 0), 0);
		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://api.gamebox.example/api/get_gb_download_url/game_id/20002/user_oid/"
				+ MD5.md5(SswShortcutActivity.user_id) + "/gb_id/129", browser.getDataString());
	}
}
