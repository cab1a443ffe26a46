/*
 * Hosts the Unity game and connects several SDKs. Creation registers share handlers from manifest
 * meta-data, starts an update check and sets an analytics channel. initShare then builds
 * per-platform share content in mController and filters the share panel, openShare edits that
 * content and opens the panel, and share results return to the game through UnitySendMessage.
 * initSSWAD and exitSSW hand ad setup and exit handling to SswAds on the UI thread, and
 * onNewIntent completes that exit.
 */
package com.renmevex.sswgame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.solratia.shortcut.util.SswAds;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity{

	/**
	 * The one share service used throughout: handlers, content, platform order, the post listener
	 * and SSO lookups all live on this instance.
	 */
	public final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so the handlers and the share listener exist before any share is opened or
		// any SSO result arrives.
		initMediaApp();
	    

	    UmengUpdateAgent.update(this);
	    
		StatService.setAppChannel(this,"testmarket", true);
	    
	}
    
	//============StartRenmeVex==============
	public void initSSWAD(final String appId, final String gameName) {
		// SswAds.Init starts an AsyncTask, whose execute belongs on the UI thread; this method
		// returns before that setup completes.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.w("cjh", "init1");

				// The application context is passed because SswAds keeps it in a static field that
				// outlives this activity.
				SswAds.Init(getApplicationContext(), appId, gameName);
				
			      Log.w("cjh", "init2");
				Log.w("cjh", "init3");
			}
		});
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// SswAds.ExitGame relaunches this class with FLAG_ACTIVITY_CLEAR_TOP; only such an intent
    	// ends the activity, and other new intents change nothing.
    	if ((intent.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0) {
    		finish();
		}
    }

	public void exitSSW() {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.w("cjh", "exit1");
				// When the view_type fetched by SswAds is "2", this opens its shortcut activity;
				// otherwise it finishes this activity and ends the process.
				SswAds.ShowExitGameDialog(MainActivity.this);
				Log.w("cjh", "exit2");
			}
		});
	}
	//============EndRenmeVex==============

	//============BeginUmeng==============
	WeiXinShareContent weixinContent;
	/**
	 * All five stay null until initShare creates them, so initShare must run before openShare.
	 */
	SinaShareContent sinaShareContent;
	QQShareContent qqShareContent;
	QZoneShareContent qzone;
	CircleShareContent circleMedia;

	/**
	 * Null or empty arguments keep the text set by initShare, and the title reaches only the
	 * circle content: openShare("hi", "T") sets "hi" on all five objects and "T" on the circle
	 * content alone.
	 */
	public void openShare(String shareContent,String shareTitle)
	{	
		
		 if(shareTitle!=null &&!shareTitle.equals(""))
		 {
			 circleMedia.setTitle(shareTitle);
			 
		 }
		 
		 if(shareContent!=null &&!shareContent.equals("") )
		 {
			 weixinContent.setShareContent(shareContent);
			 circleMedia.setShareContent(shareContent);
			 qqShareContent.setShareContent(shareContent);
			 qzone.setShareContent(shareContent);
			 sinaShareContent.setShareContent(shareContent);
		 }
		 runOnUiThread(new Runnable() {

	            @Override
	            public void run() {
	        		mController.openShare(MainActivity.this,false);
	            }
	        });
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Only request codes tied to a registered SSO handler yield one; other results are
	     // ignored after the superclass call.
	     UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
	     if(ssoHandler != null){
	    	 ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	     }
	}

	
	/**
	 * Credentials come from the manifest meta-data; the share content itself is set later by
	 * initShare.
	 */
	public void initMediaApp()
	{  
	   // 添加微信平台
	   ApplicationInfo appInfo = null;
	try {
		appInfo = this.getPackageManager()
		   .getApplicationInfo(getPackageName(),        
		        PackageManager.GET_META_DATA);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
     String weixinAppID = appInfo.metaData.getString("weixinAppID");
     String weixinAppSecret = appInfo.metaData.getString("weixinAppSecret");
     // The id is read as an int and turned into text: a meta-data value of 100 becomes "100", and
     // a missing key gives "0".
     int qqID=appInfo.metaData.getInt("qqAppID");
     String qqAppID=qqID+"";
     String qqAppSecret = appInfo.metaData.getString("qqAppSecret");
	UMWXHandler wxHandler = new UMWXHandler(this,weixinAppID,weixinAppSecret);
	wxHandler.addToSocialSDK();
	 // 添加微信朋友圈
	UMWXHandler wxCircleHandler = new UMWXHandler(this,weixinAppID,weixinAppSecret);
	// This handler uses the same weixin credentials but is switched to circle mode, so the circle
	// target registers separately.
	wxCircleHandler.setToCircle(true);
	wxCircleHandler.addToSocialSDK();
	
	// 添加QQ平台
	UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,qqAppID,qqAppSecret);
		qqSsoHandler.addToSocialSDK();
	// 添加QQ空间
	 QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,qqAppID,qqAppSecret);
 	 qZoneSsoHandler.addToSocialSDK();
	 
	 // 设置新浪SSO handler
     mController.getConfig().setSsoHandler(new SinaSsoHandler());
     
     // 监听回调
	 mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {
					// 开始分享
			@Override
			public void onStart() {
			}

			// 分享完成
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Status 200 counts as success; any other code sends ShareCallBackFailed instead.
				// Both messages go to EasySDK with an empty argument.
				if (stCode == 200)
				{
					UnityPlayer.UnitySendMessage("EasySDK",
							"ShareCallBack", "");
				} else {
					UnityPlayer.UnitySendMessage("EasySDK",
							"ShareCallBackFailed", "");
				}
			}
		});
	}


	/**
	 * Sets one app key for sharing, analytics and updates, gives every target the same text,
	 * title, url and image, then orders and filters the share panel. Unlike openShare, this runs
	 * on the calling thread.
	 */
	public void initShare(
			String umengAppKey,
			String mShareTitle,
			String mShareContent,
			String mShareUrl,
			boolean useQQ,
			boolean useWeixin,
			boolean useWeibo)
	{
		// Umeng Key
		SocializeConstants.APPKEY = umengAppKey;
		AnalyticsConfig.setAppkey(umengAppKey);
		UpdateConfig.setAppkey(umengAppKey);
	
	        	    // getResourceAsStream returns null for a path that is absent, hence the null
	        	    // check before close.
	        	    InputStream shareimg = getClass().getResourceAsStream("/res/drawable-ldpi/shareimg.jpg");
	        	    Bitmap bitmap =BitmapFactory.decodeStream(shareimg);
	        	    try {
	        	    	// The stream is closed only after decoding, and a failure to close is
	        	    	// ignored because the bitmap is already built.
	        	    	if (shareimg != null) shareimg.close();
	        	    } catch (IOException e) {}
        			// 设置分享内容
        			mController.setShareContent(mShareContent);
        			// 设置分享图片
        			UMImage mUMImgBitmap = new UMImage(this, bitmap);
        			mController.setShareImage(mUMImgBitmap);

        			mController.setAppWebSite("");
        			
        					// 微信
        			weixinContent = new WeiXinShareContent();
        			weixinContent.setShareContent(mShareContent);
        			weixinContent.setTitle(mShareTitle);
        			weixinContent.setTargetUrl(mShareUrl);
        			
        			weixinContent.setShareImage(mUMImgBitmap);
        			mController.setShareMedia(weixinContent);

        			// The circle content repeats the weixin settings in a separate object, which
        			// lets openShare change its title on its own.
        			circleMedia = new CircleShareContent();
        			circleMedia.setShareContent(mShareContent);
        			circleMedia.setTitle(mShareTitle);
        			circleMedia.setShareImage(mUMImgBitmap);
        			circleMedia.setTargetUrl(mShareUrl);
        			mController.setShareMedia(circleMedia);
        			// 设置QQ分享内容
        			qqShareContent = new QQShareContent();
        			qqShareContent.setShareContent(mShareContent);
        			qqShareContent.setTitle(mShareTitle);
        			qqShareContent.setShareImage(mUMImgBitmap);
        			qqShareContent.setTargetUrl(mShareUrl);
        			mController.setShareMedia(qqShareContent);

        			// 设置QZone分享内容
        			qzone = new QZoneShareContent();
        			qzone.setShareContent(mShareContent);
        			qzone.setTargetUrl(mShareUrl);
        			qzone.setTitle(mShareTitle);
        			qzone.setShareImage(mUMImgBitmap);
        			mController.setShareMedia(qzone);

        			// 新浪微博
        			sinaShareContent= new SinaShareContent();
        			sinaShareContent.setShareContent(mShareContent);
        			sinaShareContent.setTitle(mShareTitle);
        			sinaShareContent.setTargetUrl(mShareUrl);
        			sinaShareContent.setShareImage(mUMImgBitmap);
        			mController.setShareMedia(sinaShareContent);

        			mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
        			// RENREN and DOUBAN are placed in the order and then always removed, so at
        			// most six of the eight ordered platforms remain.
        			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
        			
        			// Each flag removes a pair, with TENCENT under useWeibo: setting only useQQ to
        			// false leaves WEIXIN, WEIXIN_CIRCLE, TENCENT and SINA.
        			if(!useQQ)
        			{
        				mController.getConfig().removePlatform(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
        			}
        			
        			if(!useWeixin)
        			{
        				mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
        			}
        			if(!useWeibo)
        			{
        				mController.getConfig().removePlatform(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
        			}
	}
	
	 public void ShowFeedback()
		{
		 // Runs on the calling thread, unlike openShare.
		 FeedbackAgent agent = new FeedbackAgent(this);
			 agent.startFeedbackActivity();
			
			
		}
	//============EndUmeng==============
    @Override
    protected void onStart() {
        super.onStart();
    
	}

    @Override
    protected void onResume() {
	 super.onResume();
	  // Mirrored by StatService.onPause below, so each resume has a matching pause call.
	  StatService.onResume(this); // Baidu Analytics
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	 StatService.onPause(this); // Baidu Analytics
    	

	 }

    @Override
    protected void onDestroy() {
    	// Only the superclass runs here; mController and the static state in SswAds are not
    	// released.
    	super.onDestroy();
       
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    } 
}
