/*
 * Drives MainActivity against the test server. It covers the start page and header balance, the
 * ways the balance refreshes, tab switching and reloading after an error. It also covers JSON
 * commands sent through a page's alert(), the double-back exit dialog, and the share flow. The
 * share flow saves a WebView screenshot, lists WeChat and Facebook, and passes either a link or a
 * photo to Facebook's screen.
 */
package com.evdavan.renxinggu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

import com.evdavan.renxinggu.constant.Config;
import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * Query string for user 7 with language and text colour left at their default of 0; a
	 * logged-out start has an empty id instead.
	 */
	private static final String PARAMS = "?id=7&language=0&textcolor=0";

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView web;

	/**
	 * The user is added to the server and the preferences committed before the activity is built,
	 * so its first info request finds them.
	 */
	private void start(boolean loggedIn) {
		if (loggedIn) {
			server.addUser("7", "Tom", "1500");
			prefs().edit().putString("id", "7").putString("nickname", "tom").commit();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		web = main.findViewById(R.id.wv_main);
	}

	private String money() {
		return ((TextView) main.findViewById(R.id.tv_main_usermoney)).getText().toString();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	@Test
	public void startOpensIndexAndShowsStoredUsersBalance() throws Exception {
		start(true);
		// The index page is loaded with the stored id and settings appended.
		assertEquals(Config.INDEX + PARAMS, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		// A page progress of 50 is expected on the window's horizontal bar as 5000, since that bar
		// runs from 0 to 10000.
		assertEquals(5000, ((ProgressBar) main.getWindow().findViewById(main.getResources()
				.getIdentifier("progress_horizontal", "id", "android"))).getProgress());
		// The balance comes back from a background request, so the test waits for it; the header
		// shows coins after a "CH. " prefix.
		idleUntil(() -> money().equals("CH. 1500"));
		assertEquals("Tom", ((TextView) main.findViewById(R.id.tv_main_username)).getText().toString());
		assertEquals(View.GONE, visibility(R.id.iv_main_login_btn));
	}

	@Test
	public void loggedOutShowsLoginButton() {
		start(false);
		assertEquals(View.VISIBLE, visibility(R.id.iv_main_login_btn));
		assertEquals(View.GONE, visibility(R.id.ll_main_usernameandmoney));
	}

	@Test
	public void balanceRefreshesOnRestartUserinfoResourceAndPageCommand() throws Exception {
		start(true);
		idleUntil(() -> money().equals("CH. 1500"));
		server.addUser("7", "Tom", "1600");
		// Coming back from the stopped state is the first refresh trigger.
		controller.pause().stop().restart().resume();
		idleUntil(() -> money().equals("CH. 1600"));
		server.addUser("7", "Tom", "1700");
		// A page loading the user info URL as a resource is the second trigger.
		shadowOf(web).getWebViewClient().onLoadResource(web, Config.GETMONEYURL + PARAMS);
		idleUntil(() -> money().equals("CH. 1700"));
		server.addUser("7", "Tom", "1800");
		// A page alert carrying the refleshuserinfo key is the third trigger. It is consumed, so
		// no dialog shows.
		assertTrue(alert(web, "{\"key\":\"refleshuserinfo\"}"));
		idleUntil(() -> money().equals("CH. 1800"));
		// An answer with status false leaves the header as it was.
		main.onResponse().onResponse("{\"status\":false}");
		assertEquals("CH. 1800", money());
	}

	@Test
	public void tabsResumeAndReloadAfterError() {
		start(true);
		main.findViewById(R.id.ll_main_record).performClick();
		assertEquals(Config.MAINPAINURL + PARAMS, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, visibility(R.id.ll_main_home));
		assertEquals(View.GONE, visibility(R.id.ll_main_record));
		// With language 2 stored, the resume below must reload with language=2 while keeping the
		// record page.
		prefs().edit().putInt("language", 2).commit();
		controller.pause().resume();
		assertEquals(Config.MAINPAINURL + "?id=7&language=2&textcolor=0", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.ll_main_home).performClick();
		assertEquals(Config.INDEX + "?id=7&language=2&textcolor=0", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing the index page shows the share button and hides the second loading overlay;
		// finishing any other page hides the button again.
		client.onPageFinished(web, Config.INDEX + PARAMS);
		assertEquals(View.VISIBLE, visibility(R.id.iv_main_share_btn));
		assertEquals(View.GONE, visibility(R.id.rl_main_loadpage2));
		client.onPageFinished(web, Config.MAINPAINURL + PARAMS);
		assertEquals(View.GONE, visibility(R.id.iv_main_share_btn));
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Config.INDEX);
		assertEquals(View.GONE, web.getVisibility());
		main.findViewById(R.id.iv_main_reload).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void pageCommandsOpenLoginAndFinance() {
		start(true);
		// A requestlogin command opens the me screen, and checkfinace loads the record page with
		// finaceid added after the usual parameters.
		assertTrue(alert(web, "{\"requestlogin\":\"yes\"}"));
		started(main, UserInfoActivity.class);
		assertTrue(alert(web, "{\"checkfinace\":\"42\"}"));
		assertEquals(Config.MAINPAINURL + PARAMS + "&finaceid=42", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void alertThatIsNoCommandIsToastOrNormalAlert() {
		start(false);
		// Text that is not JSON is shown as a toast and consumed. JSON without a known key returns
		// false, leaving the WebView's normal alert.
		assertTrue(alert(web, "saved"));
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertFalse(alert(web, "{\"other\":1}"));
	}

	@Test
	public void loginButtonAndTabsOpenTheirScreens() {
		start(false);
		main.findViewById(R.id.iv_main_login_btn).performClick();
		// The login button hands the me screen the current index URL, here with an empty id
		// because nobody is signed in.
		assertEquals(Config.INDEX + "?id=&language=0&textcolor=0",
				started(main, UserInfoActivity.class).getStringExtra("currentUrl"));
		main.findViewById(R.id.ll_main_userinfo).performClick();
		started(main, UserInfoActivity.class);
		main.findViewById(R.id.ll_main_ranklist).performClick();
		started(main, RanklistActivity.class);
	}

	@Test
	public void secondBackWithinTwoSecondsOpensExitDialog() {
		start(false);
		back(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Taps the share button on the drawn screen. */
	private String[] share() {
		// Idling lets the layout pass give the WebView its size before the screenshot is taken;
		// the permission is granted before the button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		main.findViewById(R.id.iv_main_share_btn).performClick();
		return listed();
	}

	/** The text, link and image path under the platform list. */
	private static String[] listed() {
		// Lines of the dialog's message view: 0 is the share text, 1 the link and 2 the saved
		// image path.
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText()
				.toString().split("\n");
	}

	/** Picks Facebook in the platform list; returns the link that Facebook's screen is given. */
	private String pickFacebook(IntentForResult[] started) {
		// Item 1 is Facebook, following the list order WeChat then Facebook. The started intent is
		// returned through the array so a test can replay it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		started[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), started[0].intent.getComponent().getClassName());
		Bundle params = started[0].intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS)
				.getBundle("params");
		// No params bundle means a photo share, which has no link.
		return params == null ? null : params.getString("link");
	}

	@Test
	public void shareButtonSavesScreenshotListsPlatformsAndGivesFacebookTheStoreLink() {
		start(false);
		String[] shown = share();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.activity_main_share_title), shadowOf(list).getTitle());
		assertArrayEquals(new CharSequence[] { Wechat.NAME, Facebook.NAME }, shadowOf(list).getItems());
		assertEquals(main.getString(R.string.activity_main_share_content), shown[0]);
		// The screenshot is written into a folder named finance. Its name is IMG_ followed by 8
		// digits, an underscore and 6 digits, with the jpg extension.
		File shot = new File(shown[2]);
		assertEquals("finance", shot.getParentFile().getName());
		assertTrue(shot.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(shot.getPath());
		// The picture has exactly the WebView's measured size, so it is a capture of the page
		// area.
		assertEquals(web.getMeasuredWidth(), picture.getWidth());
		assertEquals(web.getMeasuredHeight(), picture.getHeight());
		// From the share button, Facebook gets the app's store page link rather than the image.
		assertEquals("https://play.google.com/store/apps/details?id=com.evdavan.renxinggu",
				pickFacebook(new IntentForResult[1]));
	}

	@Test
	public void betSuccessSharesScreenshotAsPhotoThenLinkAgain() {
		start(false);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		assertTrue(alert(web, "{\"betsuccess\":{\"content\":\"won\",\"url\":\"http://x/bet\"}}"));
		assertEquals("http://x/bet", listed()[1]);
		IntentForResult[] photo = new IntentForResult[1];
		assertNull(pickFacebook(photo));
		// Without the Facebook app, Facebook's own screen answers a photo share with an error.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, photo[0].intent)
				.setup().get();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The app reports the Facebook result by printing, so standard output is captured here and
		// restored in finally even if delivery throws.
		System.setOut(new PrintStream(out, true));
		try {
			shadowOf(main).receiveResult(photo[0].intent, shadowOf(facebook).getResultCode(),
					shadowOf(facebook).getResultIntent());
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("facebook result error="));
		// After the failed photo share, the share button again gives Facebook the store link.
		share();
		assertEquals("https://play.google.com/store/apps/details?id=com.evdavan.renxinggu",
				pickFacebook(new IntentForResult[1]));
	}
}
