// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5658;

	public QZoneSsoHandler(Activity activity, String appId, String appSecret) {
		super(appId);
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
