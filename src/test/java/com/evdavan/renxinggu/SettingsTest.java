/*
 * Covers the text-colour toggle and the language popup shared by SettingActivity and
 * UserInfoActivity. It also covers the info screens both open. Changing the colour stores 0 or 1
 * under textcolor, and every later screen reads it. Choosing a language stores its index, finishes
 * the screen and reopens it so the new locale applies. On the me screen the change also sets
 * ischangelang, which makes back reopen MainActivity and clear the flag.
 */
package com.evdavan.renxinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Text colour, language and the info screens, in SettingActivity and UserInfoActivity. */
public class SettingsTest extends AppTest {

	private static TextView text(Activity screen, int id) {
		return screen.findViewById(id);
	}

	/**
	 * Tapping the language row must show a popup window, which is returned for a button to be
	 * tapped inside it.
	 */
	private static PopupWindow languagePopup(Activity screen) {
		screen.findViewById(R.id.rl_setting_item_language).performClick();
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void textColourTogglesIsStoredAndShownOnNextStart() {
		// With nothing stored, the row reads red and the next colour is offered in green.
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		int red = setting.getColor(R.color.item_textcolor_red_color);
		int green = setting.getColor(R.color.item_textcolor_green_color);
		assertEquals(setting.getString(R.string.activity_setting_textcolor_red),
				text(setting, R.id.tv_setting_textcolor).getText().toString());
		assertEquals(green, text(setting, R.id.tv_setting_nexttextcolor).getCurrentTextColor());
		// One tap stores 1, and the current and next colours swap.
		setting.findViewById(R.id.rl_setting_item_textcolor).performClick();
		assertEquals(1, prefs().getInt("textcolor", -1));
		assertEquals(setting.getString(R.string.activity_setting_textcolor_green),
				text(setting, R.id.tv_setting_textcolor).getText().toString());
		assertEquals(green, text(setting, R.id.tv_setting_textcolor).getCurrentTextColor());
		assertEquals(red, text(setting, R.id.tv_setting_nexttextcolor).getCurrentTextColor());

		// A new screen reads the stored value, and the page parameters carry it as textcolor=1.
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(green, text(again, R.id.tv_setting_textcolor).getCurrentTextColor());
		assertTrue(again.makeUrlParams().endsWith("&textcolor=1"));
		// The me screen uses the same row ids; its tap toggles the stored 1 back to 0.
		UserInfoActivity me = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals(green, text(me, R.id.tv_setting_textcolor).getCurrentTextColor());
		me.findViewById(R.id.rl_setting_item_textcolor).performClick();
		assertEquals(0, prefs().getInt("textcolor", -1));
		assertEquals(red, text(me, R.id.tv_setting_textcolor).getCurrentTextColor());
	}

	@Test
	public void settingsLanguageReopensInItCancelOnlyClosesAndBackOpensMain() {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		PopupWindow popup = languagePopup(setting);
		// Cancel closes only the popup: the screen stays and nothing new is started.
		popup.getContentView().findViewById(R.id.b_setting_language_pop_cancel).performClick();
		assertFalse(popup.isShowing());
		assertFalse(setting.isFinishing());
		assertNull(shadowOf(setting).getNextStartedActivity());

		// Traditional Chinese stores 1, the screen finishes and restarts itself, and the new copy
		// shows traditional-character text.
		languagePopup(setting).getContentView()
				.findViewById(R.id.b_setting_language_pop_trachinese).performClick();
		assertEquals(1, prefs().getInt("language", -1));
		assertTrue(setting.isFinishing());
		SettingActivity reopened = next(setting, SettingActivity.class);
		assertEquals("紅漲綠跌", text(reopened, R.id.tv_setting_textcolor).getText().toString());
		// The settings back button finishes the screen and opens MainActivity.
		reopened.findViewById(R.id.rl_setting_back_btn).performClick();
		assertTrue(reopened.isFinishing());
		next(reopened, MainActivity.class);
	}

	@Test
	public void languageChangeOnMeScreenMakesBackOpenMainInIt() {
		UserInfoActivity me = Robolectric.setupActivity(UserInfoActivity.class);
		languagePopup(me).getContentView().findViewById(R.id.b_setting_language_pop_simplechinese)
				.performClick();
		assertTrue(prefs().getBoolean("ischangelang", false));
		UserInfoActivity reopened = next(me, UserInfoActivity.class);
		assertEquals("红涨绿跌", text(reopened, R.id.tv_setting_textcolor).getText().toString());
		back(reopened);
		assertTrue(reopened.isFinishing());
		Intent main = shadowOf(reopened).peekNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity home = next(reopened, MainActivity.class);
		assertEquals("记录", ((TextView) ((android.view.ViewGroup) home.findViewById(R.id.ll_main_record))
				.getChildAt(0)).getText().toString());
		assertFalse(prefs().getBoolean("ischangelang", true));

		UserInfoActivity unchanged = Robolectric.setupActivity(UserInfoActivity.class);
		unchanged.findViewById(R.id.rl_userinfo_back_btn).performClick();
		assertTrue(unchanged.isFinishing());
		assertNull(shadowOf(unchanged).getNextStartedActivity());
	}

	@Test
	public void infoScreensShowTheirTitleAndTextInTheChosenLanguageAndClose() {
		// Language 0 is stored so the titles below can be compared with simplified Chinese
		// strings.
		prefs().edit().putInt("language", 0).commit();
		UserInfoActivity me = Robolectric.setupActivity(UserInfoActivity.class);
		// The four arrays are parallel: row i opens screen i, which shows title i and text i.
		int[] rows = { R.id.rl_setting_item_help, R.id.rl_setting_item_aboutus,
				R.id.rl_setting_item_introduce, R.id.rl_setting_item_escapeclause };
		Class<?>[] screens = { GuideActivity.class, AboutUsActivity.class, IntroduceActivity.class,
				ClauseActivity.class };
		String[] titles = { "帮助", "关于我们", "介绍", "免责声明" };
		int[] texts = { R.string.help_text, R.string.aboutus_text, R.string.introduce_text,
				R.string.clause_text };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			// The unchecked cast is needed because the array is typed Class<?>, while next wants
			// the exact screen class.
			@SuppressWarnings("unchecked")
			GuideActivity info = next(me, (Class<GuideActivity>) screens[i]);
			assertEquals(titles[i], text(info, R.id.tv_info_title).getText().toString());
			assertEquals(info.getString(texts[i]), text(info, R.id.tv_info_text).getText().toString());
			info.findViewById(R.id.rl_info_back_btn).performClick();
			assertTrue(info.isFinishing());
		}
		// The settings screen also has a help row leading to the plain GuideActivity.
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.rl_setting_item_help).performClick();
		next(setting, GuideActivity.class);
	}
}
