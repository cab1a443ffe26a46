// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: the share service.
// No platform app can be reached here, so the panel shares nothing: openShare tells each listener
// that the share to the panel's first platform did not happen.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** The status of a share that did not happen. */
	public static final int NOT_SHARED = 40000;
	private final List<BaseShareContent> media = new ArrayList<BaseShareContent>();
	private String shareContent;
	private UMImage shareImage;
	private String appWebSite;

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareMedia(BaseShareContent content) {
		media.add(content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		List<SHARE_MEDIA> panel = getConfig().getPlatforms();
		SHARE_MEDIA platform = panel.isEmpty() ? null : panel.get(0);
		for (SnsPostListener listener : new ArrayList<SnsPostListener>(getConfig().getListeners())) {
			listener.onStart();
			listener.onComplete(platform, NOT_SHARED, new SocializeEntity());
		}
	}
}
