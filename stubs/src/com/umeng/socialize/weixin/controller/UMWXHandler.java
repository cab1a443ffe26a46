// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: the WeChat sign-in
// handler, for WeChat or, with setToCircle, for Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5655;
	public static final int CIRCLE_REQUEST_CODE = 5656;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(appId);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? CIRCLE_REQUEST_CODE : REQUEST_CODE;
	}
}
