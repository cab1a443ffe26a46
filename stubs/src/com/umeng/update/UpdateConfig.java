// Stand-in for Umeng's update service (not served): keeps the app key it is given.
package com.umeng.update;

public class UpdateConfig {
	private static String appkey;

	public static void setAppkey(String key) {
		appkey = key;
	}

	public static String getAppkey() {
		return appkey;
	}
}
