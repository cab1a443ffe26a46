// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5659;

	public SinaSsoHandler() {
		super(null);
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
