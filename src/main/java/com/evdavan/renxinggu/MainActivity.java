/*
 * Hosts the app's main web pages in a WebView and wraps them with a native header, bottom
 * navigation and sharing. The page talks back through JavaScript alerts carrying JSON, which
 * onJsAlert turns into a login screen, a share dialog, a page load or a balance refresh.
 * switchPage loads either the index page or the main page with makeUrlParams attached. onResume
 * replays switchPage from currentPage, so every return to the activity reloads the current page.
 * The header's nickname comes from shared preferences and its balance from getMoney's network
 * reply, while sharing first saves a capture of the WebView and then lets gameResultShare decide
 * what the Facebook entry posts.
 */
package com.evdavan.renxinggu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evdavan.renxinggu.constant.Config;
import com.evdavan.renxinggu.util.BitmapUtil;
import com.evdavan.renxinggu.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_loginBtn, iv_userinfo, iv_shareBtn,iv_main_reload;
	private TextView tv_username, tv_money;
	private WebView wv_main;
	private LinearLayout ll_home, ll_record, ll_ranklist, ll_userinfo,
			ll_usernameandmoney;
	private RelativeLayout rl_main_loadpage2,rl_main_failpage;
	/**
	 * Time in milliseconds of the last back press that was consumed; onKeyUp measures the next
	 * press against it.
	 */
	private long firstTime = 0;
	/**
	 * 0 for the index page, 1 for the main page; set by the bottom navigation and replayed by
	 * onResume.
	 */
	private int currentPage = 0;
	/**
	 * Folder on external storage where screenshot writes share images; it is created on first use.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/finance");
	/**
	 * Chooses what the Facebook entry of the share list posts: true sends the saved screenshot as
	 * a photo, false sends a link.
	 */
	private boolean gameResultShare = false;
	/**
	 * Receives Facebook share results; onActivityResult forwards to it, so it must exist before
	 * any share dialog is shown.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst();
		setI18n();
		// The progress feature has to be requested before setContentView, otherwise the window
		// throws; the WebChromeClient drives this bar.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main);
		init();
		getKeyHash();
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of this package under the tag KeyHash:,
	 * and ignores lookup failures.
	 */
	private void getKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.evdavan.renxinggu", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	private void isFirst() {
		sharedPref.getInt("isFirst", 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the page for currentPage each time the activity comes to the front, including
		// right after onCreate, so init itself never loads a URL.
		switchPage(currentPage);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		ll_usernameandmoney = (LinearLayout) findViewById(R.id.ll_main_usernameandmoney);
		ll_home = (LinearLayout) findViewById(R.id.ll_main_home);
		ll_userinfo = (LinearLayout) findViewById(R.id.ll_main_userinfo);
		ll_record = (LinearLayout) findViewById(R.id.ll_main_record);
		ll_ranklist = (LinearLayout) findViewById(R.id.ll_main_ranklist);
		wv_main = (WebView) findViewById(R.id.wv_main);
		rl_main_loadpage2 = (RelativeLayout) findViewById(R.id.rl_main_loadpage2);
		iv_loginBtn = (ImageView) findViewById(R.id.iv_main_login_btn);
		tv_username = (TextView) findViewById(R.id.tv_main_username);
		tv_money = (TextView) findViewById(R.id.tv_main_usermoney);
		rl_main_failpage=(RelativeLayout) findViewById(R.id.rl_main_failpage);
		iv_main_reload=(ImageView) findViewById(R.id.iv_main_reload);
		iv_userinfo = (ImageView) findViewById(R.id.iv_main_userinfo);
		iv_shareBtn = (ImageView) findViewById(R.id.iv_main_share_btn);
		iv_main_reload.setOnClickListener(this);
		ll_record.setOnClickListener(this);
		ll_ranklist.setOnClickListener(this);
		ll_userinfo.setOnClickListener(this);
		ll_home.setOnClickListener(this);
		iv_shareBtn.setOnClickListener(this);
		iv_loginBtn.setOnClickListener(this);
		// An empty stored nickname means no one is logged in; the login button then stays and the
		// name and balance row keep their layout state.
		String username = sharedPref.getString("nickname", "");
		if (!username.equals("")) {
			tv_username.setText(username);
			iv_loginBtn.setVisibility(View.GONE);
			ll_usernameandmoney.setVisibility(View.VISIBLE);
			getMoney();
		}
		wv_main.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the loading overlay that switchPage and the reload button show; the share
				// button appears only on pages whose URL contains Config.INDEX.
				rl_main_loadpage2.setVisibility(View.GONE);
				if (url.contains(Config.INDEX)) {
					iv_shareBtn.setVisibility(View.VISIBLE);
				} else {
					iv_shareBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hiding the WebView uncovers whatever the layout keeps beneath it; the reload
				// button makes it visible again.
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Any resource whose URL contains getuserinfo after its first character also
				// refreshes the native header's name and balance.
				if (url.indexOf("getuserinfo")>0) {
					getMoney();
				}
			}
		});
		wv_main.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Window progress runs from 0 to 10000, so a page progress of 50 becomes 5000.
				mActivity.setProgress(progress * 100);
			}

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert is confirmed at once, so the page's JavaScript never waits, and no
				// native alert box appears for handled messages.
				result.confirm();
				if (!TextUtils.isEmpty(message)) {
					JSONObject json;
					try {
						// Messages are JSON objects routed by which key text the raw string
						// contains, checked in this order; the first match wins.
						json = new JSONObject(message);
						if (message.contains("requestlogin")) {
							if (json.getString("requestlogin").equals("yes")) {
								Intent loginIntent = new Intent(mActivity,
										UserInfoActivity.class);
								startActivity(loginIntent);
							}
						} else if (message.contains("betsuccess")) {
							JSONObject body = json.getJSONObject("betsuccess");
							Map<String, String> map = new HashMap<>();
							map.put("content", body.getString("content"));
							map.put("url", body.getString("url"));
							// Makes the next Facebook share send the screenshot as a photo instead
							// of the store link. The Facebook pick and the share button reset it.
							gameResultShare = true;
							oneKeyShare(map);
						} else if (message.contains("checkfinace")) {
							// Opens the main page for one finance item by adding finaceid to the
							// usual parameters, and sets the navigation to the state switchPage(1)
							// gives, without changing currentPage.
							String guessUrl = Config.MAINPAINURL + "?"
									+ makeUrlParams() + "&finaceid="
									+ json.getString("checkfinace");
							view.loadUrl(guessUrl);
							iv_shareBtn.setVisibility(View.GONE);
							ll_record.setVisibility(View.GONE);
							ll_home.setVisibility(View.VISIBLE);
						}else if (message.contains("key")) {
							if (json.getString("key").equals("refleshuserinfo")) {
								getMoney();
							}
						}else {
							// Valid JSON with none of the known keys returns false, leaving the
							// alert to WebView's default handling.
							return false;
						}
					} catch (JSONException e) {
						// Text that is not JSON is shown as a toast and still counts as handled.
						Log.e(TAG, e.toString());
						Toast.makeText(mActivity, message, Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
				// An empty message is left to default handling.
				return false;
			}
		});
		WebSettings settings = wv_main.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		wv_main.requestFocus();
		wv_main.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		wv_main.setOverScrollMode(View.OVER_SCROLL_NEVER);
		wv_main.setDrawingCacheEnabled(true);
	}

	public String screenshot() {
		// capturePicture records the whole page, not only the visible part, so the bitmap takes
		// the full page's width and height.
		Picture snapShot = wv_main.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		if (!PHOTO_DIR.exists())
			PHOTO_DIR.mkdirs();
		File file = new File(PHOTO_DIR, getPhotoFileName());
		BitmapUtil.saveImg(bmp, file);
		return file.getAbsolutePath();
	}

	/**
	 * Names files by local time to the second, as IMG_yyyyMMdd_HHmmss.jpg with the fields filled
	 * in, so two captures in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Shows the share platform list for the current page. The screenshot is taken first, so the
	 * list and the Facebook entry both use the same saved image. The url entry of params serves as
	 * title link, content link and site link.
	 */
	public void oneKeyShare(Map<String, String> params) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		final String imagePath = screenshot();
		oks.setTitle(getString(R.string.activity_main_share_title));
		oks.setTitleUrl(params.get("url"));
		oks.setText(getString(R.string.activity_main_share_content));
		oks.setImagePath(imagePath);
		oks.setUrl(params.get("url"));
		oks.setComment(getString(R.string.activity_main_share_title));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(params.get("url"));
		oks.setDialogMode();
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {

			@Override
			public void onClick(View v, List<Object> checkPlatforms) {

			}

			@Override
			public void onFacebookClick() {
				// Facebook posts go through the Facebook SDK's own ShareDialog; its result reaches
				// these callbacks only through callbackManager, which onActivityResult feeds.
				ShareDialog dialog = new ShareDialog(MainActivity.this);
				dialog.registerCallback(callbackManager,
						new FacebookCallback<Sharer.Result>() {

							@Override
							public void onSuccess(Sharer.Result result) {
								System.out.println("facebook result = "
										+ result);
							}

							@Override
							public void onCancel() {

								System.out
										.println("facebook result cancel");
							}

							@Override
							public void onError(FacebookException error) {
								System.out.println("facebook result error= "
										+ error);
							}
						});
				if (gameResultShare) {
					SharePhoto photo = null;
					try {
						photo = new SharePhoto.Builder()
								.setBitmap(
										MediaStore.Images.Media.getBitmap(
												getContentResolver(), Uri
														.parse("file://"
																+ imagePath)))
								.build();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					SharePhotoContent content = new SharePhotoContent.Builder()
							.addPhoto(photo).build();
					// Clears the flag, so a later share from the header button posts the link
					// unless another bet result sets it again.
					gameResultShare = false;
					dialog.show(content);
				} else {
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentTitle(
									getString(R.string.activity_main_share_title))
							.setContentUrl(
									Uri.parse("https://play.google.com/store/apps/details?id=com.evdavan.renxinggu"))
							.build();
					dialog.show(content);
				}
			}
		});
		oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Delivers Facebook dialog results to the callbacks registered in onFacebookClick; without
		// this they never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a dialog with no title, built from dialog_main_share, whose two image buttons send
	 * their clicks to this activity's onClick.
	 */
	public void shareDialog() {
		Dialog dlg = new Dialog(mActivity, R.style.mydialog);
		View dlgView = View.inflate(mActivity, R.layout.dialog_main_share, null);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(dlgView);
		ImageView facebookBtn = (ImageView) dlgView
				.findViewById(R.id.iv_main_dialog_facebook);
		ImageView weixinBtn = (ImageView) dlgView
				.findViewById(R.id.iv_main_dialog_weixin);
		facebookBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);
		dlg.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private String getLoginUser() {
		return sharedPref.getString("nickname", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_login_btn:
			Intent loginIntent = new Intent(mActivity, UserInfoActivity.class);
			// Passes the current page URL to the login screen as currentUrl.
			loginIntent.putExtra("currentUrl", wv_main.getUrl());
			startActivity(loginIntent);
			break;
		case R.id.ll_main_userinfo:
			Intent settingIntent = new Intent(mActivity, UserInfoActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.ll_main_ranklist:
			Intent RanklistIntent = new Intent(mActivity, RanklistActivity.class);
			startActivity(RanklistIntent);
			break;
		case R.id.ll_main_record:
			// currentPage is stored so that onResume reloads the same page after another activity
			// returns.
			switchPage(1);
			currentPage = 1;
			break;
		case R.id.ll_main_home:
			switchPage(0);
			currentPage = 0;
			break;
		case R.id.iv_main_reload:
			// Shows the overlay again and makes the WebView visible, undoing what onReceivedError
			// hid.
			rl_main_loadpage2.setVisibility(View.VISIBLE);
			wv_main.reload();
			wv_main.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_main_share_btn:
			Map<String, String> map = new HashMap<>();
			// The header share uses this fixed link and clears gameResultShare, so the Facebook
			// entry posts link content.
			map.put("url", "http://shouji.baidu.com/software/item?docid=7799531&from=as");
			gameResultShare = false;
			oneKeyShare(map);
			break;
		default:
			break;
		}
	}

	private void switchPage(int which) {
		// The overlay stays until onPageFinished hides it. The navigation shows only the entry for
		// the other page: record on page 0, home on page 1.
		rl_main_loadpage2.setVisibility(View.VISIBLE);
		if (which == 0) {
			ll_home.setVisibility(View.GONE);
			ll_record.setVisibility(View.VISIBLE);
			wv_main.loadUrl(Config.INDEX+"?"+makeUrlParams());
			iv_shareBtn.setVisibility(View.GONE);
		} else {
			ll_record.setVisibility(View.GONE);
			ll_home.setVisibility(View.VISIBLE);
			wv_main.loadUrl(Config.MAINPAINURL + "?" + makeUrlParams());
			iv_shareBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		// Login happens in another activity, so each restart rebuilds the header from the stored
		// nickname: logged in shows the name and fetches the balance, and logged out shows the
		// login button again.
		String username = sharedPref.getString("nickname", "");
		if (!username.equals("")) {
			tv_username.setText(username);
			iv_loginBtn.setVisibility(View.GONE);
			ll_usernameandmoney.setVisibility(View.VISIBLE);
			getMoney();
		} else {
			iv_loginBtn.setVisibility(View.VISIBLE);
			ll_usernameandmoney.setVisibility(View.GONE);
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	public void getMoney() {
		// The balance request carries the same makeUrlParams query as the pages; onResponse
		// handles the reply and errorListener handles errors.
		String url = Config.GETMONEYURL + "?" + makeUrlParams();
		StringRequest stringRequest = new StringRequest(url, onResponse(),
				errorListener());
		executeRequest(stringRequest);
	}

	public Response.Listener<String> onResponse() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only a reply whose status is true updates the header, shown as CH. followed
					// by moneys; a false status or malformed JSON leaves the old values.
					if (json.getBoolean("status")) {
						JSONObject userInfoJson = json.getJSONObject("data");
						tv_username.setText(userInfoJson
								.getString("nickname"));
						tv_money.setText("CH. "
								+ userInfoJson.getString("moneys"));
					}
				} catch (JSONException e) {
					L.d(TAG, e.toString());
				}
			}
		};
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back must be pressed twice within 2000 ms. A first press at 10000 is consumed and
			// stored, and a second at 11500 shows the quit dialog, while one at 12500 just becomes
			// the new first press.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				firstTime = secondTime;
				return true;
			} else {
				showLogoutDialog();
				return false;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.activity_main_logout_content);
		builder.setPositiveButton(R.string.activity_main_logout_quit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Quitting finishes the activity and then kills the whole process; cancel
						// only closes the dialog.
						mActivity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton(R.string.activity_main_logout_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
