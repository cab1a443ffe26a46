// Stand-in for Umeng's update service (not served): there is no update server here, so every check
// finds no update, and says so in the log.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.i(TAG, "no update for " + context.getPackageName());
	}
}
