/*
 * Tests the ranking and records screens. Each loads its server page with the stored parameters
 * appended and hides its loading overlay once a page finishes. A load error hides the WebView
 * until the reload button is tapped. The back button finishes the screen. The ranking screen also
 * handles its tab links itself and reloads the remembered tab on refresh.
 */
package com.evdavan.renxinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.renxinggu.constant.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ranking and records screens. */
public class WebScreensTest extends AppTest {
	/**
	 * Without the leading question mark, because the ranking URL puts tab first and joins these
	 * after it.
	 */
	private static final String PARAMS = "id=7&language=0&textcolor=0";

	/**
	 * User 7 is stored, then the ranking screen is opened from the main tab.
	 */
	private RanklistActivity openRanking() {
		prefs().edit().putString("id", "7").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_main_ranklist).performClick();
		return next(main, RanklistActivity.class);
	}

	/** A load error hides the page; reload shows it again and reloads. */
	private static void assertReloadAfterError(Activity screen, WebView web, int reload, int loading) {
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "");
		assertEquals(View.GONE, web.getVisibility());
		screen.findViewById(reload).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(loading).getVisibility());
		// Each test builds a new screen, so the count starts from zero and must be exactly one.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void rankingOpensFirstTabRefreshesReloadsAndCloses() {
		RanklistActivity ranking = openRanking();
		WebView web = ranking.findViewById(R.id.wv_ranklist);
		assertEquals(Config.RANKLISTURL + "?tab=1&" + PARAMS, shadowOf(web).getLastLoadedUrl());
		// The tab 2 link is remembered. The refresh below rebuilds it with the parameters current
		// at that moment, here textcolor=1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Config.RANKLISTURL + "?tab=2");
		prefs().edit().putInt("textcolor", 1).commit();
		ranking.findViewById(R.id.rl_refresh_btn).performClick();
		assertEquals(Config.RANKLISTURL + "?tab=2&id=7&language=0&textcolor=1",
				shadowOf(web).getLastLoadedUrl());
		assertReloadAfterError(ranking, web, R.id.iv_ranklist_reload, R.id.rl_ranklist_loadpage);
		ranking.findViewById(R.id.rl_ranklist_back_btn).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void rankingLinksAreRebuiltWithParamsAndNeverFollowed() {
		RanklistActivity ranking = openRanking();
		WebView web = ranking.findViewById(R.id.wv_ranklist);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the WebView never follows the link; a bare tab link is loaded
		// instead with the parameters added.
		assertTrue(client.shouldOverrideUrlLoading(web, Config.RANKLISTURL + "?tab=2"));
		String tab2 = Config.RANKLISTURL + "?tab=2&" + PARAMS;
		assertEquals(tab2, shadowOf(web).getLastLoadedUrl());
		// A link already carrying the parameters and an outside link are both swallowed without a
		// load, so tab 2 stays the last URL.
		assertTrue(client.shouldOverrideUrlLoading(web, Config.RANKLISTURL + "?tab=1&" + PARAMS));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.invalid/other"));
		assertEquals(tab2, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void recordsOpenWithParamsHideOverlayReloadAndClose() {
		prefs().edit().putString("id", "7").commit();
		RecordActivity records = Robolectric.setupActivity(RecordActivity.class);
		WebView web = records.findViewById(R.id.wv_record);
		// The records page has no tab, so the parameters follow the question mark directly.
		assertEquals(Config.RECORDURL + "?" + PARAMS, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, Config.RECORDURL);
		assertEquals(View.GONE, records.findViewById(R.id.rl_record_loadpage).getVisibility());
		assertReloadAfterError(records, web, R.id.iv_record_reload, R.id.rl_record_loadpage);
		records.findViewById(R.id.rl_record_back_btn).performClick();
		assertTrue(records.isFinishing());
	}
}
