/*
 * Robolectric tests of the game's main activity, each run on a freshly created and resumed
 * instance. They check that start-up registers the social share handlers, calls the update and
 * analytics code and records a session on pause. They also check that sharing fills each
 * platform's content and reports results to Unity, that a sign-in result reaches only the handler
 * of its request code, and that feedback opens its screen.
 */
package com.renmevex.sswgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game's start, share, sign-in result and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	/**
	 * Read afresh on each call from the activity's share controller.
	 */
	private SocializeConfig config() {
		return game.mController.getConfig();
	}

	@Test
	public void gameStartRegistersTheShareHandlersWithTheManifestKeysAndCallsUpdateAndAnalytics() throws Exception {
		// WeChat and its circle share one app id, as do QQ and QZone; Sina only needs its handler
		// registered.
		assertEquals("wx0000000000000000", config().getSsoHandler(UMWXHandler.REQUEST_CODE).getAppId());
		assertEquals("wx0000000000000000", config().getSsoHandler(UMWXHandler.CIRCLE_REQUEST_CODE).getAppId());
		assertEquals("100000001", config().getSsoHandler(UMQQSsoHandler.REQUEST_CODE).getAppId());
		assertEquals("100000001", config().getSsoHandler(QZoneSsoHandler.REQUEST_CODE).getAppId());
		assertTrue(config().getSsoHandler(SinaSsoHandler.REQUEST_CODE) instanceof SinaSsoHandler);
		assertTrue(config().getListeners().size() > 0);
		// Exactly one log line from the update agent shows the update check ran once during
		// start-up.
		assertEquals(1, ShadowLog.getLogsForTag(UmengUpdateAgent.TAG).size());
		// The channel is expected in a statistics SDK's preferences file.
		assertEquals("testmarket", game.getSharedPreferences("__Baidu_Stat_SDK_SendRem", 0).getString("setchannelwithcodevalue", null));

		// The session entry appears only after pausing and not at once, so the loop polls for up
		// to ten seconds: every 50 ms it runs posted main-thread work and rereads the file as
		// UTF-8 until it names the activity.
		controller.pause();
		File session = new File(game.getFilesDir(), "__local_last_session.json");
		String recorded = "";
		for (long end = System.currentTimeMillis() + 10000; !recorded.contains("\"n\":\"MainActivity\"")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			recorded = session.exists() ? new String(Files.readAllBytes(session.toPath()), "UTF-8") : "";
		}
		// The file contents serve as the failure message, showing what was recorded.
		assertTrue(recorded, recorded.contains("\"n\":\"MainActivity\""));
	}

	private List<BaseShareContent> contents() {
		// Order: WeChat, WeChat circle, QQ, QZone, Sina; the title check below singles out the
		// circle content.
		return Arrays.<BaseShareContent>asList(game.weixinContent, game.circleMedia, game.qqShareContent, game.qzone, game.sinaShareContent);
	}

	@Test
	public void shareFillsEachPlatformAndReportsThePanelResultToUnity() {
		// The key given here must reach the share, analytics and update configuration alike, and
		// every content gets the text, title, target URL and a 120-pixel-wide image.
		game.initShare("umeng-key", "标题", "内容", "http://share.example/", true, false, true);
		assertEquals("umeng-key", SocializeConstants.APPKEY);
		assertEquals("umeng-key", AnalyticsConfig.getAppkey());
		assertEquals("umeng-key", UpdateConfig.getAppkey());
		for (BaseShareContent content : contents()) {
			assertEquals("内容", content.getShareContent());
			assertEquals("标题", content.getTitle());
			assertEquals("http://share.example/", content.getTargetUrl());
			assertEquals(120, content.getShareImage().getBitmap().getWidth());
		}
		// Compared as an ordered list, so the platform order matters too.
		assertEquals(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA), config().getPlatforms());

		// Cleared so the last message checked below comes from this test's calls.
		UnityPlayer.messages.clear();
		game.openShare("", null);
		// After both calls every content carries the new text, but only the circle content takes
		// the new title; the rest keep the one from initShare.
		game.openShare("新内容", "新标题");
		shadowOf(Looper.getMainLooper()).idle();
		for (BaseShareContent content : contents()) {
			assertEquals("新内容", content.getShareContent());
			assertEquals(content == game.circleMedia ? "新标题" : "标题", content.getTitle());
		}
		// Each Unity message is an object name, a method name and an argument; opening the panel
		// here ends with the failure callback.
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals(Arrays.asList("EasySDK", "ShareCallBackFailed", ""), Arrays.asList(last));

		List<SnsPostListener> listeners = config().getListeners();
		// Completing the last registered listener for QQ with status 200 must send the success
		// callback instead.
		listeners.get(listeners.size() - 1).onComplete(SHARE_MEDIA.QQ, 200, new SocializeEntity());
		last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals(Arrays.asList("EasySDK", "ShareCallBack", ""), Arrays.asList(last));
	}

	@Test
	public void signInResultReachesOnlyTheHandlerOfItsRequestCode() {
		// The first result carries the QZone request code, while code 1 belongs to no handler, so
		// the log must hold exactly one entry. The -1 in the expected message is the value of
		// RESULT_OK.
		game.onActivityResult(QZoneSsoHandler.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		game.onActivityResult(1, Activity.RESULT_OK, new Intent());
		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag(UMSsoHandler.TAG);
		assertEquals(1, results.size());
		assertEquals("QZoneSsoHandler got sign-in result -1 for request " + QZoneSsoHandler.REQUEST_CODE, results.get(0).msg);
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() {
		game.ShowFeedback();
		// Checked through the next started activity that the shadow recorded.
		assertEquals(FeedbackAgent.Screen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
