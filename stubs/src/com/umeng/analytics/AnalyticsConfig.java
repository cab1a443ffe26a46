// Stand-in for Umeng's analytics service (not served): keeps the app key it is given.
package com.umeng.analytics;

public class AnalyticsConfig {
	private static String appkey;

	public static void setAppkey(String key) {
		appkey = key;
	}

	public static String getAppkey() {
		return appkey;
	}
}
