/*
 * Robolectric tests of the game list reached through the shortcut screen's more button, run
 * against the web API that the WebApiTest base class provides. Helpers open the list and find the
 * tab strip, a category fragment by its FragmentPagerAdapter tag, its ListView rows and each row's
 * download button. They read game names from the rows' DownloadInfo items. The tests cover tabs,
 * offline caching, paging at the list end, the back key, and the download button through queueing,
 * opening, installing and the finished-download broadcast.
 */
package com.solratia.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.sswgame.R;
import com.s.fragment.Fr_Home_main;
import com.solratia.ad.bean.DownloadInfo;
import com.solratia.shortcut.service.SswShortCutService;
import com.solratia.shortcut.util.MD5;
import com.solratia.shortcut.view.CircularProgressButton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import webapi.ApiServer;

/** The game list, a category list, its download button and the download's end. */
public class GameListTest extends WebApiTest {
	/** The intent with which the shortcut screen's "more" opens the game list, with the service that screen started. */
	private Intent gameListIntent() {
		// Game id 20001 matches the id inside the expected download URLs.
		SswShortcutActivity screen = openFromShortcut("20001");
		// Creating the service sets the DownloadManager handle that queueing needs, so download
		// tests depend on going through here.
		createStartedService();
		screen.findViewById(R.id.ssw_shortcut_more).performClick();
		// Robolectric only records the started intent, which callers then use to build the list
		// activity.
		return nextStartedActivity();
	}

	private ActivityController<SswGameListActivity> openGameList() {
		return open(SswGameListActivity.class, gameListIntent());
	}

	private static ViewGroup tabStrip(SswGameListActivity list) {
		// The strip's only direct child is the LinearLayout its constructor adds, whose children
		// are the tab TextViews.
		return (ViewGroup) ((ViewGroup) list.findViewById(R.id.tabs)).getChildAt(0);
	}

	private static List<String> tabs(SswGameListActivity list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabStrip(list).getChildCount(); i++) {
			names.add(((TextView) tabStrip(list).getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static Fr_Home_main category(SswGameListActivity list, int position) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>; the
		// result is null for a page not yet created.
		return (Fr_Home_main) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static ListView rows(Fr_Home_main category) {
		return (ListView) category.getView().findViewById(R.id.list_view);
	}

	private static List<String> games(ListView rows) {
		List<String> names = new ArrayList<String>();
		// Footer rows are skipped since they are not DownloadInfo items; the end-of-list message
		// sits in one.
		for (int i = 0; i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			names.add(((DownloadInfo) rows.getItemAtPosition(i)).getCat().getGame_name());
		}
		return names;
	}

	private static List<String> games(String name, int to) {
		List<String> names = new ArrayList<String>();
		// For example, (象棋, 3) gives 象棋1, 象棋2, 象棋3.
		for (int i = 1; i <= to; i++) {
			names.add(name + i);
		}
		return names;
	}

	private static CircularProgressButton button(ListView rows, int position) {
		// getChildAt counts visible rows, so the index equals the adapter position only while the
		// list is at its top.
		return (CircularProgressButton) rows.getChildAt(position).findViewById(R.id.progressbtn);
	}

	/** The user scrolls to the end: the list reports the scroll's end to its listener, the category fragment. */
	private void scrollToEnd(Fr_Home_main category) {
		ListView rows = rows(category);
		// Selecting the last position, footer included, and idling lays the list out with its end
		// visible, which the end-of-list check needs.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Called directly because a selection alone produces no scroll-state change.
		category.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Counted before the background work runs so the check after it can show nothing was added
		// off the UI thread.
		int shown = rows.getAdapter().getCount();
		tasks.runAll();
		assertEquals(shown, rows.getAdapter().getCount()); // the next page reaches the list on the UI thread alone
		settle();
	}

	private static String downloadUrl(String gbId) {
		// Must build the same URL as SswShortCutService.downloadUrl for game 20001, with the user
		// id hashed by MD5.
		return "https://api.gamebox.example/api/get_gb_download_url/game_id/20001/user_oid/"
				+ MD5.md5(SswGameListActivity.user_id) + "/gb_id/" + gbId;
	}

	@Test
	public void gameListShowsOneTabPerCategoryEachWithItsCategoryList() {
		SswGameListActivity list = openGameList().get();
		// One tab per category, titled in this order.
		assertEquals(Arrays.asList("休闲", "动作", "棋牌"), tabs(list));

		// The click goes through PagerSlidingTabStrip's handler to the pager, whose selection
		// event then recolors the tabs.
		tabStrip(list).getChildAt(2).performClick();
		settle();
		assertEquals(2, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
		assertNotEquals(((TextView) tabStrip(list).getChildAt(0)).getCurrentTextColor(),
				((TextView) tabStrip(list).getChildAt(2)).getCurrentTextColor());
		// Category 2 holds exactly three games.
		assertEquals(games("象棋", 3), games(rows(category(list, 2))));
	}

	@Test
	public void tabsAndFirstPagesComeFromTheCacheWhenTheServerIsDown() {
		// The first opening is made online and leaves the cache that the second, made after
		// stopping the API, must read.
		SswGameListActivity online = openGameList().get();
		api.stop();
		// Reusing the intent gives the offline list the same game and user.
		SswGameListActivity offline = open(SswGameListActivity.class, online.getIntent()).get();
		assertEquals(Arrays.asList("休闲", "动作", "棋牌"), tabs(offline));
		// Only the first page, 20 games, is expected from the cache.
		assertEquals(games("消除", 20), games(rows(category(offline, 0))));
	}

	@Test
	public void noTabsWhenTheServerIsDownWithoutACache() {
		// No list was opened before the API stops, so there is no cache, and no service is started
		// here.
		SswShortcutActivity screen = openFromShortcut("20001");
		api.stop();
		screen.findViewById(R.id.ssw_shortcut_more).performClick();
		SswGameListActivity list = open(SswGameListActivity.class, nextStartedActivity()).get();
		assertEquals(0, tabs(list).size());
		// Without categories the pager gets no adapter at all.
		assertNull(((ViewPager) list.findViewById(R.id.pager)).getAdapter());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheGameList() {
		SswGameListActivity list = openGameList().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// No time passes between the two presses, so the second falls within the two seconds.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(list.isFinishing());
	}

	@Test
	public void categoryListShowsTwentyGamesAPageAndLoadsTheNextAtTheEnd() {
		Fr_Home_main category = category(openGameList().get(), 0);
		ListView rows = rows(category);
		// The first page holds 20 games.
		assertEquals(games("消除", 20), games(rows));
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals("消除1", ((TextView) row.findViewById(R.id.item_app_name)).getText().toString());
		// The row joins install count and size into one line.
		assertEquals("3737人安装  26MB", ((TextView) row.findViewById(R.id.item_app_txt)).getText().toString());
		assertEquals("休闲第1款", ((TextView) row.findViewById(R.id.item_app_des)).getText().toString());
		// Neither installed nor downloaded, so the button starts with the idle text.
		assertEquals("下载", button(rows, 0).getText().toString());

		scrollToEnd(category);
		// The second page adds only 5, so 20 + 5 = 25 and it is the last.
		assertEquals(games("消除", 25), games(rows));
		scrollToEnd(category);
		// A scroll after the last page adds nothing; the footer then says no games remain.
		assertEquals(games("消除", 25), games(rows));
		assertEquals("没有游戏啦！", ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void aCategoryShownAgainWhileItsFirstPageLoadsLoadsItOnce() {
		// Built directly rather than through open so each loading step can be driven by hand.
		SswGameListActivity list = Robolectric.buildActivity(SswGameListActivity.class, gameListIntent()).setup().get();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle(); // the tabs arrive and the first two categories start loading
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// With the pager on page 2 and the default offscreen limit of one page, page 0 falls out
		// of range and its view is destroyed once the slide ends.
		tabStrip(list).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the frames that end the slide: the first category's view is let go
		pager.computeScroll();
		assertNull(category(list, 0).getView());
		tabStrip(list).getChildAt(0).performClick();
		settle();
		// Exactly 20 rows show the first page was loaded once, even though the category was shown
		// again while it loaded.
		assertEquals(games("消除", 20), games(rows(category(list, 0))));
	}

	@Test
	public void aPageThatFailedToLoadLoadsAtTheNextScroll() throws Exception {
		Fr_Home_main category = category(openGameList().get(), 0);
		ListView rows = rows(category);
		// With the API stopped the page fetch fails, and the list shows its end footer as if no
		// games remained.
		api.stop();
		scrollToEnd(category);
		assertEquals(games("消除", 20), games(rows));
		assertEquals("没有游戏啦！", ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString());
		// With the API back, the same end-of-list scroll must retry the failed page.
		api = ApiServer.start();
		scrollToEnd(category);
		// Twenty-five shows the failed page was fetched again rather than skipped.
		assertEquals(games("消除", 25), games(rows));
	}

	@Test
	public void downloadButtonQueuesTheGameAndTurnsToProgress() {
		ListView rows = rows(category(openGameList().get(), 0));
		CircularProgressButton button = button(rows, 0);
		assertEquals(CircularProgressButton.State.IDLE, button.getmState());
		button.performClick();

		DownloadManager manager = app.getSystemService(DownloadManager.class);
		// One click queues exactly one request.
		assertEquals(1, shadowOf(manager).getRequestCount());
		DownloadManager.Request request = shadowOf(manager).getRequest(0);
		assertEquals(downloadUrl("101"), shadowOf(request).getUri().toString());
		// The destination is <external storage>/ads/<package>.apk, matching
		// putRequestInDownManager.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/ads/com.example.game101.apk"));
		assertEquals("消除1", shadowOf(request).getTitle());
		// The row's tab, as a string key, maps to the list positions downloading in it.
		assertEquals(Arrays.asList(0), SswShortCutService.downLoad_position_map.get("0"));
		// PROGRESS holds straight after the click, before the morph animation ends.
		assertEquals(CircularProgressButton.State.PROGRESS, button.getmState());
		// 500 ms outlasts the 300 ms morph, whose end shows the stored progress of 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("0%", button.getText().toString());

		// A second click while downloading queues nothing more.
		button.performClick();
		assertEquals(1, shadowOf(manager).getRequestCount());
	}

	@Test
	public void downloadButtonOpensAnInstalledGameAndInstallsADownloadedOne() throws Exception {
		// Game 102 is made installed and game 103 gets a file in the download folder before the
		// list opens, so rows 1 and 2 start as open and install.
		install("com.example.game102");
		File apk = downloaded("com.example.game103");
		ListView rows = rows(category(openGameList().get(), 0));

		assertEquals("打开", button(rows, 1).getText().toString());
		button(rows, 1).performClick();
		assertEquals("com.example.game102", nextStartedActivity().getComponent().getPackageName());

		assertEquals("安装", button(rows, 2).getText().toString());
		button(rows, 2).performClick();
		Intent installer = nextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Neither opening nor installing queues a download.
		assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
	}

	@Test
	public void finishedDownloadOpensTheInstallerAndTheRowThenShowsInstall() throws Exception {
		ActivityController<SswGameListActivity> list = openGameList();
		ListView rows = rows(category(list.get(), 0));
		button(rows, 0).performClick();

		// the system downloads the file to the request's destination (from the stand-in, which speaks plain HTTP),
		// then says the download is complete
		DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
		// The destination path is the file the completion handler must point the installer at.
		File apk = new File(shadowOf(request).getDestination().getPath());
		try (InputStream in = new URL("http", shadowOf(request).getUri().getHost(), shadowOf(request).getUri().getPath()).openStream()) {
			Files.copy(in, apk.toPath());
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Id 0 names the request queued above; SswShortCutService's receiver queries it, sees
		// success and starts the installer for its local file.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		Intent installer = nextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The list is paused and resumed before the row is checked, and the row must then read
		// install because the file now exists.
		list.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装", button(rows, 0).getText().toString());
	}
}
