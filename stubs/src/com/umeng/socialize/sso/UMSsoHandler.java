// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's sign-in
// handler. No platform app can be reached here: a sign-in result that comes back is only logged.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	public static final String TAG = "UMSsoHandler";
	private final String appId;

	protected UMSsoHandler(String appId) {
		this.appId = appId;
	}

	/** The request code that the platform's sign-in result comes back with. */
	public abstract int getRequestCode();

	public String getAppId() {
		return appId;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, getClass().getSimpleName() + " got sign-in result " + resultCode + " for request " + requestCode);
	}
}
