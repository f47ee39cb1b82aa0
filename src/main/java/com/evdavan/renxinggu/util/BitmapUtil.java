/*
 * Writes a bitmap to a file as a JPEG at quality 90.
 */
package com.evdavan.renxinggu.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片工具 */
public class BitmapUtil {
	/** 把图片存成 JPEG 文件 */
	public static void saveImg(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Failures are only logged, so callers cannot tell whether the file was written.
			Log.e("BitmapUtil", "save failed: " + file, e);
		}
	}
}
