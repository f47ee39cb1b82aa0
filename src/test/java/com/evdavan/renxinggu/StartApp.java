/*
 * Performs the startup in the class comment and prints the WebView's URL and header. It checks
 * nothing, so the output is for a person to read.
 */
package com.evdavan.renxinggu;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the phone would: the stand-in server runs, a user is signed in (id 1001,
 * "Lily", 2500 coins), and MainActivity is created; prints what the screen shows. Run it alone with
 * the README's start command; the test suite leaves it out.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		server.addUser("1001", "Lily", "2500");
		prefs().edit().putString("id", "1001").putString("nickname", "Lily").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView name = main.findViewById(R.id.tv_main_username);
		TextView money = main.findViewById(R.id.tv_main_usermoney);
		// Waits until the balance request answers and fills the money text; the name is already
		// stored.
		idleUntil(() -> money.getText().length() > 0);
		WebView web = main.findViewById(R.id.wv_main);
		System.out.println("WebView URL: " + shadowOf(web).getLastLoadedUrl());
		// Shows whether the login button is hidden, which should be true with an id stored.
		System.out.println("Header: " + name.getText() + " | " + money.getText() + " | login button "
				+ (main.findViewById(R.id.iv_main_login_btn).getVisibility() == View.VISIBLE
						? "shown" : "hidden"));
	}
}
