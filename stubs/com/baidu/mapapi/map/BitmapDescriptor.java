// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu Map SDK, served by no registry here):
// an icon for a marker, here the drawable resource it was made from.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {
	final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public Bitmap getBitmap() {
		Context context = SDKInitializer.getContext();
		if (bitmap == null && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return bitmap;
	}
}
