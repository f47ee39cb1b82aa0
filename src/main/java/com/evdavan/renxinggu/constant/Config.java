/*
 * Builds every page URL from one server base. The base is read once when the class loads, so the
 * property must be set before any constant here is first used. CATGROUPVALUES holds the values
 * stored under the catgroup preference.
 */
package com.evdavan.renxinggu.constant;

/**
 * 服务器地址和登录类型。地址取自系统属性 renxinggu.server，默认是本机。
 */
public class Config {
	private static final String SERVER = System.getProperty("renxinggu.server", "http://127.0.0.1:8080");
	/** 首页 */
	public static final String INDEX = SERVER + "/index";
	/** 记录页 */
	public static final String MAINPAINURL = SERVER + "/mainpain";
	/** 排行榜 */
	public static final String RANKLISTURL = SERVER + "/ranklist";
	/** 战绩页 */
	public static final String RECORDURL = SERVER + "/record";
	/** 用户昵称和金币 */
	public static final String GETMONEYURL = SERVER + "/getuserinfo";
	/** 退出登录 */
	public static final String LOGOUTURL = SERVER + "/logout";
	/** 登录类型 catgroup：0 微信，1 Facebook */
	public static final String[] CATGROUPVALUES = { "wechat", "facebook" };
}
