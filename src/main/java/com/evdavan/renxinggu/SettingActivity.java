/*
 * Settings screen that saves a text-colour choice and a language choice as integers in sharedPref,
 * with every click of the shown code going through one onClick switch. init() reads "textcolor" (0
 * or 1) to fill two labels with the current and the other colour, and tapping the colour row flips
 * TEXTCOLOR and saves it. The language row opens a full-screen popup whose buttons save 0, 1 or 2
 * under "language", call setI18n(), then finish and restart this activity. The back row starts
 * MainActivity and the help row starts GuideActivity.
 */
package com.evdavan.renxinggu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_backbtn;
	private RelativeLayout rl_language;
	private RelativeLayout rl_textcolor;
	private RelativeLayout rl_help;
	private TextView tv_textcolor;
	private TextView tv_nexttextcolor;
	private Button b_simpleChinese; //简体
	private Button b_traChinese; //繁体
	private Button b_english; //英文
	private Button b_green;	 //绿色
	private Button b_red; //红色
	private Button b_language_cancel; //语言取消按钮
	private Button b_textcolor_cancel; //字体颜色取消按钮
	
	/**
	 * Holds the language popup built by the latest tap on the language row; resetLanguage and the
	 * cancel button dismiss it.
	 */
	private PopupWindow popupWindow;
	private PopupWindow popupWindow1;
	private View popupWindowView;
	private View popupWindowView1;
	/**
	 * In-memory copy of the saved "textcolor" value so a tap can flip it without reading the
	 * preferences; set only in init and changeTextColor.
	 */
	private int TEXTCOLOR = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}
	
	/*****
	 * 获取控件对象
	 */
	public void getViewObj(){
		tv_textcolor = (TextView) findViewById(R.id.tv_setting_textcolor);
		tv_nexttextcolor = (TextView) findViewById(R.id.tv_setting_nexttextcolor);
		
		rl_backbtn = (RelativeLayout) findViewById(R.id.rl_setting_back_btn);
		rl_language = (RelativeLayout) findViewById(R.id.rl_setting_item_language);
		rl_textcolor = (RelativeLayout) findViewById(R.id.rl_setting_item_textcolor);
		rl_help = (RelativeLayout) findViewById(R.id.rl_setting_item_help);
		
	}
	/*****
	 * 设置监听
	 */
	public void setListener(){
		rl_backbtn.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_textcolor.setOnClickListener(this);
		rl_help.setOnClickListener(this);
	}
	/******
	 * 初始化
	 */
	public void init(){
		getViewObj();
		setListener();
		// Default 0 makes a missing key behave like red being current; a stored value other than 0
		// or 1 matches neither branch, leaving the labels as the layout has them and TEXTCOLOR at
		// 0.
		int textColor = sharedPref.getInt("textcolor", 0);
		if(textColor == 0){
			tv_textcolor.setText(R.string.activity_setting_textcolor_red);
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
			tv_nexttextcolor.setText(R.string.activity_setting_textcolor_green);
			tv_nexttextcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
			TEXTCOLOR = 0;
		}else if(textColor == 1){
			tv_textcolor.setText(R.string.activity_setting_textcolor_green);
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
			tv_nexttextcolor.setText(R.string.activity_setting_textcolor_red);
			tv_nexttextcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
			TEXTCOLOR = 1;
		}
	}
	
	/*****
	 * 语言设置
	 */
	public void changeLanguage(){
        // A new PopupWindow and view are inflated on each tap of the language row, and the fields
        // keep only the latest ones.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindowView = mLayoutInflater.inflate(R.layout.popupwindow_select_language, null);
        // Passing true makes the popup focusable so it takes touches and the back key; the
        // background drawable lets touches outside and back dismiss it.
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        b_simpleChinese = (Button) popupWindowView.findViewById(R.id.b_setting_language_pop_simplechinese);
        b_simpleChinese.setOnClickListener(this);
        b_traChinese = (Button) popupWindowView.findViewById(R.id.b_setting_language_pop_trachinese);
        b_traChinese.setOnClickListener(this);
        b_english = (Button) popupWindowView.findViewById(R.id.b_setting_language_pop_english);
        b_english.setOnClickListener(this);
        b_language_cancel = (Button) popupWindowView.findViewById(R.id.b_setting_language_pop_cancel);
        b_language_cancel.setOnClickListener(this);
        popupWindow.showAtLocation(b_simpleChinese,Gravity.CENTER,0,0);
	}
	
	/*****
	 * 改变字体颜色
	 */
	public void changeTextColor(){	
		// 1 becomes 0, and 0 or any other value becomes 1; for example saved 0 (red current)
		// becomes 1 after one tap, and resetTextColor swaps the labels to green current and red
		// next.
		if( 1 == TEXTCOLOR){
			TEXTCOLOR = 0;
		}else{
			TEXTCOLOR = 1;
		}
		resetTextColor(TEXTCOLOR);
	}
	/*****
	 * 设置语言
	 */
	public void resetLanguage(int which){
		// commit() returns only after the write, so the new language is saved before setI18n() and
		// the restart run.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("language", which);
		editor.commit();
		setI18n();
		// The popup is dismissed before finish() so its window does not outlive the activity; the
		// fresh SettingActivity then loads its labels again after setI18n().
		popupWindow.dismiss();
		finish();
		Intent intent = new Intent(mActivity,SettingActivity.class);
		startActivity(intent);
	}

	/****
	 * 重新改变字体颜色
	 */
	public void resetTextColor(int which){
		// Saves first, then updates the labels: 0 shows red as current and green as next, 1 the
		// reverse, and any other value is saved but changes no label.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("textcolor", which);
		editor.commit();
		if( 0 == which){
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
			tv_textcolor.setText(R.string.activity_setting_textcolor_red);
			tv_nexttextcolor.setText(R.string.activity_setting_textcolor_green);
			tv_nexttextcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
		}else if(1 == which){
			tv_textcolor.setTextColor(getResources().getColor(R.color.item_textcolor_green_color));
			tv_textcolor.setText(R.string.activity_setting_textcolor_green);
			tv_nexttextcolor.setText(R.string.activity_setting_textcolor_red);
			tv_nexttextcolor.setTextColor(getResources().getColor(R.color.item_textcolor_red_color));
		}
	}
	/******
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes this screen and explicitly starts MainActivity instead of only returning
		// to whatever lies below it in the stack.
		case R.id.rl_setting_back_btn:
			finish();
			Intent mainIntent = new Intent(mActivity,MainActivity.class);
			startActivity(mainIntent);
			break;
		case R.id.rl_setting_item_language:	
			changeLanguage();
			break;
		case R.id.rl_setting_item_textcolor:
			changeTextColor();
			break;
		case R.id.rl_setting_item_help:
			Intent helpIntent = new Intent(mActivity,GuideActivity.class);
			startActivity(helpIntent);
			break;
		// Language codes passed on, following the button ids: 0 simplified Chinese, 1 traditional
		// Chinese, 2 English.
		case R.id.b_setting_language_pop_simplechinese://语言简体中文
			resetLanguage(0);
			break;
		case R.id.b_setting_language_pop_trachinese://语言繁体中文
			resetLanguage(1);
			break;
		case R.id.b_setting_language_pop_english://语言英文
			resetLanguage(2);
			break;
		case R.id.b_setting_language_pop_cancel://语言取消
			// Picking a language dismisses the popup in resetLanguage() and finishes the activity.
			popupWindow.dismiss();
			break;

		default:
			break;
		}
		
	}

}
