/*
 * Base for the Robolectric tests. Before each test it starts the WebServer, gives the app package
 * a signature and signs both login platforms out. Its static helpers cover the rest of a test's
 * needs. They read the app's preferences file, follow the intent an activity started into the next
 * activity, and feed alerts and back presses to screens. They also pump the main looper until
 * background answers arrive.
 */
package com.evdavan.renxinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebServer;

/** Starts the stand-in server before the app reads its server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server per test; tests add users to it before building activities that fetch user
	 * info.
	 */
	protected WebServer server;

	@Before
	public void startServer() throws Exception {
		server = WebServer.start();
		// The host's part: an app installed on a phone is signed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.evdavan.renxinggu").signatures =
				new Signature[] { new Signature("0a") };
		// Nobody is signed in at WeChat or Facebook until a test says so.
		for (String name : new String[] { Wechat.NAME, Facebook.NAME }) {
			Platform platform = ShareSDK.getPlatform(name);
			platform.setAccount(null, null);
			platform.removeAccount(true);
		}
	}

	/**
	 * The same file and mode that BaseActivity opens, so tests can seed or inspect what the app
	 * stores.
	 */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("renxinggu",
				Context.MODE_PRIVATE);
	}

	/** The intent with which one screen started the next, checked to open the given screen. */
	protected static Intent started(Activity from, Class<? extends Activity> screen) {
		// Fails with a null pointer if the activity started nothing, and fails the assertion if it
		// started a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity started, as the phone would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// setup runs create, start and resume, so the returned screen is drawn and has loaded its
		// content.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** A page's alert(), as the WebView engine hands it to the app's chrome client. */
	protected static boolean alert(WebView web, String message) {
		// The JsResult callback does nothing; the return value tells whether the app consumed the
		// alert instead of letting the default dialog show.
		return shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), message,
				new JsResult(result -> { }));
	}

	/** The back key, pressed and released. */
	protected static void back(Activity activity) {
		// Both halves are sent because back handling may act on either the press or the release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper until the condition holds, as background work answers. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds, before the final assertion fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
