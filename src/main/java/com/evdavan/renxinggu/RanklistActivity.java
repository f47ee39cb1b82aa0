/*
 * Shows the rank list in a WebView with two tabs, and loads every tab through RANKLISTURL with
 * makeUrlParams appended. Link taps are intercepted, so the page never navigates on its own: a tab
 * link is reloaded with the parameters added, and the refresh button reloads the current tab the
 * same way. A loading overlay stays until a page finishes, and a load error hides the WebView
 * until the reload button shows it again.
 */
package com.evdavan.renxinggu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdavan.renxinggu.constant.Config;

@SuppressLint("SetJavaScriptEnabled")
public class RanklistActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_backbtn,rl_refreshbtn,rl_ranklist_loadpage;
	private WebView wv_ranklist;
	private ImageView iv_ranklist_reload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranklist);
		init();
	}

	private void init() {
		rl_backbtn=(RelativeLayout) findViewById(R.id.rl_ranklist_back_btn);
		rl_refreshbtn=(RelativeLayout) findViewById(R.id.rl_refresh_btn);
		wv_ranklist=(WebView) findViewById(R.id.wv_ranklist);
		rl_ranklist_loadpage=(RelativeLayout) findViewById(R.id.rl_ranklist_loadpage);
		iv_ranklist_reload=(ImageView) findViewById(R.id.iv_ranklist_reload);
		iv_ranklist_reload.setOnClickListener(this);
		rl_refreshbtn.setOnClickListener(this);
		wv_ranklist.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				rl_ranklist_loadpage.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps the WebView from navigating itself. A link
				// without makeUrlParams is reloaded as its matching tab with the parameters added,
				// and any other link is not followed.
				if (!url.contains(makeUrlParams())) {
					if (url.contains("tab=1")) {
						view.loadUrl(Config.RANKLISTURL + "?" + "tab=1"+"&"+makeUrlParams());
					}else if (url.contains("tab=2")) {
						view.loadUrl(Config.RANKLISTURL + "?" + "tab=2"+"&"+makeUrlParams());
					}
				}
				
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
		// The screen starts on tab 1.
		wv_ranklist.loadUrl(Config.RANKLISTURL + "?" + "tab=1"+"&"+makeUrlParams());
		rl_backbtn.setOnClickListener(this);
		WebSettings settings = wv_ranklist.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		// Caching is off, so each load fetches the ranking from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_ranklist.requestFocus();
		wv_ranklist.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ranklist_back_btn:
			finish();
			break;
		case R.id.rl_refresh_btn:
			// Refresh keeps the current tab by reading it from the loaded URL; a URL with neither
			// tab marker leaves the page as it is.
			if (wv_ranklist!=null) {
				wv_ranklist.getUrl();
				if (wv_ranklist.getUrl().contains("tab=1")) {
					wv_ranklist.loadUrl(Config.RANKLISTURL + "?" + "tab=1"+"&"+makeUrlParams());
				}else if (wv_ranklist.getUrl().contains("tab=2")) {
					wv_ranklist.loadUrl(Config.RANKLISTURL + "?" + "tab=2"+"&"+makeUrlParams());
				}
			}
			
			break;
		case R.id.iv_ranklist_reload:
			// Undoes what onReceivedError hid and shows the overlay until onPageFinished hides it.
			rl_ranklist_loadpage.setVisibility(View.VISIBLE);
			wv_ranklist.reload();
			wv_ranklist.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
