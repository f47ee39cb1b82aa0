/*
 * Settings and account screen: it reads the login state from shared preferences, signs in through
 * Facebook or WeChat with ShareSDK, logs out with an HTTP request in a background task, and
 * switches the app language and the red/green up-down colour scheme. A login click runs
 * facebookLogin or wechatLogin and then authorize. ShareSDK answers through onComplete, onError or
 * onCancel, which post messages to handleMessage; there the id and nickname are stored and the
 * logged-in panel is shown. The preference keys nickname, id, catgroup, textcolor, language and
 * ischangelang are shared by init, the logout task and the two back handlers. The platform field
 * links a login to onDestroy and to logout.
 */
package com.evdavan.renxinggu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.evdavan.renxinggu.constant.Config;
import com.evdavan.renxinggu.util.NetDetection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,Handler.Callback,PlatformActionListener{
	/**
	 * Message codes read by handleMessage: MSG_USERID_FOUND is sent from authorize through
	 * UIHandler, and the MSG_AUTH_* codes are posted to handler from the ShareSDK callbacks.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private RelativeLayout rl_backbtn;
	private RelativeLayout rl_language;
	private RelativeLayout rl_textcolor;
	private RelativeLayout rl_help;
	private RelativeLayout rl_aboutus;
	private RelativeLayout rl_introduce;
	private RelativeLayout rl_escape;
	private Button b_logout;
	private ImageView iv_facebookbtn;
	private ImageView iv_wechatbtn;
	private TextView tv_textcolor;
	private LinearLayout ll_notLoginPage;
	private LinearLayout ll_hasLoginPage;
	private ImageView iv_weixin;
	private ImageView iv_facebook;
	private ImageView iv_loading; // 正在登录旋转图片
	private TextView tv_nickname;
	private PopupWindow popupWindow; // 改变语言pop
	private View popupWindowView;
	private PopupWindow popupWindow1;
	private View popupWindowView1;
	private Button b_simpleChinese, b_traChinese, b_english,
    b_language_cancel;
	/**
	 * Platform of the latest login attempt, set by facebookLogin or wechatLogin. It stays null
	 * until one of them is clicked, which is why onDestroy and the logout task check it before
	 * removing its account.
	 */
	private Platform platform;
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from
	 * ShareSDK callbacks are handled by handleMessage on that thread.
	 */
	private Handler handler = new Handler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is started before any ShareSDK.getPlatform call in the login methods; onDestroy
		// stops it again.
		ShareSDK.initSDK(this); //初始化ShareSDK
		setContentView(R.layout.activity_userinfo);
		init();
	}
	
	@Override
	protected void onDestroy() {
		if(platform != null){
			// Drops the stored account of the last platform used before the SDK is stopped.
			platform.removeAccount(true);
		}
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/** 获取控件对象 */
	private void getViewObj() {
		iv_loading = (ImageView)findViewById(R.id.iv_userinfo_loading);
		rl_backbtn = (RelativeLayout) findViewById(R.id.rl_userinfo_back_btn);
		b_logout = (Button) findViewById(R.id.b_userinfo_logout);
		iv_facebookbtn = (ImageView) findViewById(R.id.iv_userinfo_facebookbtn);
		iv_wechatbtn = (ImageView) findViewById(R.id.iv_userinfo_wechatkbtn);
		ll_notLoginPage = (LinearLayout) findViewById(R.id.ll_userinfo_notloginpage);
		ll_hasLoginPage = (LinearLayout) findViewById(R.id.ll_userinfo_hasloginpage);
		tv_nickname = (TextView) findViewById(R.id.tv_userinfo_nickname);
		tv_textcolor = (TextView)findViewById(R.id.tv_setting_textcolor);
		rl_language = (RelativeLayout) findViewById(R.id.rl_setting_item_language);
		rl_textcolor = (RelativeLayout) findViewById(R.id.rl_setting_item_textcolor);
		rl_help = (RelativeLayout) findViewById(R.id.rl_setting_item_help);
		iv_weixin = (ImageView) findViewById(R.id.iv_userinfo_weixin_identity);
		iv_facebook = (ImageView) findViewById(R.id.iv_userinfo_facebook_identity);
		rl_aboutus = (RelativeLayout)findViewById(R.id.rl_setting_item_aboutus);
		rl_introduce = (RelativeLayout)findViewById(R.id.rl_setting_item_introduce);
		rl_escape = (RelativeLayout)findViewById(R.id.rl_setting_item_escapeclause);
	}

	/** 给控件对象设置监听器 */
	private void setListener() {
		rl_backbtn.setOnClickListener(this);
		b_logout.setOnClickListener(this);
		iv_facebookbtn.setOnClickListener(this);
		iv_wechatbtn.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_textcolor.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		rl_introduce.setOnClickListener(this);
		rl_escape.setOnClickListener(this);
	}

	/** 初始化 */
	private void init() {
		getViewObj();
		setListener();
		// A non-empty stored nickname is what marks the user as logged in. MSG_AUTH_COMPLETE
		// writes it and the logout task removes it. When it is empty, both panels keep the
		// visibility set in the layout.
		String nickname = sharedPref.getString("nickname", "");
		tv_nickname.setText(nickname);
		if(!TextUtils.isEmpty(nickname)){
			ll_notLoginPage.setVisibility(View.GONE);
			ll_hasLoginPage.setVisibility(View.VISIBLE);
		}
		String loginType = sharedPref.getString("catgroup", "");
		// Any value other than the WeChat one shows the Facebook badge, including the empty
		// default when nobody has logged in.
		if(loginType.equals(Config.CATGROUPVALUES[0])){ // 微信登录
			iv_weixin.setVisibility(View.VISIBLE);
		}else{ //  facebook登录
			iv_facebook.setVisibility(View.VISIBLE);
		}
		// A stored 0 or 1 sets the label and TEXTCOLOR. Any other value leaves TEXTCOLOR at 0 and
		// the label as inflated.
		int textColor = sharedPref.getInt("textcolor", 0);
		if(textColor == 0){
			tv_textcolor.setText(R.string.activity_setting_textcolor_red);
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
			TEXTCOLOR = 0;
		}else if(textColor == 1){
			tv_textcolor.setText(R.string.activity_setting_textcolor_green);
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
			TEXTCOLOR = 1;
		}
	}
	
	/**
	 * 弹出facebook登录事件
	 */
	private void facebookLogin(){
		// The icons switch before authorization finishes. MSG_AUTH_CANCEL and MSG_AUTH_ERROR hide
		// only the spinner, so the chosen badge stays shown after a failed attempt.
		iv_loading.setVisibility(View.VISIBLE);
		iv_weixin.setVisibility(View.GONE);
		iv_facebook.setVisibility(View.VISIBLE);
		platform = ShareSDK.getPlatform(Facebook.NAME); // 获取平台数据DB
		saveLoginType(Config.CATGROUPVALUES[1]);
		authorize(platform);
	}
	
	/**
	 * 微信登录
	 */
	private void wechatLogin(){
		iv_loading.setVisibility(View.VISIBLE);
		iv_weixin.setVisibility(View.VISIBLE);
		iv_facebook.setVisibility(View.GONE);
		platform = ShareSDK.getPlatform(Wechat.NAME); // 获取平台数据DB
		// The login type is saved before the result arrives, so a cancelled attempt still
		// overwrites it. For example, a cancelled WeChat login after a Facebook one leaves
		// catgroup at CATGROUPVALUES[0].
		saveLoginType(Config.CATGROUPVALUES[0]);
		authorize(platform);
	}
	
	public void saveLoginType(String type){
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("catgroup", type);
		// commit writes synchronously, so the next read of catgroup, for example init in a new
		// instance, sees the new value.
		editor.commit();
	}
	
	// 改变语言的pop
	public void changeLanguage() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new view and window and rebinds the four buttons, whose clicks come
		// back to onClick.
		popupWindowView = inflater.inflate(
				R.layout.popupwindow_select_language, null);
		popupWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		b_simpleChinese = (Button) popupWindowView
				.findViewById(R.id.b_setting_language_pop_simplechinese);
		b_simpleChinese.setOnClickListener(this);
		b_traChinese = (Button) popupWindowView
				.findViewById(R.id.b_setting_language_pop_trachinese);
		b_traChinese.setOnClickListener(this);
		b_english = (Button) popupWindowView
				.findViewById(R.id.b_setting_language_pop_english);
		b_english.setOnClickListener(this);
		b_language_cancel = (Button) popupWindowView
				.findViewById(R.id.b_setting_language_pop_cancel);
		b_language_cancel.setOnClickListener(this);
		popupWindow.showAtLocation(b_simpleChinese, Gravity.CENTER, 0, 0);
	}

	private int TEXTCOLOR = 0; //0为红涨绿跌，1为红跌绿涨

	// 改变字体颜色（红涨绿跌，红跌绿涨）
	public void changeTextColor() {
		// Toggles the value: 1 becomes 0, and 0 or any other value becomes 1. resetTextColor then
		// stores it and updates the label.
		if (1 == TEXTCOLOR) {
			TEXTCOLOR = 0;
		} else {
			TEXTCOLOR = 1;
		}
		resetTextColor(TEXTCOLOR);

	}

	// 重设字体颜色
	public void resetTextColor(int which) {
		// which is stored as given, but only 0 and 1 change the label's text and colour.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("textcolor", which);
		editor.commit();
		if (which == 0) {
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
			tv_textcolor.setText(R.string.activity_setting_textcolor_red);
		} else if (which == 1) {
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
			tv_textcolor.setText(R.string.activity_setting_textcolor_green);
		}
	}
	
	// 更新language配置
	public void resetLanguage(int which) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("language", which);
		// ischangelang makes the back button and the back key route to MainActivity; each of them
		// resets it to false once used.
		editor.putBoolean("ischangelang", true);
		editor.commit();
		setI18n();
		// The activity finishes and a fresh instance is started, so its onCreate inflates the
		// layout again after setI18n has run.
		finish();
		Intent intent = new Intent(mActivity, UserInfoActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Handles both the screen's own views, wired in setListener, and the language popup's
		// buttons, wired in changeLanguage.
		switch (v.getId()) {
		case R.id.rl_setting_item_language:
			changeLanguage();
			break;
		case R.id.rl_setting_item_textcolor:
			changeTextColor();
			break;
		case R.id.rl_setting_item_help:
			Intent helpIntent = new Intent(mActivity, GuideActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.rl_userinfo_back_btn:
			// These are the same steps onKeyDown runs for the back key, so a change to one belongs
			// in both.
			boolean isChangeLang = sharedPref.getBoolean("ischangelang", false);
			System.out.println(isChangeLang+"");
			if (isChangeLang) {
				Intent mainIntent = new Intent(mActivity, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除MainActivity以上所有Activity
				startActivity(mainIntent);
				// 还原ischangelang为false
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("ischangelang", false);
				editor.commit();
			} 
			// finish runs in both cases; when a language change is pending, it runs after
			// MainActivity has been started.
			finish();
			break;
		case R.id.iv_userinfo_wechatkbtn:
			wechatLogin();
			break;
		case R.id.iv_userinfo_facebookbtn:
			facebookLogin();
			break;
		case R.id.b_userinfo_logout:
			logout();
			break;
		case R.id.rl_setting_item_aboutus:
			Intent aboutusIntent = new Intent(mActivity, AboutUsActivity.class);
			startActivity(aboutusIntent);
			break;
		case R.id.rl_setting_item_introduce:
			Intent introduceIntent = new Intent(mActivity, IntroduceActivity.class);
			startActivity(introduceIntent);
			break;
		case R.id.rl_setting_item_escapeclause:
			Intent clauseIntent = new Intent(mActivity, ClauseActivity.class);
			startActivity(clauseIntent);
			break;
		case R.id.b_setting_language_pop_simplechinese:
			// 简体中文
			resetLanguage(0);
			// popupWindow is set by changeLanguage, the only place these popup buttons get a
			// listener, so it is non-null here. The dismiss follows resetLanguage, which has
			// already called finish.
			popupWindow.dismiss();
			break;
		case R.id.b_setting_language_pop_trachinese:
			// 繁体中文
			resetLanguage(1);
			popupWindow.dismiss();
			break;
		case R.id.b_setting_language_pop_english:
			// 英文
			resetLanguage(2);
			popupWindow.dismiss();
			break;
		case R.id.b_setting_language_pop_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登出
	 */
	private void logout() {
		// Without a connection only a toast is shown, and the button stays clickable.
		if(NetDetection.isConnect(mActivity)){
			myAsyncTask = new LogoutTask();
			myAsyncTask.execute();
			// Runs on the UI thread right after execute(), so no second click can be handled
			// before the button is disabled. onPostExecute enables it again.
			b_logout.setClickable(false); // 点击后立刻设置为false，防止多次点击
		}else{
			Toast.makeText(mActivity, R.string.activity_failtoconnet, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * An AsyncTask instance can be executed only once, so logout() starts a new LogoutTask each
	 * time and keeps the latest here.
	 */
	AsyncTask<String, TextView, Integer> myAsyncTask;

	/**
	 * Returns 1 when the server answers HTTP 200 and 0 on any other status or on any exception.
	 * onPostExecute then updates the UI on the main thread.
	 */
	private class LogoutTask extends AsyncTask<String, TextView, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			CookieManager cookieManager = CookieManager.getInstance();
			// Takes the cookies the WebView CookieManager holds for Config.INDEX, so the logout
			// request carries the same session the web pages use.
			String cookies = cookieManager.getCookie(Config.INDEX);
			try {
				URL url = new URL(Config.LOGOUTURL);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The 5000 ms limit covers only connecting. getResponseCode sends the GET request
				// and waits for the reply.
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Cookie", cookies);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return 1;
				}
				conn.disconnect(); // 所完成后，关闭这个链接
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) { // 后台任务执行完之后被调用，运行在主线程中
			// The button is re-enabled on every result, so a failed logout can be retried. A 0
			// result changes nothing else and shows no message.
			b_logout.setClickable(true);
			if (result == 1) {
				ll_notLoginPage.setVisibility(View.VISIBLE);
				ll_hasLoginPage.setVisibility(View.GONE);
				// 这里要清空存在本机上的个人用户信息
				SharedPreferences.Editor editor = sharedPref.edit();
				// Removing nickname makes init show the not-logged-in page on later launches.
				// catgroup is kept.
				editor.remove("id");
				editor.remove("nickname");
				editor.commit();
				// 平台去除授权
				if(platform != null){
					platform.removeAccount(true); 
				}
			}
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// showUser in authorize leads to ACTION_USER_INFOR, the only action handled here. This
		// callback may run off the main thread, so the result is posted to handler instead of
		// touching views here.
		if (action == Platform.ACTION_USER_INFOR) {
			Map<String, String> userInfoMap = new HashMap<String, String>();
			// The name and id are read from the platform's stored db rather than from res, so the
			// empty map passed for MSG_USERID_FOUND gives the same result.
			userInfoMap.put("userId", platform.getDb().getUserId()); // 用户ID
			userInfoMap.put("userName", platform.getDb().getUserName()); // 用户名
			
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = userInfoMap;
			handler.sendMessage(msg);
            System.out.println("res "+res.toString()+ platform.getDb().getUserId());
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// The Throwable is dropped; the user only sees the spinner hidden and a generic
			// failure toast.
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	/**
	 * 登录及其登录界面处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: // 已授权：用平台保存的用户资料完成登录
			// onComplete posts MSG_AUTH_COMPLETE in turn, so an already authorized login also
			// finishes in the MSG_AUTH_COMPLETE case below.
			onComplete(platform, Platform.ACTION_USER_INFOR, new HashMap<String, Object>());
			break;
		case MSG_AUTH_CANCEL: {
			// 取消授权
			iv_loading.setVisibility(View.GONE);
			Toast.makeText(mActivity, R.string.activity_userinfo_logincancel,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			iv_loading.setVisibility(View.GONE);
			Toast.makeText(mActivity, R.string.activity_userinfo_loginfail,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 登录成功
			@SuppressWarnings("unchecked")
			Map<String, String> res = (Map <String,String>)msg.obj;
			SharedPreferences.Editor editor = sharedPref.edit();
			// Stores the same keys that the logout task removes; nickname is the value init checks
			// for the logged-in state.
			editor.putString("id", res.get("userId"));
			editor.putString("nickname", res.get("userName"));
			System.out.println(res.toString());
			editor.commit();
			
			ll_hasLoginPage.setVisibility(View.VISIBLE);
			ll_notLoginPage.setVisibility(View.GONE);
			tv_nickname.setText(res.get("userName").toString()); //  设置nickname
			
			iv_loading.setVisibility(View.GONE);
			Toast.makeText(mActivity, R.string.activity_userinfo_loginsuccess,
					Toast.LENGTH_SHORT).show();
		}
			break;
		// Shows the text carried in msg.obj as a short toast.
		case 200: { // 提示信息
			Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
		}
			break;
		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run after this callback as well.
		return false;
	}
	
	/**
	 * 返回键：语言改变过则回到MainActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and the activity finishes every time; all other keys go
		// to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			boolean isChangeLang = sharedPref.getBoolean("ischangelang", false);
			if (isChangeLang) {
				Intent mainIntent = new Intent(mActivity, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除MainActivity以上所有Activity
				startActivity(mainIntent);
				// 还原ischangelang为false
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("ischangelang", false);
				editor.commit();
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat != null && plat.isValid()) {
			String userId = plat.getDb().getUserId();
			// An already valid platform with a stored user id skips the login flow: MSG_USERID_FOUND
			// completes the login from the platform's stored user.
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				return;
			}
		}
		// The result of showUser comes back to onComplete, onError or onCancel with action
		// ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null); // 获取用户资料，并完成登录
	}
}
