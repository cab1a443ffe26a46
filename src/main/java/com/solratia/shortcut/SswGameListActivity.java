/*
 * Shows a tabbed pager of game categories whose tab names and category ids come from a remote JSON
 * list, falling back to the copy cached in SharedPreferences when the request returns nothing.
 * onCreate fills the static game and user id fields, inflates views found by resource name, sets
 * up the global image loader and then starts SswTabsTask. That task parses on a background thread
 * and, back on the UI thread, builds a PagerAdapter that creates one Fr_Home_main per category.
 * Back-key handling uses a shared Timer and two static flags so that the first press only shows a
 * toast.
 */
package com.solratia.shortcut;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.s.fragment.Fr_Home_main;
import com.solratia.shortcut.util.ImageDisplayer;
import com.solratia.shortcut.util.StorageUtil;
import com.solratia.shortcut.util.Utils;
import com.solratia.shortcut.view.PagerSlidingTabStrip;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SswGameListActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	public static ImageLoader mImageLoader;
	/**
	 * Static, so other classes can read them; onCreate overwrites them on each launch of this
	 * activity.
	 */
	public static String game_id,user_id;
	private Resources Resource;
	private PagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	/**
	 * Endpoint fetched by SswTabsTask; its JSON is expected to hold a "list" array of objects with
	 * "name" and "cid".
	 */
	private static String Config_url = "http://api.games-portal.example/api/get_sdk_banner_list";
	/**
	 * Static handle to the "ssw_shortcut" preferences; stores the game id and the last good tab
	 * config under "xmain_config".
	 */
	public static SharedPreferences Preferences;
	private String packname;
	/**
	 * One-shot timer for the back-key window; cancelled in onDestroy.
	 */
	Timer tExit = new Timer();
	/**
	 * True after a first back press; a back press while it is true finishes the activity.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * A TimerTask instance can only be scheduled once, so the hasTask flag set here stops
	 * onKeyDown from scheduling it a second time.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = Utils.getMacAddress(getApplicationContext());
		Preferences = getSharedPreferences("ssw_shortcut", MODE_PRIVATE);
		// Falls back to "10000" when no game id has been stored.
		game_id = Preferences.getString("ssw_shortcut_game_id","10000");
		
		Resource = getResources();
		packname = getPackageName();
		// The layout id is looked up by name at runtime rather than through a generated R
		// constant.
		setContentView(Resource.getIdentifier("ssw_activity_gamelist", "layout",
				packname));

		Utils.init(this);
		try {
			// A failure here is only logged; the activity continues without the directory.
			StorageUtil.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(Resource
				.getIdentifier("tabs", "id", packname));
		mViewPager = (ViewPager) findViewById(Resource.getIdentifier("pager",
				"id", packname));
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setCurrentItem(0);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);

		// The loader is initialised before the task starts, so fragments created from its result
		// can load images.
		InitImageLoader();
		new SswTabsTask().execute();
	}
	
	private void InitImageLoader() {
		StorageUtils.getCacheDirectory(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()// 设置图片在下载前是否重置，复位
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new ImageDisplayer())
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPoolSize(10)// 设置线程数量
				.threadPriority(Thread.NORM_PRIORITY - 1) // 降低线程的优先级保证主UI线程不受太大影响
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))// 分配内存
				.denyCacheImageMultipleSizesInMemory()// 防止缓存多个尺寸
				.defaultDisplayImageOptions(options)// 设置图片属性
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Fetches the category list off the UI thread and fills Tabs and Cats in parallel, index i of
	 * each describing the same tab.
	 */
	private class SswTabsTask extends AsyncTask<String, String, String> {
		private String[] Tabs;
		private String[] Cats;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String json_data = Utils.GetDataByUrl(Config_url);
			// A non-empty response replaces the cached copy; otherwise the cached copy is used,
			// and "" if nothing was cached.
			if (json_data != null && !json_data.equals("")) {// 请求成功则更新缓存
				SharedPreferences.Editor editor = Preferences.edit();
				editor.putString("xmain_config", json_data);
				editor.commit();// 提交缓存
			} else {
				json_data = Preferences.getString("xmain_config", "");
			}

			try {
				JSONObject tab_json = new JSONObject(json_data);
				String liststr = tab_json.optString("list");
				// No "list" key leaves Tabs null, so onPostExecute builds no adapter.
				if (liststr.equals("")) {
					return "";
				} else {
					JSONArray json_array = new JSONArray(liststr);
					int length = json_array.length();
					Tabs = new String[length];
					Cats = new String[length];
					for (int i = 0; i < length; i++) {
						JSONObject json_item = json_array.getJSONObject(i);
						Tabs[i] = json_item.optString("name");
						Cats[i] = json_item.optString("cid");
					}
				}
			} catch (JSONException e) {
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no pager
				// is set up on malformed JSON.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 初始化ViewPager和PagerSlidingTabStrip
			if(Tabs != null && Tabs.length>0){
				mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), Tabs,Cats);
				mViewPager.setAdapter(mPagerAdapter);
				mPagerSlidingTabStrip.setViewPager(mViewPager);
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * viewpager的适配器
	 * 
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private String[] TITLES;
		private String[] Cats;
		public PagerAdapter(FragmentManager fm, String[] Tabs,String[] Cats) {
			super(fm);
			TITLES = Tabs;
			this.Cats = Cats;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// Tabs and Cats are built with the same length, so Cats[position] is in range for
			// every position below this count.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			if(position==0){
				return Fr_Home_main.newInstance(position,Cats[position]);
			}else{
				return Fr_Home_main.newInstance(position,Cats[position]);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(isExit == false){
				isExit = true;	
				Toast.makeText(this,"再按一次退出",1000).show();
				if (hasTask == false){
					// Runs after 2000 ms, clearing isExit so the next press shows the toast again
					// instead of finishing.
					tExit.schedule(task,2000);
				}
				
			}else{
				finish();
			}
			
		}
		return false;
	}
}
