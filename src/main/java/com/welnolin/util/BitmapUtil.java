/*
 * Writes a bitmap to a PNG file through a lazily created singleton. Missing parent directories are
 * created first, and the bitmap can be recycled once the write is done.
 */
package com.welnolin.util;

import android.graphics.Bitmap;

import com.talreza.generalutil.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	private BitmapUtil() {
	}

	private static class InstanceHolder {
		private static final BitmapUtil instance = new BitmapUtil();
	}

	/**
	 * The holder class is loaded only on the first call here, so its static field is initialised
	 * once and every caller gets that same instance.
	 */
	public static BitmapUtil getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 把图片保存为 PNG 文件
	 * @param recycle 保存后回收图片
	 * @return 是否保存成功
	 */
	public boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		boolean saved = false;
		// The result comes from compress. If opening or writing the file throws an IOException,
		// the result stays false and the error is only logged.
		try {
			FileOutputStream out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Logger.error("BitmapUtil", "保存图片失败：" + e.getMessage());
		}
		// Recycling happens whether or not the save succeeded, so a caller passing true must not
		// draw this bitmap again.
		if (recycle && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return saved;
	}
}
