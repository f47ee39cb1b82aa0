/*
 * Help screen variant showing the about-us title and text.
 */
package com.evdavan.renxinggu;

/** 关于我们 */
public class AboutUsActivity extends GuideActivity {
	public AboutUsActivity() {
		titleId = R.string.aboutus;
		textId = R.string.aboutus_text;
	}
}
