/*
 * Drives the me screen opened from MainActivity's tab. It covers WeChat login storing the user,
 * Facebook cancel and failure toasts, and logout sent to the server. Logout needs a session
 * cookie, and the login type survives it. A refused logout changes nothing and can be retried.
 * Offline, no logout task is started at all.
 */
package com.evdavan.renxinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.evdavan.renxinggu.constant.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTest {
	/**
	 * Kept so a test can restart the main screen after leaving the me screen and check its header.
	 */
	private ActivityController<MainActivity> mainController;

	/** The app's start, then the me tab. */
	private UserInfoActivity openMe() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		main.findViewById(R.id.ll_main_userinfo).performClick();
		return next(main, UserInfoActivity.class);
	}

	private static int visibility(UserInfoActivity me, int id) {
		return me.findViewById(id).getVisibility();
	}

	/**
	 * Writes the stored user directly with the WeChat login type, without going through ShareSDK.
	 */
	private static void signIn(String id, String nickname) {
		prefs().edit().putString("id", id).putString("nickname", nickname)
				.putString("catgroup", Config.CATGROUPVALUES[0]).commit();
	}

	@Test
	public void wechatLoginStoresUserAndMainHeaderShowsIt() throws Exception {
		server.addUser("w42", "Wang", "300");
		// Makes ShareSDK report WeChat as signed in as w42, whom the server also knows, so the
		// balance request succeeds.
		ShareSDK.getPlatform(Wechat.NAME).setAccount("w42", "Wang");
		UserInfoActivity me = openMe();
		// The login type is stored and the loading image and WeChat marker are shown at once,
		// before the login callback arrives.
		me.findViewById(R.id.iv_userinfo_wechatkbtn).performClick();
		assertEquals(Config.CATGROUPVALUES[0], prefs().getString("catgroup", null));
		assertEquals(View.VISIBLE, visibility(me, R.id.iv_userinfo_loading));
		assertEquals(View.VISIBLE, visibility(me, R.id.iv_userinfo_weixin_identity));
		// Idling delivers the login callback that fills the logged-in page and stores the id.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(me, R.id.ll_userinfo_hasloginpage));
		assertEquals(View.GONE, visibility(me, R.id.iv_userinfo_loading));
		assertEquals("Wang", ((TextView) me.findViewById(R.id.tv_userinfo_nickname)).getText().toString());
		assertEquals(me.getString(R.string.activity_userinfo_loginsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("w42", prefs().getString("id", null));

		me.findViewById(R.id.rl_userinfo_back_btn).performClick();
		assertTrue(me.isFinishing());
		// Restarting the main screen refreshes its header from the newly stored user, giving 300
		// coins.
		mainController.pause().stop().restart().resume();
		MainActivity main = mainController.get();
		TextView money = main.findViewById(R.id.tv_main_usermoney);
		idleUntil(() -> money.getText().toString().equals("CH. 300"));
		assertEquals("Wang", ((TextView) main.findViewById(R.id.tv_main_username)).getText().toString());
	}

	@Test
	public void facebookLoginCancelledOrFailedShowsItsToastAndStoresNoUser() {
		UserInfoActivity me = openMe();
		// AppTest left Facebook signed out, so this login is cancelled: the cancel toast shows and
		// no nickname is stored.
		me.findViewById(R.id.iv_userinfo_facebookbtn).performClick();
		assertEquals(Config.CATGROUPVALUES[1], prefs().getString("catgroup", null));
		assertEquals(View.VISIBLE, visibility(me, R.id.iv_userinfo_facebook_identity));
		assertEquals(View.GONE, visibility(me, R.id.iv_userinfo_weixin_identity));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(me.getString(R.string.activity_userinfo_logincancel), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(me, R.id.iv_userinfo_loading));
		assertNull(prefs().getString("nickname", null));
		// Calling onError directly shows the failure toast and the logged-out page.
		me.onError(ShareSDK.getPlatform(Facebook.NAME), Platform.ACTION_USER_INFOR, new Exception("down"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(me.getString(R.string.activity_userinfo_loginfail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(me, R.id.ll_userinfo_notloginpage));
	}

	@Test
	public void logoutWithSessionCookieLogsOutButKeepsLoginTypeThenWechatStillAuthorizedLogsIn()
			throws Exception {
		ShareSDK.getPlatform(Wechat.NAME).setAccount("7", "Tom");
		openMe().findViewById(R.id.iv_userinfo_wechatkbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// That screen is never destroyed (the process ends), so WeChat keeps the authorization.
		CookieManager.getInstance().setCookie(Config.INDEX, "session=7");
		UserInfoActivity me = openMe();
		assertEquals(View.VISIBLE, visibility(me, R.id.ll_userinfo_hasloginpage));
		// Logout goes through only with the session cookie set above; the test below covers the
		// refused case.
		me.findViewById(R.id.b_userinfo_logout).performClick();
		idleUntil(() -> visibility(me, R.id.ll_userinfo_notloginpage) == View.VISIBLE);
		assertEquals(View.GONE, visibility(me, R.id.ll_userinfo_hasloginpage));
		// Id and nickname are removed, but catgroup keeps the WeChat type.
		assertFalse(prefs().contains("id"));
		assertFalse(prefs().contains("nickname"));
		assertEquals(Config.CATGROUPVALUES[0], prefs().getString("catgroup", null));

		// WeChat still holds the authorization, so the next tap logs Tom in again without further
		// steps.
		me.findViewById(R.id.iv_userinfo_wechatkbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, visibility(me, R.id.iv_userinfo_loading));
		assertEquals(View.VISIBLE, visibility(me, R.id.ll_userinfo_hasloginpage));
		assertEquals("Tom", prefs().getString("nickname", null));
	}

	@Test
	public void logoutRefusedChangesNothingAndCanBeRetriedOfflineSendsNothing() throws Exception {
		signIn("7", "Tom");
		// Without a session cookie the server refuses the logout.
		CookieManager.getInstance().removeAllCookies(null);
		UserInfoActivity me = openMe();
		me.findViewById(R.id.b_userinfo_logout).performClick();
		// Once the task finishes, the logged-in page, the nickname and a clickable logout button
		// remain, so the tap can be repeated.
		idleUntil(() -> me.myAsyncTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(View.VISIBLE, visibility(me, R.id.ll_userinfo_hasloginpage));
		assertEquals("Tom", prefs().getString("nickname", null));
		assertTrue(me.findViewById(R.id.b_userinfo_logout).isClickable());
		CookieManager.getInstance().setCookie(Config.INDEX, "session=7");
		me.findViewById(R.id.b_userinfo_logout).performClick();
		idleUntil(() -> visibility(me, R.id.ll_userinfo_notloginpage) == View.VISIBLE);

		// A null active network makes the connectivity check fail, so logout only shows the
		// no-connection toast and never creates a task.
		shadowOf((ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		UserInfoActivity offline = openMe();
		offline.findViewById(R.id.b_userinfo_logout).performClick();
		assertEquals(me.getString(R.string.activity_failtoconnet), ShadowToast.getTextOfLatestToast());
		assertNull(offline.myAsyncTask);
	}
}
