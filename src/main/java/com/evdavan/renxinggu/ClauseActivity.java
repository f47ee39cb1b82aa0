/*
 * Help screen variant showing the disclaimer title and text.
 */
package com.evdavan.renxinggu;

/** 免责声明 */
public class ClauseActivity extends GuideActivity {
	public ClauseActivity() {
		titleId = R.string.clause;
		textId = R.string.clause_text;
	}
}
