package com.evdavan.renxinggu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.evdavan.renxinggu.constant.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void startOpensIndexAndShowsStoredUsersBalance() throws Exception {
		server.addUser("7", "Tom", "1500");
		prefs().edit().putString("id", "7").putString("nickname", "tom").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		WebView web = main.findViewById(R.id.wv_main);
		assertEquals(Config.INDEX + "?id=7&language=0&textcolor=0", shadowOf(web).getLastLoadedUrl());
		TextView name = main.findViewById(R.id.tv_main_username);
		TextView money = main.findViewById(R.id.tv_main_usermoney);
		idleUntil(() -> money.getText().toString().equals("CH. 1500"));
		assertEquals("Tom", name.getText().toString());
	}
}
