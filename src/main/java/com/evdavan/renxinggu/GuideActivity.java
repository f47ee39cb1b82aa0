/*
 * One layout showing a title, a text and a back button that finishes the screen. Subclasses change
 * only the two string ids.
 */
package com.evdavan.renxinggu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 帮助页面：标题、说明文字和返回按钮。关于我们、介绍和免责声明页面只换文字。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Subclass constructors overwrite these before onCreate reads them.
	 */
	protected int titleId = R.string.help;
	protected int textId = R.string.help_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		((TextView) findViewById(R.id.tv_info_title)).setText(titleId);
		((TextView) findViewById(R.id.tv_info_text)).setText(textId);
		findViewById(R.id.rl_info_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
