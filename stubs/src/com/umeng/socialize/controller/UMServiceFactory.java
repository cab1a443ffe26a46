// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: hands out the share service.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
