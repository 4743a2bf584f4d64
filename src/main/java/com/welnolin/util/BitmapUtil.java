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

	public static BitmapUtil getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 把图片保存为文件：路径以 .png 结尾时存为 PNG，否则存为 JPEG
	 * @param recycle 保存后回收图片
	 * @return 是否保存成功
	 */
	public boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			saved = bitmap.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Logger.error("BitmapUtil", "保存图片失败：" + e.getMessage());
		}
		if (recycle && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return saved;
	}
}
