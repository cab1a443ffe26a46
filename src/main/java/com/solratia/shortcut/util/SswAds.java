/*
 * Holds ad and shortcut state in static fields that its methods share. Init stores the game id and
 * title, saves the id to the "ssw_shortcut" preferences and starts SswConfigTask, which fetches
 * JSON for that id and sets view_type and download_type. When view_type is "2", the task adds a
 * shortcut through Util unless one with that title already exists. ShowExitGameDialog branches on
 * view_type and records the activity that ExitGame later relaunches, so Init and
 * ShowExitGameDialog must come first.
 */
package com.solratia.shortcut.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.solratia.shortcut.SswShortcutActivity;
import com.solratia.shortcut.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SswAds {
	private static SharedPreferences pref;
	private static Context ctx;
	private static Resources res;
	private static String packname;
	private static Activity top_activity;

	public static String AppId = "10000";

	private static String Config_url = "http://api.shortcut-config.example/api/is_allow_gb/game_id/";

	/**
	 * The value stays "0" until the config task succeeds, so early exits quit directly. optString
	 * gives "" for a missing key, which also counts as not "2".
	 */
	private static String view_type = "0";
	public static String download_type = "1";

	private static String scut_title = "我的游戏";

	public static void Init(Context ctx, String gameId, String activityTitle) {

		scut_title = activityTitle;
		AppId = gameId;
		pref = ctx.getSharedPreferences("ssw_shortcut", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("ssw_shortcut_game_id", AppId);
		edit.commit();
		SswAds.ctx = ctx;
		new SswConfigTask().execute();
	}

	public static void ShowExitGameDialog(Activity ctx) {
		top_activity = ctx;
		if (view_type.equals("2")) {

			Intent backIntent = new Intent(ctx, SswShortcutActivity.class);
			backIntent.putExtra("quitActivity", true);
			ctx.startActivity(backIntent);
		} else {
			ctx.finish();
			System.exit(0);
		}
	}

	public static void ExitGame(Activity ctx) {
		Intent intent = new Intent();
		// Uses the class of the activity recorded by ShowExitGameDialog; with
		// FLAG_ACTIVITY_CLEAR_TOP set, MainActivity's onNewIntent then finishes that activity.
		intent.setClass(ctx, top_activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		ctx.finish();
	}

	private static class SswConfigTask extends AsyncTask<String, String, String> {
		private int shortcut_icon;

		@Override
		protected void onPreExecute() {
			res = ctx.getResources();
			packname = ctx.getPackageName();
			// getIdentifier returns 0 when the drawable is absent.
			shortcut_icon=res.getIdentifier("ssw_shortcut_icon", "drawable", packname);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String json_data = Utils.GetDataByUrl(Config_url + AppId);
			try {
				JSONObject json_object = new JSONObject(json_data);
				view_type = json_object.optString("view_type");
				download_type = json_object.optString("download_type");
			} catch (JSONException e) {
				// A cancelled task skips onPostExecute, so bad JSON leaves the earlier view_type
				// in place and adds no shortcut.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (view_type.equals("2")) {// Add app shortcut
			    if (!Util.hasShortcut(ctx,scut_title)) {
					Util.addChildShortcut(ctx, scut_title, shortcut_icon);
				}
			}
			super.onPostExecute(result);
		}
	}

}
