/*
 * Shows a swipeable row of promoted apps for the stored game id, with either a "more" link or exit
 * and go-to-market buttons depending on the "quitActivity" intent extra. onCreate fills static
 * state (resources, package name, context, ids), configures the shared image loader and starts
 * SswShortCutService with the game id. It then launches two background tasks: SswConfigTask writes
 * download_type from a config endpoint into a public static field. SswJsonTask fetches the
 * promoted game list, caching it in SharedPreferences on success and reading the cache when the
 * request returns nothing, turns it into App objects and hands them to setupViews. Both other-game
 * buttons open SswGameListActivity and finish this activity.
 */
package com.solratia.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solratia.ad.bean.App;
import com.solratia.shortcut.adapter.AppsFragmentAdapter;
import com.solratia.shortcut.service.SswShortCutService;
import com.solratia.shortcut.util.ImageDisplayer;
import com.solratia.shortcut.util.SswAds;
import com.solratia.shortcut.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SswShortcutActivity extends FragmentActivity {
	public static ImageLoader mImageLoader;
	private ViewPager mViewPager;
	/**
	 * Replaced with a fresh list in doInBackground and read in onPostExecute on the UI thread.
	 */
	private ArrayList<App> AppArrayList;
	private String short_cut_url = "http://api.games-portal.example/api/extern_banner/game_id/@game_id/user_oid/@mac_id";
	private static String short_config = "http://api.games-portal.example/api/is_allow_gb/game_id/";
	public static String game_id, user_id;
	/**
	 * Stays "1" until SswConfigTask overwrites it with the server's value.
	 */
	public static String download_type="1";
	private SharedPreferences Preferences;									
	private AppsFragmentAdapter appsFragmentAdapter;
	private boolean isQuitActivity = false;
	/**
	 * These three are static so the static InitImageLoader and the static SswConfigTask can reach
	 * them; they must be set before InitImageLoader runs.
	 */
	private static Context context;
	private static Resources Resource;
	private static String packname;
	private TextView ssw_shortcut_more,ssw_btn_exit,ssw_btn_go_market;
	private LinearLayout ssw_more_spc,ssw_go_market_spc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resource = getResources();
		packname = getPackageName();
		setContentView(Resource.getIdentifier("ssw_activity_shortcut", "layout",
				packname));
		user_id = Utils.getMacAddress(getApplicationContext());
		Preferences = getSharedPreferences("ssw_shortcut", MODE_PRIVATE);
		game_id = Preferences.getString("ssw_shortcut_game_id","10000");
		context = getApplicationContext();
		// Depends on context, Resource and packname assigned above; moving this call earlier would
		// use unset fields.
		InitImageLoader();
		Intent startIntent = new Intent(context, SswShortCutService.class);
		startIntent.putExtra("game_id", game_id);
		startService(startIntent);
		new SswConfigTask().execute();
		new SswJsonTask().execute();
		// Defaults to false when the extra is absent, which selects the "more" layout below.
		isQuitActivity = getIntent().getBooleanExtra("quitActivity", false);

		//退出游戏或者更多游戏
		ssw_more_spc = (LinearLayout)findViewById(Resource.getIdentifier("ssw_more_spc", "id", packname));
		ssw_go_market_spc = (LinearLayout)findViewById(Resource.getIdentifier("ssw_go_market_spc", "id", packname));
		ssw_shortcut_more = (TextView) findViewById(Resource.getIdentifier("ssw_shortcut_more", "id", packname));
		ssw_btn_exit = (TextView) findViewById(Resource.getIdentifier("ssw_btn_exit", "id", packname));
		ssw_btn_go_market = (TextView) findViewById(Resource.getIdentifier("ssw_btn_go_market", "id", packname));
		// Quit mode hides the "more" row and shows exit and market buttons; normal mode does the
		// reverse.
		if(isQuitActivity){
			ssw_more_spc.setVisibility(View.GONE);
			ssw_go_market_spc.setVisibility(View.VISIBLE);
			ssw_btn_go_market.setVisibility(View.VISIBLE);
			ssw_btn_exit.setVisibility(View.VISIBLE);
			ssw_btn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SswAds.ExitGame(SswShortcutActivity.this);
				}
			});
			ssw_btn_go_market.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SswShortcutActivity.this,
							SswGameListActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			ssw_more_spc.setVisibility(View.VISIBLE);
			ssw_go_market_spc.setVisibility(View.GONE);
			ssw_shortcut_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SswShortcutActivity.this,
							SswGameListActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	class SswJsonTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reset on every run so entries never accumulate across executions.
			AppArrayList = new ArrayList<App>();
			String json_data = Utils.GetDataByUrl(short_cut_url.replace(
					"@game_id", game_id).replace("@mac_id", user_id));
			if (json_data != null && !json_data.equals("")) {// 请求成功则更新缓存
				SharedPreferences.Editor editor = Preferences.edit();
				editor.putString("ssw_shortcut", json_data);
				editor.commit();// 提交缓存
			} else {
				json_data = Preferences.getString("ssw_shortcut", "");
			}

			try {
				// An empty response with no cached copy skips parsing and leaves the list empty.
				if (json_data != null && !json_data.equals("")) {
					JSONObject json_obj = new JSONObject(json_data);
					String list_array = json_obj.optString("game_list");
					if(list_array!=null && !list_array.equals("")){
						JSONArray json_array = new JSONArray(list_array);
						int size = json_array.length();
						for (int i = 0; i < size; i++) {
							// Each entry becomes an App; missing keys become "" through optString,
							// and the "gb_id" value is stored through setGd_id.
							JSONObject item = (JSONObject) json_array.get(i);
							App app_item = new App();
							app_item.setGame_name(item.optString("game_name"));
							app_item.setGame_logo(item
									.optString("game_logo"));
							app_item.setGame_package_name(item
									.optString("game_package_name"));
							app_item.setGd_id(item.optString("gb_id"));
							AppArrayList.add(app_item);
						}
					}else{
						// No "game_list" key returns early with the list empty, so no pager is
						// built.
						return "";
					}
				}
			} catch (JSONException e) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
				// malformed response shows nothing.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 初始化ViewPager
			if (AppArrayList.size() > 0) {
				setupViews();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Static, reading context, Resource and packname from the static fields.
	 */
	private static void InitImageLoader() {
		StorageUtils.getCacheDirectory(context);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()// 设置图片在下载前是否重置，复位
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(Resource.getIdentifier("ssw_empty_icon", "drawable", packname))
				.displayer(new ImageDisplayer())
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(10)// 设置线程数量
				.threadPriority(Thread.NORM_PRIORITY - 1) // 降低线程的优先级保证主UI线程不受太大影响
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))// 分配内存
				.denyCacheImageMultipleSizesInMemory()// 防止缓存多个尺寸
				.defaultDisplayImageOptions(options)// 设置图片属性
				.build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onResume() {
		// Creates the "ads" folder under external storage on every resume if it is missing.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ads";
		File fl = new File(path);
		if(! fl.exists()){
			fl.mkdirs();
		}
		super.onResume();
	}
	/**
	 * Binds the parsed list to the pager and links the circle indicator to it.
	 */
	private void setupViews() {
		mViewPager = (ViewPager) findViewById(Resource.getIdentifier("viewpager", "id", packname));
		appsFragmentAdapter = new AppsFragmentAdapter(getSupportFragmentManager(), AppArrayList);
		mViewPager.setAdapter(appsFragmentAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(Resource.getIdentifier("indicator", "id", packname));
		indicator.setViewPager(mViewPager);
		// With snap on, the indicator jumps once a page is settled instead of sliding along with
		// the swipe.
		indicator.setSnap(true);
	}

	/**
	 * 获取下载类型配置
	 * 
	 */
	private static class SswConfigTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The game id is appended directly to the end of the config URL.
			String json_data = Utils.GetDataByUrl(short_config + game_id);
			try {
				JSONObject j_obj = new JSONObject(json_data);
				// optString yields "" when the key is missing, so download_type becomes "" rather
				// than keeping "1".
				download_type = j_obj.optString("download_type");
			} catch (JSONException e) {
				// Malformed JSON leaves download_type at its previous value.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
