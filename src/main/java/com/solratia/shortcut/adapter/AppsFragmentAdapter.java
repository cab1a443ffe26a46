/*
 * Splits a list of games into pages of eight for a ViewPager, each page a four-column grid showing
 * name and logo. Each page fragment gets a view over its slice of the shared list. A tap on a game
 * goes through open, which tries, in this order, to launch the installed app, to install an
 * already downloaded file, or to start the download. The download path reads the game id, user id
 * and download type from static fields of SswShortcutActivity.
 */
package com.solratia.shortcut.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solratia.ad.bean.App;
import com.solratia.shortcut.SswShortcutActivity;
import com.solratia.shortcut.service.SswShortCutService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷方式界面的页面，每页最多 8 个游戏
 */
public class AppsFragmentAdapter extends FragmentPagerAdapter {
	private static final int PAGE_SIZE = 8;
	private final ArrayList<App> apps;

	public AppsFragmentAdapter(FragmentManager fm, ArrayList<App> apps) {
		super(fm);
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last page counts: 17 games give (17 + 7) / 8 = 3 pages, 16 give
		// 2, and an empty list gives 0.
		return (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public Fragment getItem(int position) {
		AppsFragment page = new AppsFragment();
		// subList is a view over the adapter's list, not a copy; for page 2 of 17 games it covers
		// indexes 16 to min(17, 24) = 17, so one game.
		page.apps = apps.subList(position * PAGE_SIZE, Math.min(apps.size(), (position + 1) * PAGE_SIZE));
		return page;
	}

	/**
	 * 已安装则打开；已下载则安装；否则下载（download_type 为 "1"）或在浏览器中打开下载地址
	 */
	static void open(Context context, App app) {
		String packname = app.getGame_package_name();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packname);
		if (launch != null) {
			context.startActivity(launch);
			return;
		}
		// Same place putRequestInDownManager saves to, so a finished download is found here on the
		// next tap.
		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ads/" + packname + ".apk");
		if (apk.exists()) {
			context.startActivity(SswShortCutService.installIntent(Uri.fromFile(apk)));
			return;
		}
		String download_url = SswShortCutService.downloadUrl(SswShortcutActivity.game_id, SswShortcutActivity.user_id,
				app.getGd_id());
		// Any value other than "1" opens the download URL in an external viewer instead of the
		// system download manager.
		if (SswShortcutActivity.download_type.equals("1")) {
			SswShortCutService.putRequestInDownManager(app.getGd_id(), download_url, packname, app.getGame_name());
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)));
		}
	}

	public static class AppsFragment extends Fragment {
		private List<App> apps = new ArrayList<App>();

		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Resources res = getResources();
			final String packname = getActivity().getPackageName();
			GridView grid = new GridView(getActivity());
			// Four columns with at most eight games a page gives at most two rows.
			grid.setNumColumns(4);
			grid.setAdapter(new ArrayAdapter<App>(getActivity(), 0, apps) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Layout and view ids are looked up by name in the host app's package, so
					// these resources must exist there under those names; a recycled row is reused
					// as is.
					View item = convertView != null ? convertView
							: inflater.inflate(res.getIdentifier("ssw_shortcut_item", "layout", packname), parent, false);
					App app = getItem(position);
					((TextView) item.findViewById(res.getIdentifier("item_app_name", "id", packname))).setText(app.getGame_name());
					ImageLoader.getInstance().displayImage(app.getGame_logo(),
							(ImageView) item.findViewById(res.getIdentifier("item_img", "id", packname)));
					return item;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes this fragment's slice, the same list the grid's adapter
					// shows.
					open(getActivity(), apps.get(position));
				}
			});
			return grid;
		}
	}
}
