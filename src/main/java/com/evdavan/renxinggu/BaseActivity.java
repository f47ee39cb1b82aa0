/*
 * Base for every screen. onCreate caches the class name as a log tag, opens the shared preferences
 * file and applies the stored language before a subclass sets its layout. Subclasses use
 * makeUrlParams to build page query strings. They use executeRequest with errorListener to run
 * Volley requests on one queue shared by the whole process.
 */
package com.evdavan.renxinggu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

/**
 * 所有页面的父类：共用的配置文件、语言设置、页面参数和 Volley 请求队列
 */
public class BaseActivity extends Activity {
	/** 整个应用共用一个请求队列 */
	private static RequestQueue requestQueue;
	/**
	 * Set in onCreate; errorListener reads it when a request fails.
	 */
	protected String TAG;
	protected Activity mActivity;
	protected SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		mActivity = this;
		sharedPref = getSharedPreferences("renxinggu", MODE_PRIVATE);
		// 每个页面都按保存的语言显示
		setI18n();
	}

	/**
	 * 按保存的 language 设置语言：0 简体中文，1 繁体中文，2 英文；没有保存则沿用系统语言
	 */
	public void setI18n() {
		Locale[] locales = { Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH };
		// -1 marks that no language was chosen. A stored value indexes the locales array, so 1
		// picks traditional Chinese.
		int language = sharedPref.getInt("language", -1);
		if (language < 0 || language >= locales.length) {
			return;
		}
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locales[language]);
		// Only resources read after this call see the new locale, which is why onCreate runs it
		// before any subclass sets its layout.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * 页面参数：用户 id、语言和字体颜色
	 */
	public String makeUrlParams() {
		// Unlike setI18n, a missing language counts as 0 here. For id 7 with nothing else stored,
		// this gives id=7&language=0&textcolor=0.
		return "id=" + Uri.encode(sharedPref.getString("id", "")) + "&language="
				+ sharedPref.getInt("language", 0) + "&textcolor="
				+ sharedPref.getInt("textcolor", 0);
	}

	public void executeRequest(Request<?> request) {
		// Created on first use with the application context, because the static queue outlives any
		// one activity.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(request);
	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "request failed: " + error);
			}
		};
	}
}
