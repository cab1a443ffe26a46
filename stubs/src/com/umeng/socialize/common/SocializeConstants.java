// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: its constants.
package com.umeng.socialize.common;

public class SocializeConstants {
	public static String APPKEY;
}
