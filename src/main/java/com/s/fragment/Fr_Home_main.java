/*
 * Shows one category tab of a paged game list: each page of JSON is turned into DownloadInfo rows,
 * and each row has a button that opens, installs or downloads the game. DataLoadAsyncTask fetches
 * page `index` off the UI thread, then on the UI thread appends it to mDataList, creates the
 * adapter on the first success and advances `index`. Scrolling to the end asks `callback` for the
 * next page, and `isloading` keeps two loads from running at once. `iscome` records that a load
 * has finished, so becoming visible or resuming only reattaches the adapter instead of loading
 * again. Download progress from outside is written into the DownloadInfo at a row position and
 * into the button currently bound to it.
 */
package com.s.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solratia.ad.bean.App;
import com.solratia.ad.bean.Dl_Bean;
import com.solratia.ad.bean.DownloadInfo;
import com.solratia.shortcut.SswGameListActivity;
import com.solratia.shortcut.service.SswShortCutService;
import com.solratia.shortcut.util.Utils;
import com.solratia.shortcut.view.AutoLoadListener;
import com.solratia.shortcut.view.CircularProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, which onActivityCreated installs in place of the
 * AutoLoadListener set in onCreateView, since a ListView holds only one scroll listener.
 */
public class Fr_Home_main extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Folder where finished downloads are looked for as `<package name>.apk`, both when drawing a
	 * row and when its button is clicked.
	 */
	private String dir_path;
	private String packname;
	private RelativeLayout main_view;
	private static final String ARG_POSITION = "position";
	private static final String ARG_CAT_ID = "catid";

	/**
	 * Tab position: it keys the cached first page ("xmain_jx_" + mPosition) and this tab's entry
	 * in SswShortCutService.downLoad_position_map.
	 */
	private int mPosition;
	private String Cat_id;

	private Resources Resource;

	private PackageManager packageManager;
	private LayoutInflater inflater;
	private View footer_view;
	private TextView footer_view_txt;
	
	private ListView home_main_listview;

	private List<Dl_Bean> dl_list;

	private ArrayList<DownloadInfo> mDataList;

	private ProgressBar home_main_loadingbar;

	private DownloadManager mDownloadManager;

	private final int Game_Detail_RequestCode = 101;

	private DownloadInfoArrayAdapter adapter;

	/**
	 * Next page number to request, counted from 1; it advances only after a page loads
	 * successfully.
	 */
	private int index = 1;
	private String Url_jx = "http://api.gamebox.example/api/get_sdk_banner_game_list/cid/@cid/size/20/page/";

	private int ImageView_size;

	/**
	 * Used to check that every earlier page came back full before the next one is requested.
	 */
	private int pagesize = 20;

	private int COLUMN_COUNT = 1;

	private int Column_width;

	private int Padding = 0;
	
	/**
	 * True from onPreExecute until onPostExecute, so at most one DataLoadAsyncTask runs at a time.
	 */
	private boolean isloading = false;

	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
	
	/**
	 * Set after the first load finishes, whether it succeeded or not.
	 */
	private boolean iscome = false;
	
	private boolean is_cursor_register = false;
	
	/**
	 * The fragment must be created through this method, because onCreate reads both arguments with
	 * no fallback.
	 */
	public static Fragment newInstance(int position,String cid) {
		Fragment f = new Fr_Home_main();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_CAT_ID, cid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		Cat_id = getArguments().getString(ARG_CAT_ID);
		dir_path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ads/";
		packname = getActivity().getPackageName();
		Resource = getActivity().getResources();
		packageManager = getActivity().getPackageManager();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mDownloadManager = (DownloadManager) getActivity().getSystemService(
				Context.DOWNLOAD_SERVICE);
		mDataList = new ArrayList<DownloadInfo>();
		initsize();

		// The footer is inflated once and reused; it is added to the list just before each
		// setAdapter call.
		footer_view = inflater.inflate(
				Resource.getIdentifier("ssw_list_footer", "layout", packname),
				null);
		footer_view_txt = (TextView) footer_view.findViewById(Resource
				.getIdentifier("footer_txt", "id", packname));
	}

	private void initsize() {
		// Needs Utils.screenWidth to be set beforehand. Example: width 720 gives Padding 36,
		// Column_width 720 and ImageView_size 720/4 - 36 = 144.
		Padding = Utils.screenWidth / 20;
		Column_width = Utils.screenWidth / COLUMN_COUNT;
		ImageView_size = Column_width / 4 - Padding;
	}

	/**
	 * Takes one download id or a comma-separated list and resets the progress of the matching rows
	 * to 0. Ids are compared as text with getDown_id() + "", and the break means only the first
	 * row matching each id is reset. An empty string returns at once.
	 */
	public void RefreshDownloadStateAfterDownloadManager(String removeids) {
		if (removeids.equals("")) {
			return;
		}
		if (mDataList == null || mDataList.size() < 1) {
			return;
		}
		if (!removeids.contains(",")) {

			for (int j = 0; j < mDataList.size(); j++) {
				DownloadInfo info = mDataList.get(j);
				if (removeids.trim().equals(info.getDown_id() + "")) {
					if (info != null && info.getProgressBar() != null) {
						info.getProgressBar().setProgress(0);
						info.setProgress(0);
					}
					break;
				}
			}

		} else {

			// Example: "12, 15" splits into "12" and " 15", and trim() makes the second one match
			// id 15.
			String[] ids = removeids.split(",");
			for (int i = 0; i < ids.length; i++) {
				for (int j = 0; j < mDataList.size(); j++) {
					DownloadInfo info = mDataList.get(j);
					if (ids[i].trim().equals(info.getDown_id() + "")) {
						if (info != null && info.getProgressBar() != null) {
							info.getProgressBar().setProgress(0);
							info.setProgress(0);
						}
						break;
					}
				}
			}

		}
	}

	/**
	 * Progress of 0 or below is ignored. A position out of range or a row with no bound button
	 * throws, and the exception is swallowed, so only the stored values that were already set
	 * stick.
	 */
	private void HandleProgress(int position, int progress, int down_id) {
		if (progress > 0) {
			try {
				DownloadInfo info = mDataList.get(position);
				info.getProgressBar().setProgress(progress);
				info.setProgress(progress);
				info.setDown_id(down_id);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Stores where the finished file is and fills the row's button; failures are only printed.
	 */
	private void Handlecomplete(int position, String file_path) {
		try {
			DownloadInfo info = mDataList.get(position);
			info.setFile_path(file_path);
			info.getProgressBar().setProgress(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A total of -1 (size unknown) gives 0. Multiplying before the long division keeps precision:
	 * 512 of 2048 bytes gives 51200/2048 = 25. A total of 0 throws ArithmeticException.
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		if (totalBytes != -1) {
			return (int) (100 * currentBytes / totalBytes);
		} else {
			return 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		main_view = (RelativeLayout) inflater.inflate(Resource.getIdentifier(
				"ssw_fr_home_main", "layout", packname), null);
		home_main_listview = (ListView) main_view.findViewById(Resource
				.getIdentifier("list_view", "id", packname));
		home_main_loadingbar = (ProgressBar) main_view.findViewById(Resource
				.getIdentifier("loading", "id", packname));
		
		home_main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// This listener is replaced in onActivityCreated; after that, onScrollStateChanged calls
		// the same callback.
		AutoLoadListener alistener = new AutoLoadListener(callback,0);
		home_main_listview.setOnScrollListener(alistener);
		// The argument is ignored by doInBackground; which page to fetch always comes from
		// `index`.
		if(!iscome && !isloading){
			new DataLoadAsyncTask().execute(0);
		}
		
		return main_view;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (201 == resultCode) {
			data.getExtras().getString("download_state");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// When a rebuilt view has lost its adapter, rows already loaded are reattached, with the
		// footer added first as in onPostExecute.
		if (isVisibleToUser) {
			if(home_main_listview != null){
			if (home_main_listview.getAdapter() == null) {
				if (iscome == true) {
						
							home_main_listview.addFooterView(footer_view);
							home_main_listview.setAdapter(adapter);
							home_main_loadingbar.setVisibility(View.GONE);
						}
					}
			}
			// The list-view check makes sure onCreateView has run before a load starts.
			if(!iscome && !isloading && home_main_listview != null){
				new DataLoadAsyncTask().execute();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		home_main_listview.setOnScrollListener(this);
	}

	private class DataLoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		private JSONObject response;
		/**
		 * Rows are gathered here on the background thread and merged into mDataList only in
		 * onPostExecute, on the UI thread.
		 */
		private ArrayList<DownloadInfo> page = new ArrayList<DownloadInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading = true;
			if(index == 1){
			if (home_main_loadingbar != null) {
				home_main_loadingbar.setVisibility(View.VISIBLE);
			}
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = Url_jx.replace("@cid", Cat_id) + index;
			if (mDataList == null) {
				mDataList = new ArrayList<DownloadInfo>();
			}
			// Example: with index 3 and pagesize 20, the list must already hold 40 rows. If page 2
			// returned only 15 rows, the size is 35, no request is made and "false" ends the list.
			if (mDataList.size() >= (index - 1) * pagesize) {

				String json_data = Utils.GetDataByUrl(url);// 单独请求当前的推荐数据
				// The first page is cached per tab. When the fetch fails, the cache is used
				// instead; with no cache the empty string fails to parse and the task returns
				// "false".
				if (index == 1) {// 第一页：请求成功则缓存，否则读取缓存
					if (json_data != null && !json_data.equals("")) {
						SharedPreferences.Editor editor = SswGameListActivity.Preferences.edit();
						editor.putString("xmain_jx_" + mPosition, json_data);
						editor.commit();
					} else {
						json_data = SswGameListActivity.Preferences.getString(
								"xmain_jx_" + mPosition, "");
					}
				}
				// 数据处理

				try {
					response = new JSONObject(json_data);
				} catch (JSONException e) {
					// After cancel(true), the framework calls onCancelled instead of
					// onPostExecute, and onCancelled forwards the result, so both outcomes reach
					// the same UI code.
					this.cancel(true);
					return "false";
				}

				String liststr = response.optString("game_list");
				// An empty list only cancels here; parsing "" as a JSONArray then throws, and the
				// catch returns "false".
				if (liststr.equals("")) {
					this.cancel(true);
				}

				try {
					JSONArray jsonarray = new JSONArray(liststr);
					int length = jsonarray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = (JSONObject) jsonarray.get(i);
						App app_item = new App();
						app_item.setGame_name(item.optString("game_name"));
						app_item.setGame_logo(item.optString("game_logo"));
						app_item.setGame_package_name(item
								.optString("game_package_name"));
						app_item.setGd_id(item.optString("gb_id"));
						app_item.setGame_summary(item.optString("game_summary"));
						app_item.setGame_size(item.optString("game_size"));
						app_item.setAll_download_num(item.optString("all_download_num"));
						DownloadInfo dinfo = new DownloadInfo(app_item, 1000);
						page.add(dinfo);
					}
					return "true";
				} catch (Exception e) {
					this.cancel(true);
					return "false";
				}

			} else {
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("true")) {
				mDataList.addAll(page);
				// The adapter wraps mDataList itself, so later addAll calls show up after
				// notifyDataSetChanged without building a new adapter.
				if (adapter == null) {
					adapter = new DownloadInfoArrayAdapter(getActivity(),
							Resource.getIdentifier("list_view", "id", packname),
							mDataList);
					home_main_listview.addFooterView(footer_view);
					home_main_listview.setAdapter(adapter);
				}
				if (index == 1) {
					if (home_main_loadingbar.getVisibility() != View.GONE) {
						home_main_loadingbar.setVisibility(View.GONE);
					}
				}
				adapter.notifyDataSetChanged();
				home_main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
				// On failure `index` stays the same, so the next scroll to the end asks for the
				// same page again.
				index++;
			} else {

				// The footer text marks that no further page was loaded.
				footer_view_txt.setText("没有游戏啦！");
			}
			isloading = false;
			// Set on failure too, so later visibility or resume events do not start another
			// first-page load; only scrolling retries.
			iscome = true;
			super.onPostExecute(result);
			this.cancel(true);
		}

		/**
		 * Routes cancelled tasks through onPostExecute, so `isloading` is cleared and the footer
		 * is updated.
		 */
		@Override
		protected void onCancelled(String result) {
			onPostExecute(result);
		}
	}

	/**
	 * Draws one game row and binds the row's button to its DownloadInfo, so outside progress
	 * updates reach whichever button currently shows that item.
	 */
	class DownloadInfoArrayAdapter extends ArrayAdapter<DownloadInfo> {
		public DownloadInfoArrayAdapter(Context context, int textViewResourceId,
				List<DownloadInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;
			final DownloadInfo info = getItem(position);
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(Resource.getIdentifier("ssw_item_app_list",
						"layout", packname), parent, false);
				holder = new ViewHolder();

				holder.img_cat_logo = (ImageView) row.findViewById(Resource
						.getIdentifier("item_img", "id", packname));
				
				RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
						ImageView_size,
						ImageView_size);
				img_params.setMargins(10, 20, 10, 20);
				img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.img_cat_logo.setLayoutParams(img_params);
				holder.tv_app_version = (TextView) row.findViewById(Resource
						.getIdentifier("item_app_txt", "id", packname));
				holder.tv_app_name = (TextView) row.findViewById(Resource
						.getIdentifier("item_app_name", "id", packname));
				holder.pro_btn = (CircularProgressButton) row.findViewById(Resource
						.getIdentifier("progressbtn", "id", packname));
				holder.item_app_des = (TextView) row.findViewById(Resource
						.getIdentifier("item_app_des", "id", packname));
				holder.info = info;
				row.setTag(holder);
			} else {
				// A recycled row first unbinds the button from its previous item, so updates for
				// an item scrolled off screen no longer move this button.
				holder = (ViewHolder) row.getTag();
				holder.info.setProgressBar(null);
				holder.info = info;
				holder.info.setProgressBar(holder.pro_btn);
			}

			final App cats = info.getCat();
			
			RelativeLayout.LayoutParams spc_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, ImageView_size + ImageView_size/5*3);
			spc_params.setMargins(2, 2, 2, 0);

			holder.item_app_des.setText(cats.getGame_summary());
			holder.tv_app_version.setText(cats.getAll_download_num()+"人安装  "+cats.getGame_size()+"MB");
			
			// This local name hides the field `packname`, the host app's package, for the rest of
			// getView. The button state is chosen in order: installed gives -2, an APK in dir_path
			// gives 100, a position queued in this tab gives progress, and anything else gives 0.
			String packname = cats.getGame_package_name();
			if (packname == null || packname.equals("")) {
				holder.pro_btn.setProgress(0);
			} else {
				try {
					PackageInfo pkinfo = packageManager.getPackageInfo(
							packname, 0);
					if (pkinfo != null) {// 安装过
						holder.pro_btn.setProgress(-2);
					}
				} catch (PackageManager.NameNotFoundException e) {
					File f = new File(dir_path + packname + ".apk");
					if(f.exists()){
						holder.pro_btn.setProgress(100);
					}else{
						if (SswShortCutService.downLoad_position_map.get(mPosition+"") != null) {// 正在下载则显示进度
							// The int position is boxed, so contains looks for an equal Integer in
							// the list rather than an index.
							if (SswShortCutService.downLoad_position_map.get(mPosition+"").contains(position)) {
									holder.pro_btn.morphToProgress();
							} else {
									holder.pro_btn.setProgress(0);
							}
						} else {
							holder.pro_btn.setProgress(0);
						}
					}
				}
			}

			holder.tv_app_name.setText(cats.getGame_name());
			holder.info.setProgressBar(holder.pro_btn);
			
			// On tap: an installed game is launched; an existing APK is opened in the package
			// installer; otherwise a download starts.
			holder.pro_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String packname = cats.getGame_package_name();
					if (packname == null || packname.equals("")) {
					} else {
						try {
							PackageInfo pkinfo = packageManager.getPackageInfo(
									packname, 0);
							if (pkinfo != null) {// 安装过
								Intent launchIntent = getActivity()
										.getPackageManager()
										.getLaunchIntentForPackage(packname);
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivity().startActivity(launchIntent);
								return;
							}
						} catch (PackageManager.NameNotFoundException e1) {
						}
					}
					
					File f = new File(dir_path + packname + ".apk");
					if (f.exists()) {// 存在 直接安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f),
								"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getActivity().startActivity(intent);
						} catch (ActivityNotFoundException e) {}
					} else {
						// Only an idle button starts a download, so repeated taps while one is in
						// progress do not queue it again.
						if (((CircularProgressButton) v).getmState() == CircularProgressButton.State.IDLE) {
							String download_url = SswShortCutService.downloadUrl(SswGameListActivity.game_id,
									SswGameListActivity.user_id, cats.getGd_id());
							// This tab's list of downloading row positions is created on first
							// use; getView reads it to redraw rows in progress.
							if (SswShortCutService.downLoad_position_map.get(mPosition+"") == null) {
								ArrayList<Integer> download_list = new ArrayList<Integer>();
								SswShortCutService.downLoad_position_map.put(mPosition+"", download_list);
							}
							SswShortCutService.downLoad_position_map.get(mPosition+"").add(
									position);
							SswShortCutService.putRequestInDownManager(cats.getGd_id(), download_url,
									packname, cats.getGame_name());
							holder.pro_btn.morphToProgress();
						}
					}

				}
			});

			// The tag holds the logo URL last requested for this ImageView, so rebinding the same
			// item does not reload the image.
			String thumbTag = (String) holder.img_cat_logo.getTag();
			if (thumbTag == null || !thumbTag.equals(cats.getGame_logo())) {
				ImageLoader.getInstance().displayImage(cats.getGame_logo(), holder.img_cat_logo);
			}
			holder.img_cat_logo.setTag(cats.getGame_logo());
			return row;
		}

	}

	/**
	 * Caches a row's child views and the DownloadInfo the row currently shows; it is stored as the
	 * row's tag.
	 */
	static class ViewHolder {
		ImageView img_cat_logo;
		TextView tv_app_version;
		TextView tv_app_name;
		TextView item_app_des;
		DownloadInfo info;
		CircularProgressButton pro_btn;
	}
	
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {

		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Starts the next page unless one is already loading. The page argument is ignored, because
	 * the page number comes from `index`.
	 */
	AutoLoadListener.AutoLoadCallBack callback = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute(int page) {
			synchronized (this) {
				if (!isloading)
					new DataLoadAsyncTask().execute();
			}
		}
	};

	private int lastVisiblePosition = 0,
			lastVisiblePositionY = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// getCount includes the footer, so this holds when the footer is the last visible
		// position, on every change of scroll state.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			View v = view.getChildAt(view.getChildCount() - 1);
			int[] location = new int[2];
			try {
				// If there is no child to measure, the exception is swallowed and `location` stays
				// {0, 0}.
				v.getLocationOnScreen(location);
			} catch (Exception e) {

			}
			int y = location[1];
			callback.execute(0);
			if (view.getLastVisiblePosition() != lastVisiblePosition
					&& lastVisiblePositionY != y) {
				lastVisiblePosition = view.getLastVisiblePosition();
				lastVisiblePositionY = y;
				return;
			}
		}
		// Both tracking values are reset whenever the end of the list is not visible.
		lastVisiblePosition = 0;
		lastVisiblePositionY = 0;

	}

	public void onPause() {

		super.onPause();
	}

	/**
	 * Reattaches loaded rows if the list lost its adapter, then redraws them so button states
	 * reflect installs or files that changed while the fragment was paused.
	 */
	public void onResume() {
		super.onResume();
		if(home_main_listview.getAdapter() == null){
		if(iscome){
			
				home_main_listview.addFooterView(footer_view);
				home_main_listview.setAdapter(adapter);
				home_main_loadingbar.setVisibility(View.GONE);
			}
		}
		if(adapter != null)adapter.notifyDataSetChanged();
	}
	
}
