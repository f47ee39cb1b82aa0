/*
 * Stand-in for ShareSDK (a sign-in and share service that no registry here serves): only the
 * members that the app calls. It keeps one platform object per name for the whole process.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> PLATFORMS = new HashMap<>();

	/** The real SDK reads its app keys here; the stand-in has none to read. */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** WeChat or Facebook by its NAME; null for a platform the stand-in does not have. */
	public static synchronized Platform getPlatform(String name) {
		if (!PLATFORMS.containsKey(name)) {
			if (Wechat.NAME.equals(name)) {
				PLATFORMS.put(name, new Wechat());
			} else if (Facebook.NAME.equals(name)) {
				PLATFORMS.put(name, new Facebook());
			}
		}
		return PLATFORMS.get(name);
	}
}
