/*
 * Thin wrapper that passes debug messages to Log.d.
 */
package com.evdavan.renxinggu.util;

import android.util.Log;

/** 日志 */
public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
