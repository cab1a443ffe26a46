// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5657;

	public UMQQSsoHandler(Activity activity, String appId, String appSecret) {
		super(appId);
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
