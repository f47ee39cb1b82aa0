/*
 * Help screen variant showing the introduction title and text.
 */
package com.evdavan.renxinggu;

/** 介绍 */
public class IntroduceActivity extends GuideActivity {
	public IntroduceActivity() {
		titleId = R.string.introduce;
		textId = R.string.introduce_text;
	}
}
