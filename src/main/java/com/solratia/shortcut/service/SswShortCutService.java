/*
 * Runs as a started service that owns the system DownloadManager handle and listens for finished
 * downloads. Static helpers build the download URL, queue a game's APK into <external
 * storage>/ads/<package>.apk and build the installer intent. When a queued download completes
 * successfully, the receiver opens that installer for the file's local URI.
 * putRequestInDownManager uses the handle set in onCreate, so the service must have been created
 * before any download is queued.
 */
package com.solratia.shortcut.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.solratia.shortcut.util.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载服务：把游戏交给 DownloadManager 下载到 ads/ 目录，下载完成后打开安装界面
 */
public class SswShortCutService extends Service {
	/** tab 位置 → 正在下载的列表位置 */
	public static HashMap<String, ArrayList<Integer>> downLoad_position_map = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Static so the static queueing helper can reach it; it is assigned only when the service is
	 * created.
	 */
	private static DownloadManager mDownloadManager;

	private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast arrives for downloads of any id; when no row matches, including the
			// default -1, moveToFirst is false and nothing happens.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
			try {
				// Failed or otherwise unfinished downloads are ignored; the cursor is closed
				// either way.
				if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
						== DownloadManager.STATUS_SUCCESSFUL) {
					startActivity(installIntent(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))));
				}
			} finally {
				cursor.close();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 打开安装界面的 Intent */
	public static Intent installIntent(Uri apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		// NEW_TASK lets a service or other non-activity context start the installer; the read
		// grant lets the installer open the file URI.
		install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		return install;
	}

	/** 游戏的下载地址 */
	public static String downloadUrl(String game_id, String user_id, String gb_id) {
		// The user id is sent only as its lowercase hex MD5, never in plain form.
		return "https://api.gamebox.example/api/get_gb_download_url/game_id/" + game_id
				+ "/user_oid/" + MD5.md5(user_id) + "/gb_id/" + gb_id;
	}

	public static void putRequestInDownManager(String gd_id, String url, String packname, String name) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ads/" + packname + ".apk")));
		request.setTitle(name);
		mDownloadManager.enqueue(request);
	}
}
