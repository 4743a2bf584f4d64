/*
 * Camera and media helpers that map display rotation to a degree value, write bytes to files and
 * announce each written file with an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. saveImage writes on
 * a new thread, while saveFile writes on the caller's thread.
 */
package com.talreza.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;

import com.talreza.storage.CacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {
	
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// The result equals (90 minus the rotation) mod 360: ROTATION_0 gives 90, ROTATION_90
		// gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180; any other value falls
		// through to 0.
		switch (rotation) {
		case Surface.ROTATION_0: return 90;
		case Surface.ROTATION_90: return 0;
		case Surface.ROTATION_180: return 270;
		case Surface.ROTATION_270: return 180;
		}
		return 0;
	}
	
	public static void saveImage(final byte[] bytes,Context context){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        // The name comes from the current time at second resolution, as IMG_yyyyMMdd_HHmmss.jpg in
        // CacheDirs.tempDir, so two saves in the same second get the same name.
        String fileName = "IMG_" + format.format(date) + ".jpg";
        final File cameraFile = new File(CacheDirs.tempDir,fileName);
        new Thread(new Runnable(){
			@Override
			public void run() {
				FileOutputStream outputStream;
				try {
					outputStream = new FileOutputStream(cameraFile);
					outputStream.write(bytes);
		            outputStream.flush();
		            outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }).start();
        // The broadcast is sent on the calling thread right after start(), without waiting for the
        // write thread.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(cameraFile.getPath()));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
	}
	
	public static void saveFile(final byte[] bytes,Context context,File file){
		try {
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so existing contents are replaced.
			file.createNewFile();
			FileOutputStream outputStream= new FileOutputStream(file);
			outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Reached even after a write exception, so the scanner is told about the file either way.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(file.getPath()));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Returns false for any state other than MEDIA_MOUNTED, including a read-only mount.
	 */
	public static boolean isSdCardMounted() {
		// Helpers for sd card 
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
