/*
 * Shows a web page in a WebView, loading Config.RECORDURL with a query string from
 * makeUrlParams(), and lets the user leave or retry. A loading overlay covers the page until the
 * WebViewClient reports the page finished. A load error hides the WebView. The reload icon shows
 * the overlay and the WebView again before reloading.
 */
package com.evdavan.renxinggu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdavan.renxinggu.constant.Config;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	private WebView wv_record;
	private RelativeLayout rl_backbtn;
	private RelativeLayout rl_record_loadpage;
	private RelativeLayout rl_failpage;
	private ImageView iv_reload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		init();
	}

	/****
	 * 初始化控件
	 */
	private void init() {
		rl_backbtn = (RelativeLayout) findViewById(R.id.rl_record_back_btn);
		wv_record = (WebView) findViewById(R.id.wv_record);
		rl_record_loadpage = (RelativeLayout) findViewById(R.id.rl_record_loadpage);
		rl_failpage = (RelativeLayout) findViewById(R.id.rl_record_failpage);
		iv_reload = (ImageView) findViewById(R.id.iv_record_reload);
		iv_reload.setOnClickListener(this);

		// The client is set before loadUrl so its callbacks cover this first load; onPageFinished
		// only hides the overlay, so showing it again is left to the reload click.
		wv_record.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				rl_record_loadpage.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		wv_record.setWebChromeClient(new WebChromeClient());
		// The URL is the constant, a literal '?', then the parameter string; if the constant
		// already held a '?', the result would contain two.
		wv_record.loadUrl(Config.RECORDURL + "?" + makeUrlParams());
		rl_backbtn.setOnClickListener(this);

		// Wide viewport plus overview mode fit the page to the screen width, and LOAD_NO_CACHE
		// makes each load and reload fetch from the network.
		WebSettings settings = wv_record.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_record.requestFocus();
		wv_record.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/*****
	 * 提供统一的按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_back_btn:
			finish();
			break;
		
		case R.id.iv_record_reload:
			// The overlay is shown first so it stays up until onPageFinished hides it again, and
			// the WebView hidden by onReceivedError is made visible for the new attempt.
			rl_record_loadpage.setVisibility(View.VISIBLE);
			wv_record.reload();
			wv_record.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

}
